/*
 * On drag start, begins a new drag of the same view with an empty text clip, the view's own shadow
 * and the view as local state; returning true keeps drag events coming.
 */
package org.pridefen.red;

import android.content.ClipData;
import android.view.DragEvent;
import android.view.View;

///////////////////////////////////////////////////////////////
////////// Drag is listening to the control //////////
public class ImageDragListener implements View.OnDragListener {
	
	@Override
	public boolean onDrag(View v, DragEvent event) {

		switch (event.getAction()) {

		case DragEvent.ACTION_DRAG_STARTED:
			v.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(v), v, 0);
			break;

		}
		return true;
	}

}
