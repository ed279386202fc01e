/*
 * Stands in for com.wagado.widget.CellCanvasAnimation of a third-party canvas animation widget
 * that no package registry serves. Written for this app from its caller (FestThemeActivity):
 * the view is cut into rows x cols cells and each cell grows from its centre to the whole cell.
 */
package com.wagado.widget;

import android.graphics.Path;

public class CellCanvasAnimation extends CanvasAnimation {
	int mRows, mCols;

	public CellCanvasAnimation(long durationMs, boolean animatePercent, int rows, int cols) {
		super(durationMs, animatePercent);
		mRows = rows;
		mCols = cols;
	}

	@Override
	Path getPath(int w, int h, float t) {
		Path path = new Path();
		float cw = w / (float) mCols, ch = h / (float) mRows;
		for (int r = 0; r < mRows; r++)
			for (int c = 0; c < mCols; c++) {
				float cx = (c + 0.5f) * cw, cy = (r + 0.5f) * ch;
				path.addRect(cx - cw * t / 2, cy - ch * t / 2, cx + cw * t / 2, cy + ch * t / 2, Path.Direction.CW);
			}
		return path;
	}
}
