/*
 * Stands in for com.wagado.widget.EllipseCanvasAnimation of a third-party canvas animation widget
 * that no package registry serves. Written for this app from its caller (FestThemeActivity):
 * an ellipse grows from the centre until it covers the view.
 */
package com.wagado.widget;

import android.graphics.Path;
import android.graphics.RectF;

public class EllipseCanvasAnimation extends CanvasAnimation {

	public EllipseCanvasAnimation(long durationMs, boolean animatePercent) {
		super(durationMs, animatePercent);
	}

	@Override
	Path getPath(int w, int h, float t) {
		// semi-axes reach w and h times 0.71 (> 1/sqrt 2), so the ellipse covers the corners
		float rx = w * 0.71f * t, ry = h * 0.71f * t;
		Path path = new Path();
		path.addOval(new RectF(w / 2f - rx, h / 2f - ry, w / 2f + rx, h / 2f + ry), Path.Direction.CW);
		return path;
	}
}
