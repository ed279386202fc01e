package org.pridefen.red;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

///////////////////////////////////////////////////////////////
////////// Touch is listening to the control //////////
public class ImageTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		try {
			// v must be a RelativeLayout; any other view throws ClassCastException, which is
			// caught below.
			RelativeLayout rr = (RelativeLayout) v;

			String lngControl = (String) v.getTag(R.string.tagLngClick);
			if (lngControl == null) {
				lngControl = "";
			}

			// A long-click tagged control keeps the parent from intercepting touches
			if (!lngControl.equals("1")) {
				rr.requestDisallowInterceptTouchEvent(false);
			} else {
				rr.requestDisallowInterceptTouchEvent(true);
			}

			// The touch is never consumed, so click and long-click handlers still get it.
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
