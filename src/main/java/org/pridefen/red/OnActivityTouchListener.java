/*
 * Callback that passes a raw MotionEvent on to whatever implements it.
 */
package org.pridefen.red;

import android.view.MotionEvent;

public interface OnActivityTouchListener
{
	public void getTouchCoordinates(MotionEvent ev);
}
