/*
 * Checks that InputFilterMinMax returns null to keep a typed character and "" to drop it.
 */
package org.pridefen.red;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputFilterMinMaxTest {

	@Test
	public void keepsValuesInRangeAndDropsOthers() {
		InputFilterMinMax f = new InputFilterMinMax("1", "50");
		// "5" typed after "4" makes 45, inside 1 to 50, so it is kept; "1" after "9" makes 91, and
		// "x" is no number, so both are dropped.
		assertNull(f.filter("5", 0, 1, new SpannedString("4"), 1, 1));
		assertEquals("", f.filter("1", 0, 1, new SpannedString("9"), 1, 1));
		assertEquals("", f.filter("x", 0, 1, new SpannedString(""), 0, 0));
		// a reversed range is read the same way
		assertNull(new InputFilterMinMax(50, 1).filter("7", 0, 1, new SpannedString(""), 0, 0));
	}
}
