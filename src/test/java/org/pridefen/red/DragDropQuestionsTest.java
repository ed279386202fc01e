package org.pridefen.red;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.pridefen.red.FormActivityTest.all;
import static org.pridefen.red.FormActivityTest.click;
import static org.pridefen.red.FormActivityTest.message;
import static org.pridefen.red.FormActivityTest.next;
import static org.pridefen.red.FormActivityTest.previous;
import static org.pridefen.red.FormActivityTest.saved;
import static org.pridefen.red.FormActivityTest.startInterview;
import static org.pridefen.red.FormActivityTest.started;

import android.app.Activity;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Drag-drop, consideration, single brand box, pin-on-image and shelf pages (Q17-Q22), reached by Q2 "low rainfall"
 *  and the section question Q16. */
@RunWith(RobolectricTestRunner.class)
public class DragDropQuestionsTest {

	@Test
	public void dragDropSavesEachBrandsBoxAndRefusesAnUndroppedBrand() throws Exception {
		Activity a = section(1);
		View q = a.findViewById(100000);
		drop(q.findViewWithTag("01"), q.findViewWithTag("Sc01"), 10, 10);
		drop(q.findViewWithTag("02"), q.findViewWithTag("Sc03"), 10, 10);
		// next returns null while the page refuses to move on. Here brand 03 has not been dropped.
		assertNull(next(a));
		assertEquals("Please select an option", message());
		drop(q.findViewWithTag("03"), q.findViewWithTag("Sc02"), 10, 10);
		next(a);
		assertEquals("01", saved("Q17a"));
		assertEquals("03", saved("Q17b"));
		assertEquals("02", saved("Q17c"));
		// Q17_Random holds the shown brand order as three codes joined by _.
		assertEquals(3, saved("Q17_Random").split("_").length);
	}

	@Test
	public void considerationSavesEachBrandsBoxAndRefusesAnUndroppedBrand() throws Exception {
		Activity a = section(2);
		View q = a.findViewById(100000);
		drop(q.findViewWithTag("01"), q.findViewWithTag("Sc01"), 10, 10);
		// Unlike the drag-drop page, two brands may share one box here.
		drop(q.findViewWithTag("02"), q.findViewWithTag("Sc01"), 10, 10);
		assertNull(next(a));
		drop(q.findViewWithTag("03"), q.findViewWithTag("Sc02"), 10, 10);
		next(a);
		assertEquals("01", saved("Q18a"));
		assertEquals("01", saved("Q18b"));
		assertEquals("02", saved("Q18c"));
	}

	@Test
	public void brandsDraggedBackOutOfABoxLeaveNoAnswerBehind() throws Exception {
		dragBack(section(1), "Q17");
	}

	@Test
	public void brandsDraggedBackOutOfAConsiderationBoxLeaveNoAnswerBehind() throws Exception {
		dragBack(section(2), "Q18");
	}

	/** 01 and 02 dropped into box Sc01, 03 into Sc02; then 01 and 02 dragged back out of Sc01, the first one first:
	 *  both are to be dropped again, and Previous saves no answer for them. */
	static void dragBack(Activity a, String qname) throws Exception {
		View q = a.findViewById(100000);
		drop(q.findViewWithTag("01"), q.findViewWithTag("Sc01"), 10, 10);
		drop(q.findViewWithTag("02"), q.findViewWithTag("Sc01"), 10, 10);
		drop(q.findViewWithTag("03"), q.findViewWithTag("Sc02"), 10, 10);
		ViewGroup box = q.findViewWithTag("Sc01");
		// Once 01 leaves, 02 becomes child 0 of Sc01, so the same index drags out both brands in
		// turn.
		drop(box.getChildAt(0), q.findViewWithTag("01"), 10, 10);
		drop(box.getChildAt(0), q.findViewWithTag("02"), 10, 10);
		assertNull(next(a));
		// Previous saves the page even though Next refused it, so the emptied answers are stored.
		previous(a);
		assertEquals("", saved(qname + "a"));
		assertEquals("", saved(qname + "b"));
		assertEquals("02", saved(qname + "c"));
	}

	@Test
	public void singleBoxSavesEachBrandsCardAndRefusesABrandLeftOnTheStack() throws Exception {
		Activity a = section(3);
		click(a, 1, 0);
		click(a, 1, 1);
		// Options 0, 1 and 2 of the first question on the page are clicked before Next.
		a = started(next(click(a, 1, 2)));
		View q = a.findViewById(100000);
		drop(brand(q, "01"), q.findViewWithTag("scale-01"), 10, 10);
		drop(brand(q, "02"), q.findViewWithTag("scale-02"), 10, 10);
		// A brand dropped back on the stack counts as not dropped.
		drop(brand(q, "03"), ClsDragDropWithSingleBrandBox.mRelStack, 10, 10);
		assertNull(next(a));
		drop(brand(q, "03"), q.findViewWithTag("scale-01"), 10, 10);
		next(a);
		assertEquals("01", saved("Q20a"));
		assertEquals("02", saved("Q20b"));
		assertEquals("01", saved("Q20c"));
	}

