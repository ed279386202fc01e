/*
 * Turns raw touch events on a RecyclerView into row taps and swipe-to-reveal gestures. On down it
 * records the touched row. The first move past the touch slop decides whether the gesture is a
 * swipe, which happens only when the horizontal distance is larger and swiping is enabled. A swipe
 * drags the row's foreground left, up to the width of its background view. On release the
 * foreground snaps fully open or closed, and at most one row stays open. A tap on an open row's
 * option view reports it. Any other tap while a row is open only closes it, and a tap with no row
 * open is a row click.
 */
package org.pridefen.red;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

// Row taps and swipe options of a RecyclerView: dragging a row's foreground to the left reveals
// its background (as wide as the background view); a tap on a revealed option view reports it.
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
	final long ANIMATION_DURATION = 150;
	RecyclerView mRecyclerView;
	/**
	 * The system touch slop in pixels. Movement up to this is still treated as a tap.
	 */
	int mTouchSlop;
	OnRowClickListener mRowClickListener;
	OnSwipeOptionsClickListener mSwipeOptionsClickListener;
	/**
	 * Starts empty, so with no option views set, a tap on an open row only closes it.
	 */
	Integer[] mOptionViewIds = new Integer[0];
	int mForegroundId, mBackgroundId;
	boolean mSwipeable;

	// the gesture in progress, and the row whose options are shown
	float mDownX, mDownY, mStartTranslation;
	boolean mMoved, mSwiping;
	/**
	 * The one row whose foreground is left open. It is null when none is open.
	 */
	View mTouchedRow, mOpenRow;

	public RecyclerTouchListener(Activity activity, RecyclerView recyclerView) {
		mRecyclerView = recyclerView;
		mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		// Starting to scroll the list closes any open row.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
					closeOpenRow();
			}
		});
	}

	/**
	 * The setters return this so that they can be chained. setSwipeable must be called for swiping
	 * to work.
	 */
	public RecyclerTouchListener setClickable(OnRowClickListener listener) {
		mRowClickListener = listener;
		return this;
	}

	public RecyclerTouchListener setSwipeOptionViews(Integer... viewIds) {
		mOptionViewIds = viewIds;
		return this;
	}

	public RecyclerTouchListener setSwipeable(int foregroundId, int backgroundId, OnSwipeOptionsClickListener listener) {
		mForegroundId = foregroundId;
		mBackgroundId = backgroundId;
		mSwipeOptionsClickListener = listener;
		mSwipeable = true;
		return this;
	}

	@Override
	public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
		// Returning true while swiping makes the RecyclerView send the rest of the gesture to
		// onTouchEvent instead of its own scrolling.
		return onTouch(e);
	}

	@Override
	public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
		onTouch(e);
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	// true while a row is being swiped, so that the RecyclerView hands us the whole gesture
	private boolean onTouch(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = e.getX();
			mDownY = e.getY();
			mMoved = false;
			mSwiping = false;
			mTouchedRow = mRecyclerView.findChildViewUnder(mDownX, mDownY);
			// Starting from the current translation lets an open row be dragged from its open
			// position, for example from -200 toward 0.
			mStartTranslation = mTouchedRow == null || !mSwipeable ? 0 : mTouchedRow.findViewById(mForegroundId).getTranslationX();
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = e.getX() - mDownX, dy = e.getY() - mDownY;
			// The decision is made once per gesture. With slop 8, dx -20 and dy 5 start a swipe,
			// while dx 5 and dy -20 leave the gesture to scrolling.
			if (!mMoved && Math.max(Math.abs(dx), Math.abs(dy)) > mTouchSlop) {
				mMoved = true;
				mSwiping = mSwipeable && mTouchedRow != null && Math.abs(dx) > Math.abs(dy);
				if (mSwiping) {
					if (mOpenRow != mTouchedRow)
						closeOpenRow();
					// Stops the parent views from taking over the gesture while the row is
					// dragged.
					mRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (mSwiping) {
				float max = mTouchedRow.findViewById(mBackgroundId).getWidth();
				// Clamped to between -width and 0. With width 200, a start of -200 and dx +50, the
				// translation is -150, and a rightward drag on a closed row stays at 0.
				mTouchedRow.findViewById(mForegroundId).setTranslationX(Math.max(-max, Math.min(0, mStartTranslation + dx)));
			}
			return mSwiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mSwiping) {
				View foreground = mTouchedRow.findViewById(mForegroundId);
				float max = mTouchedRow.findViewById(mBackgroundId).getWidth();
				// Opens when the drag is past half the width. With width 200, a translation of
				// -120 is less than -100, so the row snaps to -200. At -80 it snaps back to 0.
				boolean open = foreground.getTranslationX() < -max / 2;
				foreground.animate().translationX(open ? -max : 0).setDuration(ANIMATION_DURATION);
				mOpenRow = open ? mTouchedRow : null;
			} else if (!mMoved && mTouchedRow != null && e.getActionMasked() == MotionEvent.ACTION_UP)
				onTap(e);
			mSwiping = false;
			return false;
		}
		return mSwiping;
	}

	// a tap on a revealed option reports it; any other tap closes the open row, or else is a row click
	private void onTap(MotionEvent e) {
		// Can be NO_POSITION for a row the adapter no longer holds. Only the row click checks for
		// this.
		int position = mRecyclerView.getChildAdapterPosition(mTouchedRow);
		if (mOpenRow != null) {
			// Options are matched only on the open row and outside its foreground. The first
			// option id, in the given order, whose view lies under the touch is reported.
			if (mOpenRow == mTouchedRow && !isUnder(mTouchedRow.findViewById(mForegroundId), e))
				for (Integer id : mOptionViewIds)
					if (isUnder(mTouchedRow.findViewById(id), e)) {
						closeOpenRow();
						mSwipeOptionsClickListener.onSwipeOptionClicked(id, position);
						return;
					}
			// Closing consumes the tap, so no row click is reported while a row is open.
			closeOpenRow();
		} else if (mRowClickListener != null && position != RecyclerView.NO_POSITION)
			mRowClickListener.onRowClicked(position);
	}

	// is the touch (in RecyclerView coordinates) over view v, a view inside one of its rows?
	private boolean isUnder(View v, MotionEvent e) {
		// Works back from the RecyclerView's coordinates by subtracting each ancestor's left and
		// translation. For a row at top 300 and an option view at left 600 in it, a touch at (650,
		// 320) becomes (50, 20) and is tested against the view's size. v must be a descendant of
		// the RecyclerView.
		if (v == null)
			return false;
		float x = e.getX(), y = e.getY();
		for (View p = v; p != mRecyclerView; p = (View) p.getParent()) {
			x -= p.getLeft() + p.getTranslationX();
			y -= p.getTop() + p.getTranslationY();
		}
		return x >= 0 && x < v.getWidth() && y >= 0 && y < v.getHeight();
	}

	private void closeOpenRow() {
		if (mOpenRow == null)
			return;
		// The animation runs on its own, while the open state is cleared at once.
		mOpenRow.findViewById(mForegroundId).animate().translationX(0).setDuration(ANIMATION_DURATION);
		mOpenRow = null;
	}

	public interface OnRowClickListener {
		void onRowClicked(int position);

		void onIndependentViewClicked(int independentViewID, int position);
	}

	public interface OnSwipeOptionsClickListener {
		void onSwipeOptionClicked(int viewID, int position);
	}
}
