/*
 * Types a text into the view one character per tick. animateText resets the index, clears the view
 * and schedules characterAdder on mHandler. characterAdder shows the first mIndex characters,
 * advances the index and schedules itself again until the whole text is shown.
 */
package com.vksindia.typewritter;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

// a TextView that types its text out one character at a time
public class Typewriter extends TextView {
	CharSequence mText;
	int mIndex;
	long mDelay = 150;
	Handler mHandler = new Handler();

	Runnable characterAdder = new Runnable() {
		@Override
		public void run() {
			// With "Hi" and 150 ms, the ticks show "", then "H", then "Hi". After that mIndex is
			// 3, which exceeds length 2, so no further tick is scheduled and the full text appears
			// after 450 ms.
			setText(mText.subSequence(0, mIndex++));
			if (mIndex <= mText.length())
				mHandler.postDelayed(characterAdder, mDelay);
		}
	};

	public Typewriter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void animateText(CharSequence text) {
		mText = text;
		mIndex = 0;
		setText("");
		// Dropping a pending tick first means a second call restarts the animation instead of
		// running two chains on the same index.
		mHandler.removeCallbacks(characterAdder);
		mHandler.postDelayed(characterAdder, mDelay);
	}

	/**
	 * Takes effect from the next scheduled tick.
	 */
	public void setCharacterDelay(long millis) {
		mDelay = millis;
	}
}