	@Test
	public void pinsAreSavedWithTheirCommentsAndRestored() throws Exception {
		Activity a = sections();
		// Must come before the page is opened, because the page is built from arrQre.
		cell("Q22", 5, "G2");	// the row after the pins carries the last pin line's code
		a = started(next(click(a, 1, 3)));
		View q = a.findViewById(100000);
		ImageView image = (ImageView) ((ViewGroup) q.findViewById(2)).getChildAt(0);
		// The drop point is saved as floats, so (120, 80) becomes "120.0,80.0".
		drop(q.findViewWithTag("Scale-01"), image, 120, 80);
		((EditText) q.findViewWithTag("Edit-01")).setText("Bright colours");
		drop(q.findViewWithTag("Scale-03"), image, 200, 150);
		// Typing a comment and then clearing it must show no toast, so the count stays the same.
		int toasts = ShadowToast.shownToastCount();
		((EditText) q.findViewWithTag("Edit-03")).setText("Why");
		((EditText) q.findViewWithTag("Edit-03")).setText("");	// the pin's own icon again
		assertEquals(toasts, ShadowToast.shownToastCount());
		a = started(next(a));
		assertEquals("120.0,80.0", saved("Q21L_eventXY"));
		assertTrue(saved("Q21L_TopLeft").matches("-?\\d+,-?\\d+"));
		assertEquals("Bright colours", saved("Q21L_Comment"));
		// A pin that was never dropped leaves its TopLeft empty.
		assertEquals("", saved("Q21D_TopLeft"));
		assertEquals("200.0,150.0", saved("Q21Q_eventXY"));
		assertTrue(saved("Q21_View_Width").matches("\\d+"));
		q = started(previous(a)).findViewById(100000);
		assertEquals("Bright colours", ((EditText) q.findViewWithTag("Edit-01")).getText().toString());
		// A restored pin keeps its source icon hidden.
		assertEquals(View.INVISIBLE, q.findViewWithTag("Scale-01").getVisibility());
	}

	@Test
	public void shelfSavesTheCartsCodes() throws Exception {
		Activity a = sections();
		cell("Q23", 6, "2");	// the row after the packs carries the last pack's shelf group
		a = started(next(click(a, 1, 4)));
		View q = a.findViewById(100000);
		// Added out of order on purpose: Q22 keeps the cart order, so 02, 03, 01 join to 020301.
		for (String code : new String[]{"02", "03", "01"}) {
			brand(q, code).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.addtocart).performClick();
		}
		next(a);
		assertEquals("020301", saved("Q22"));
	}

	/** Rice, low rainfall (GOTO Q16), then option n of Q16: the first page of that section. */
	static Activity section(int n) throws Exception {
		// n counts from 1, and the click index counts from 0.
		return started(next(click(sections(), 1, n - 1)));
	}

	/** Rice, low rainfall (GOTO Q16): the page of Q16, the choice of section. */
	static Activity sections() throws Exception {
		Activity a = started(next(click(startInterview(), 1, 0)));
		return started(next(click(a, 1, 1)));
	}

	/** Sets column col of the loaded questionnaire's rows named qname (Qre column 1). */
	static void cell(String qname, int col, String value) {
		for (String[] row : ClsDeclaration.arrQre)
			if (qname.equals(row[1]))
				row[col] = value;
	}

	/** The brand (product) image of a code in the question's view. */
	static View brand(View q, String code) {
		for (View v : all(q))
			if (v instanceof ImageView && code.equals(v.getTag(R.string.tagBrcode)))
				return v;
		return null;
	}

	/** The end of a drag: the view under the finger at (x, y) gets ACTION_DROP with the dragged view. */
	static void drop(View dragged, View target, float x, float y) {
		// View has no getter for its drag listener, so the private field is read. A view without
		// one gives null, and the call below then throws.
		View.OnDragListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(target, "mListenerInfo"), "mOnDragListener");
		// Only ACTION_DROP is sent, with the dragged view as local state. No STARTED or ENTERED
		// event comes before it.
		listener.onDrag(target, DragEvent.obtain(DragEvent.ACTION_DROP, x, y, 0, 0, 0, dragged, null, null, null, null, false));
	}
}
