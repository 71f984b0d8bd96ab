package info.meltanix.core.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/** Turns touches on a view into horizontal swipes, touches and clicks of a SwipeInterface. */
public class ActivitySwipeDetector implements View.OnTouchListener {
	public interface SwipeInterface {
		void onLeftToRight(View v);
		void onRightToLeft(View v);
		void onTouch(View v);
		void onClick(View v);
	}

	private static final int MIN_DISTANCE_DP = 50;
	private final SwipeInterface swipeInterface;
	private final boolean consume;
	private final float minDistance;
	private float downX;
	private float downY;

	/** consume: whether the touches are consumed, so that a plain view gets the rest of the gesture. */
	public ActivitySwipeDetector(Activity activity, SwipeInterface swipeInterface, boolean consume) {
		this.swipeInterface = swipeInterface;
		this.consume = consume;
		minDistance = MIN_DISTANCE_DP * activity.getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			swipeInterface.onTouch(v);
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			float deltaX = event.getX() - downX;
			if (Math.abs(deltaX) >= minDistance && Math.abs(deltaX) > Math.abs(event.getY() - downY)) {
				if (deltaX > 0) {
					swipeInterface.onLeftToRight(v);
				}
				else {
					swipeInterface.onRightToLeft(v);
				}
			}
			else {
				swipeInterface.onClick(v);
			}
		}
		return consume;
	}
}
