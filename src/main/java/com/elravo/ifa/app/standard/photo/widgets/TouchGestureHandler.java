/*
 * Turns raw touch events into scroll, fling and pinch-scale callbacks on a GestureListener, using
 * an implementation chosen by the device's API level. Callers get a handler from create and then
 * pass every MotionEvent of the view to onTouchEvent. The handlers form a chain. The scale handler
 * first feeds its ScaleGestureDetector and then calls the pointer-tracking logic. That logic picks
 * which pointer to follow and then hands the event to the base drag-and-fling logic. The base
 * logic reads coordinates only through the overridable getTouchX and getTouchY.
 */
package com.elravo.ifa.app.standard.photo.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class TouchGestureHandler {

	/**
	 * onFling receives the lift-off position and the negated velocity in pixels per second;
	 * onScroll receives the offset since the previous report.
	 */
	public interface GestureListener {
		public void onFling(float lastX, float lastY, float velocityX, float velocityY);
		public void onScroll(float distanceX, float distanceY);
		public void onScale2(float scaleFactor, float focusX, float focusY);
	}

	GestureListener listener;

	public abstract boolean onTouchEvent(MotionEvent ev);
	
	public abstract boolean isScaleInProgress();

	/**
	 * Below API 5 the handler follows a single pointer, API 5 to 7 adds active-pointer tracking,
	 * and API 8 and above adds pinch scaling. The listener is stored on the abstract base, so all
	 * three variants report through the same field.
	 */
	public static TouchGestureHandler create(Context context, GestureListener listener) {
        TouchGestureHandler result;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            result = new BaseTouchHandler(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            result = new PointerTrackingHandler(context);
        } else {
            result = new ScaleGestureHandler(context);
        }

        result.listener = listener;
        return result;
	}

	private static class BaseTouchHandler extends TouchGestureHandler {
		final float minFlingVelocity;
		final float touchSlop;

		/**
		 * Set once the finger passes the touch slop, and kept until the next ACTION_DOWN resets
		 * it.
		 */
		private boolean dragging;
		private VelocityTracker velocityTracker;
		/**
		 * The last point reported as a scroll, or the down point until dragging starts; the
		 * pointer-tracking subclass moves it when the followed pointer changes.
		 */
		float lastX, lastY;
		
		public BaseTouchHandler(Context context) {
			ViewConfiguration vc = ViewConfiguration.get(context);
			minFlingVelocity = vc.getScaledMinimumFlingVelocity();
			touchSlop = vc.getScaledTouchSlop();
		}

		@Override
		public boolean isScaleInProgress() {
			return false;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			
			switch (ev.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
				// A fresh tracker is obtained for each gesture and released on up or cancel.
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(ev);
				
				lastX = getTouchX(ev);
				lastY = getTouchY(ev);

				dragging = false;
				break;
			
			case MotionEvent.ACTION_MOVE: {
				
				float x = getTouchX(ev);
				float y = getTouchY(ev);
				float deltaX = x - lastX;
				float deltaY = y - lastY;

				// lastX and lastY are not updated before dragging begins, so travel is measured
				// from the down point. With a slop of 8, a move of (+3, +4) gives 5 and is
				// ignored. A later move of (+6, +8) gives 10, starts dragging and reports
				// onScroll(6, 8).
				if (!dragging) {
                    double travel = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
					dragging = travel >= touchSlop;
				}
				
				// Once dragging, each move reports the offset since the previous report and
				// becomes the new reference point; only these moves are added to the velocity
				// tracker.
				if (dragging) {
					listener.onScroll(deltaX, deltaY);
					this.lastX = x;
					this.lastY = y;

					if (velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                    }
				}
				break;
			}

			case MotionEvent.ACTION_UP:
				if (dragging && velocityTracker != null) {

					lastX = getTouchX(ev);
					lastY = getTouchY(ev);
					
					velocityTracker.addMovement(ev);
					// A unit of 1000 ms makes the velocities pixels per second.
					velocityTracker.computeCurrentVelocity(1000);
						
					float velocityX = velocityTracker.getXVelocity();
					float velocityY = velocityTracker.getYVelocity();
                    // The fling threshold is checked against the larger axis component. The
                    // listener gets negated velocities, so a fast swipe to the right arrives as a
                    // negative velocityX.
                    float velocity = Math.max(Math.abs(velocityX), Math.abs(velocityY));
					if (velocity >= minFlingVelocity) {
						listener.onFling(lastX, lastY, -velocityX, -velocityY);
					}

				}
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				
				break;

			case MotionEvent.ACTION_CANCEL:
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			
			}
			
			// Returning true for every action keeps the rest of the gesture coming to this
			// handler.
			return true;
		}
		
		float getTouchX(MotionEvent ev) {
			return ev.getX();
		}
		
		float getTouchY(MotionEvent ev) {
			return ev.getY();
		}
	}
	
	@TargetApi(5)
	private static class PointerTrackingHandler extends BaseTouchHandler {
		/**
		 * -1 means no pointer is down. activePointerIndex is recomputed for every event before the
		 * base logic reads coordinates.
		 */
		private int activePointerId = -1;
		private int activePointerIndex = 0;

		public PointerTrackingHandler(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			
			// The mask strips the pointer-index bits so that ACTION_POINTER_UP is recognised.
			switch(ev.getAction() & MotionEvent.ACTION_MASK) {
			
			case MotionEvent.ACTION_DOWN: 
				activePointerId = ev.getPointerId(0);
				break;
			
			case MotionEvent.ACTION_UP: 
			case MotionEvent.ACTION_CANCEL: 
				activePointerId = -1;
				break;
			
			case MotionEvent.ACTION_POINTER_UP: {
				
				final int removedIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				// When the followed pointer lifts, the other of the first two pointers takes over,
				// and lastX and lastY move to its position so the next move does not report a
				// jump.
				if (ev.getPointerId(removedIndex) == activePointerId) {
					final int nextIndex = removedIndex == 0 ? 1 : 0;
					activePointerId = ev.getPointerId(nextIndex);
					
					lastX = ev.getX(nextIndex);
					lastY = ev.getY(nextIndex);
				}
				
				break;
			}
				
			}

			// findPointerIndex gives -1 when the id is not in this event; getTouchX and getTouchY
			// then fall back to the first pointer through their catch.
			activePointerIndex = ev.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
			return super.onTouchEvent(ev);
		}
		
		@Override
		float getTouchX(MotionEvent ev) {
			float x;
            try {
			    x = ev.getX(activePointerIndex);
            } catch (Exception ex) {
                x = ev.getX();
            }
			return x;
		}
		
		@Override
		float getTouchY(MotionEvent ev) {
			float y;
            try {
			    y = ev.getY(activePointerIndex);
            } catch (Exception ex) {
                y = ev.getY();
            }
			return y;
		}
	}
	
	@TargetApi(8)
	private static class ScaleGestureHandler extends PointerTrackingHandler {

		/**
		 * Returning true from onScale makes the detector report each factor relative to the
		 * previous handled event, and true from onScaleBegin lets the scale gesture go ahead.
		 */
		private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				listener.onScale2(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				// Nothing to do
			}
		};

		private final ScaleGestureDetector scaleDetector;

		public ScaleGestureHandler(Context context) {
			super(context);
			scaleDetector = new ScaleGestureDetector(context, scaleListener);
		}

		@Override
		public boolean isScaleInProgress() {
			return scaleDetector.isInProgress();
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// Every event reaches the detector before the drag logic, so pinches and drags are
			// both tracked from the same stream; callers can tell them apart with
			// isScaleInProgress.
			scaleDetector.onTouchEvent(ev);
			return super.onTouchEvent(ev);
		}
	}
}
