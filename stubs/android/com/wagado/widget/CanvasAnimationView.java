/*
 * Stands in for com.wagado.widget.CanvasAnimationView of a third-party canvas animation widget
 * that no package registry serves. Written for this app from its caller (FestThemeActivity,
 * layout activity_fest_theme): while a CanvasAnimation runs, the view is drawn clipped to its shape.
 */
package com.wagado.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class CanvasAnimationView extends View {
	CanvasAnimation mAnimation;
	boolean mRunning;

	public CanvasAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanvasAnimation(CanvasAnimation animation) {
		mAnimation = animation;
		mRunning = false;
	}

	public void startCanvasAnimation() {
		if (mAnimation == null)
			return;
		mAnimation.reset();
		mRunning = true;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		if (!mRunning) {
			super.draw(canvas);
			return;
		}
		float t = mAnimation.getFraction();
		canvas.save();
		canvas.clipPath(mAnimation.getPath(getWidth(), getHeight(), t));
		super.draw(canvas);
		canvas.restore();
		if (t >= 1)
			mRunning = false;
		postInvalidateOnAnimation();
	}
}
