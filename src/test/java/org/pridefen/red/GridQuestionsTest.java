/*
 * Checks the grid-style pages that follow Q1's option 0 and Q2's option 2, reusing
 * FormActivityTest's interview start, navigation and saved-XML helpers. page answers the grid
 * pages before the one wanted with a fixed set of taps per page. Cells are found by tag inside the
 * first question's container and tapped or set directly; a refused page shows as a null from next
 * and an alert read with message.
 */
package org.pridefen.red;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.pridefen.red.FormActivityTest.click;
import static org.pridefen.red.FormActivityTest.message;
import static org.pridefen.red.FormActivityTest.next;
import static org.pridefen.red.FormActivityTest.saved;
import static org.pridefen.red.FormActivityTest.startInterview;
import static org.pridefen.red.FormActivityTest.started;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tick grid, MaxDiff, smiley, star and multi-type grid pages (Q11-Q15), reached by Q2 "low prices". */
@RunWith(RobolectricTestRunner.class)
public class GridQuestionsTest {

	@Test
	public void tickGridSavesEachStatementAndAlertsAMissingRow() throws Exception {
		Activity a = page(0);
		// Tags read row:column, so "1:3" saves Q11a as 3; row 2 is still empty, so the page is
		// refused.
		tap(a, "1:3");
		assertNull(next(a));
		assertEquals("Please select an option", message());
		// The refusal colours the stmt1 view red.
		assertEquals(Color.RED, ((TextView) view(a, "stmt1")).getCurrentTextColor());
		tap(a, "2:1");
		// Of two taps in row 2, the later one, column 2, is kept, and Q11b is saved as "2".
		tap(a, "2:2");
		next(a);
		assertEquals("3", saved("Q11a"));
		assertEquals("2", saved("Q11b"));
	}

	@Test
	public void maxDiffSavesMostAndLeastAndRefusesOneItemForBoth() throws Exception {
		Activity a = page(1);
		assertEquals("Pest resistance", ((TextView) view(a, "stmt2")).getText().toString());
		tap(a, "1:1");
		// Item 1 picked both as most (column 1) and as least (column 2) is refused.
		tap(a, "1:2");
		assertNull(next(a));
		assertEquals("Please select an option", message());
		// Item 0 as most and item 2 as least are saved one-based, as "1" and "3".
		tap(a, "0:1");
		tap(a, "2:2");
		next(a);
		assertEquals("1", saved("Q12_Most"));
		assertEquals("3", saved("Q12_Least"));
	}

	@Test
	public void smileyRatingSavesEachBrandAndRefusesAnUnratedOne() throws Exception {
		Activity a = page(1);
		tap(a, "0:1");
		tap(a, "1:2");
		DragDropQuestionsTest.cell("Q13.b", 4, null);	// brand B shown without an image
		a = started(next(a));
		// Tags read brand_face: with only brand 1 rated (face 3) the page is refused; once brand 2
		// gets face 1, Q13a is "3" and Q13b is "1".
		tap(a, "1_3");
		assertNull(next(a));
		assertEquals("Please select an option", message());
		tap(a, "2_1");
		next(a);
		assertEquals("3", saved("Q13a"));
		assertEquals("1", saved("Q13b"));
	}

	@Test
	public void starRatingSavesTheStars() throws Exception {
		Activity a = page(3);
		((RatingBar) view(a, "Rating1")).setRating(4);
		((RatingBar) view(a, "Rating2")).setRating(2);
		next(a);
		assertEquals("4", saved("Q14a"));
		assertEquals("2", saved("Q14b"));
	}

	@Test
	public void multiTypeGridSavesTickedRowsAndRefusesABrokenCellCondition() throws Exception {
		Activity a = page(4);
		// Row 1 has cells in columns 0 to 3 only; no view is tagged 1:4.
		assertNull(view(a, "1:4"));
		((CheckBox) view(a, "1:0")).setChecked(true);
		((Spinner) view(a, "1:1")).setSelection(1);
		((EditText) view(a, "1:2")).setText("25");
		LinearLayout date = (LinearLayout) view(a, "1:3");
		((CheckBox) date.getChildAt(0)).setChecked(true);
		((DatePicker) date.getChildAt(1)).updateDate(2025, 5, 14);
		assertNull(next(a));
		// 25 acres is refused with the acre alert, while 12 is accepted.
		assertEquals("Please check the acres: more than 20 acres of rice", message());
		((EditText) view(a, "1:2")).setText("12");
		next(a);
		assertEquals("1", saved("Q15_R1_Checked"));
		// Spinner position 1 is saved as "01".
		assertEquals("01", saved("Q15c1_1"));
		assertEquals("12", saved("Q15c2_1"));
		assertEquals("14-06-2025", saved("Q15c3_1"));
		assertEquals("1", saved("Q15c3_Checked_1"));
		// Row 2 is never ticked, so Q15_R2_Checked stays empty.
		assertEquals("", saved("Q15_R2_Checked"));
	}

	/** Rice, low prices (GOTO Q11), then the grid pages before page n (0: Q11) answered. */
	static Activity page(int n) throws Exception {
		Activity a = started(next(click(startInterview(), 1, 0)));
		a = started(next(click(a, 1, 2)));
		// One tap list per page: Q11 rows 1 and 2, Q12 item 0 as most and item 1 as least, Q13
		// brands 1 and 2, and nothing on the star page; an n above 4 runs past the array.
		String[][] answers = {{"1:1", "2:1"}, {"0:1", "1:2"}, {"1_1", "2_1"}, {}};
		for (int p = 0; p < n; p++) {
			for (String tag : answers[p])
				tap(a, tag);
			a = started(next(a));
		}
		return a;
	}

	static View view(Activity a, String tag) {
		// All cells are looked up within the view with id 100000, the first question's container.
		return a.findViewById(100000).findViewWithTag(tag);
	}

	static void tap(Activity a, String tag) {
		// A tag with no view gives null, and performClick then throws.
		view(a, tag).performClick();
	}
}
