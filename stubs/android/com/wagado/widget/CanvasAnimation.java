/*
 * Stands in for com.wagado.widget.CanvasAnimation, the base class of a third-party canvas
 * animation widget that no package registry serves. Written for this app from its callers
 * (FestThemeActivity): an animation reveals the CanvasAnimationView through a growing shape.
 */
package com.wagado.widget;

import android.graphics.Path;
import android.os.SystemClock;

public abstract class CanvasAnimation {
	long mDuration;
	long mStartTime;

	// animatePercent: the caller's flag; this stand-in always runs by percent of the duration
	public CanvasAnimation(long durationMs, boolean animatePercent) {
		mDuration = durationMs;
	}

	void reset() {
		mStartTime = 0;
	}

	// part of the run done (0..1), counted from the first frame drawn
	float getFraction() {
		long now = SystemClock.uptimeMillis();
		if (mStartTime == 0)
			mStartTime = now;
		return mDuration <= 0 ? 1f : Math.min(1f, (now - mStartTime) / (float) mDuration);
	}

	// the part of a w x h view that is shown at fraction t; all of it at t = 1
	abstract Path getPath(int w, int h, float t);
}
