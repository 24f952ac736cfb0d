/*
 * Shows one screen bitmap and turns one- and two-finger touches into pan, pinch zoom, history
 * paging and a three-step zoom cycle. The bitmap is either the live frame from the BitmapHolder or
 * a past frame from the SnapshotHistory. Every gesture edits one shared pair of matrices,
 * scaleMatrix and translateMatrix; composed as translate·scale, they map bitmap pixels to view
 * pixels. After each change, snapToBounds clamps that pair so the scale stays between minScale and
 * 2 and the image stays centred or edge-aligned, and onDraw puts the canvas matrix in front of the
 * pair. onSizeChanged must run before touches behave, since it fills viewRect and the control
 * region.
 */
package com.seltaren.android.presentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Toast;

import com.citrix.saas.revuu.R;

import unnamed.BitmapHolder;
import unnamed.GeometryUtils;
import unnamed.ListenerCollection;
import unnamed.SnapshotHistory;
import unnamed.UsageStats;

/**
 * The <code>TensileImageView</code> class handles UI interaction with the
 * contained screen bitmap.
 * 
 * Gestures are limited to one or two pointers:
 * 
 * <ul>
 * <li>Single-pointer move --> pans the image around</li>
 * <li>Double-pointer move --> scales the image along both axes</li>
 * <li>Fling --> pages forward and backward through screenshot history</li>
 * <li>Double-tap --> cycle through the stages zoom - fit-screen |
 * fill-screen | actual-size</li>
 * </ul>
 */
public class TensileImageView extends View implements ViewTreeObserver.OnGlobalLayoutListener, Animation.AnimationListener {

	private static final String TAG = SnapshotHistory.class.getName();

	/**
	 * Bit flags for on-screen diagnostics: bit 2 draws crosshairs, touch points and the control
	 * rectangles, bit 1 draws the frame rate and gesture state; any nonzero value also paints the
	 * background orange.
	 */
	private int debugFlags = 0;
	private boolean enabled = true;

	private BitmapHolder screen;
	/**
	 * Source of past frames; onDraw uses its current bitmap whenever it is not showing live, and a
	 * fling pages through it.
	 */
	private SnapshotHistory rewinder;
	private Bitmap cursorIcon;

	/**
	 * On-screen position of the view, refreshed on every global layout and used on Honeycomb and
	 * later to offset the view matrix in onDraw.
	 */
	private int[] viewLocation = new int[2];
	/**
	 * Rebuilt on every draw as the base matrix that the image transform is applied on top of; the
	 * debug overlay also draws in it directly.
	 */
	private Matrix canvasMatrix = new Matrix();
	/**
	 * canvasMatrix followed by translateMatrix and scaleMatrix, so the bitmap can be drawn at
	 * (0,0) in its own pixel coordinates.
	 */
	private Matrix drawMatrix = new Matrix();
	/**
	 * Live zoom: only the scale entries are ever set, from setScale or from the scale part of a
	 * computed matrix.
	 */
	private Matrix scaleMatrix = new Matrix();
	/**
	 * Live offset, in view pixels, of the scaled bitmap's top-left corner; each method that
	 * changes it leaves a pure translation here, so translate·scale has no cross terms.
	 */
	private Matrix translateMatrix = new Matrix();
	/**
	 * Lower scale bound used by clampMatrices and snapToBounds; fitScreen sets it to the fit
	 * scale, so a pinch cannot shrink the image below fitting the view.
	 */
	private float minScale = 0.001f;

	/**
	 * Set by the animation callbacks; while true, animateTo ignores requests and a fling does not
	 * change snapshots.
	 */
	private boolean animating;
	/**
	 * Reused holders for the clamped scale and offset that animateTo hands to applyMatrices.
	 */
	private Matrix targetScaleMatrix = new Matrix();
	private Matrix targetTranslateMatrix = new Matrix();

	/**
	 * Current gesture: NONE between gestures, TRANSLATE while one finger drags, SCALE once two
	 * fingers start a pinch at least 10 px apart.
	 */
	enum MotionMode {
		NONE, TRANSLATE, SCALE
	}

	private MotionMode motionMode = MotionMode.NONE;
	private GestureDetector gestureDetector;
	/**
	 * When true, every touch handler and the zoom cycle return at once; resetGestureState and
	 * onAnimationEnd clear it.
	 */
	private boolean locked;
	/**
	 * True when filling the view makes the image exactly as wide as the view (the view's
	 * width-to-image ratio is the larger one), so panTo stops horizontal drag in fill-screen mode;
	 * heightFitsScale is the vertical counterpart.
	 */
	private boolean widthFitsScale;
	private boolean heightFitsScale;

	/**
	 * Last position of the panning finger; panTo moves the image by the difference from it and
	 * then stores the new position.
	 */
	private PointF lastTouch = new PointF();
	/**
	 * Midpoint of the two pinch fingers in view coordinates; scale clamping and pinch scaling
	 * happen about this point, and zoom changes reset it to the view centre.
	 */
	private PointF pivot = new PointF();
	/**
	 * Finger spacing at the previous pinch step; each step scales by the ratio of the new spacing
	 * to this and then stores the new spacing.
	 */
	private float pinchDistance;
	/**
	 * Set the first time a two-finger move leaves one finger outside the view, so lastTouch is
	 * jumped to that finger's stored position only once; the next pinch step clears it.
	 */
	private boolean pivotReset;
	/**
	 * Time the second finger of a pinch was lifted; flings within 100 ms after it are ignored, so
	 * lifting one finger of a pinch does not page the history.
	 */
	private long lastFlingTime;

	/**
	 * Zoom step reached by double-tap or detected by clamping; NONE after any pinch. onSizeChanged
	 * re-applies the step so it survives a resize.
	 */
	enum ZoomMode {
		FITSCREEN, FILLSCREEN, ACTUALSIZE, NONE
	}

	private ZoomMode zoomMode = ZoomMode.NONE;
	/**
	 * Where the last double-tap landed; only the debug overlay reads it.
	 */
	private PointF touchPoint = new PointF();
	/**
	 * Created once with empty text and re-texted on each zoom cycle, so repeated taps update the
	 * toast in place instead of stacking new ones.
	 */
	private Toast toast;
	/**
	 * (0, 0, width, height), set on each size change; pointers outside it count as having left the
	 * view.
	 */
	private Rect viewRect = new Rect();
	/**
	 * Bottom-edge band of the view (two 25x45 px corners plus a 20 px strip between them); a
	 * two-finger touch with either finger here never starts a pinch.
	 */
	private Region controlRegion = new Region();
	/**
	 * Bitmap bounds seen at the last live draw; a change triggers a control-region update and a
	 * fresh fit.
	 */
	private Rect lastBounds = new Rect();

	/* Performance variables */
	private Rect screenRect = new Rect();
	/**
	 * Frames drawn since fpsWindowStart; the window closes after at least 2 s and fps is
	 * recomputed from it.
	 */
	private int frameCount;
	private long fpsWindowStart;
	private int fps;
	/**
	 * Last positions of the first two pointers, saved on pinch steps so an outside-the-view pan
	 * can resume from the remaining finger; the debug overlay also draws them.
	 */
	private PointF pointerOne = new PointF();
	private PointF pointerTwo = new PointF();
	private char spinnerChar = '-';
	private Paint paint = new Paint();

	/**
	 * Takes the live frame holder and the snapshot history; init wires the gesture detector and
	 * layout listener, so the view reacts to touches only after this runs.
	 */
	public TensileImageView(Context context, BitmapHolder screen, SnapshotHistory rewinder) {
		super(context);
		init(context, screen, rewinder);
	}

	public static interface SingleTapListener {
		public void onSingleTap();
	}

	/**
	 * Receivers of confirmed single taps, that is, taps the detector has ruled out as the first
	 * half of a double-tap.
	 */
	ListenerCollection<SingleTapListener> listeners = new ListenerCollection<SingleTapListener>();

	public void addListener(SingleTapListener listener) {
		listeners.add(listener);
	}

	public void removeListener(SingleTapListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Stores the sources, enables bitmap filtering so scaled frames are smoothed, loads the cursor
	 * icon and builds the gesture detector. The fling and double-tap handlers return true, which
	 * makes onTouchEvent skip its manual pan and pinch handling for those events.
	 */
	private void init(Context context, BitmapHolder bitmap, SnapshotHistory rewinder) {
		this.screen = bitmap;
		this.rewinder = rewinder;
		paint.setFilterBitmap(true);

		cursorIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_cursor);
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

		// Location on screen must be re-read after each layout, because onDraw offsets the view
		// matrix by it on newer platforms.
		getViewTreeObserver().addOnGlobalLayoutListener(this);
		gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Rejects flings while locked or within 100 ms of a pinch finger lifting;
				// returning false lets the event fall through to normal move handling.
				if (locked || System.currentTimeMillis() - lastFlingTime < 100)
					return false;

				// Magnitude of the velocity vector; for example (150, 150) px/s gives about 212
				// and pages, while (100, 100) gives about 141 and does not.
				float speed = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
				if (speed < 200)
					return false;

				UsageStats.recordAction(3);

				// Direction comes from the horizontal velocity alone; handleFling decides which
				// way to page.
				handleFling(velocityX, velocityY);

				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
		});

		gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

			@Override
			public boolean onDoubleTap(final MotionEvent e) {
				// Advances the zoom cycle around the tapped point; returning true keeps this tap
				// from also reaching the pan handling.
				cycleZoom(e);
				return true;
			}

			@Override
			public boolean onDoubleTapEvent(final MotionEvent e) {
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(final MotionEvent e) {
				// Iterates under the collection's lock and skips null entries, so a null listener
				// does not stop delivery to the rest.
				synchronized (listeners) {
					for (SingleTapListener listener : listeners) {
						if (listener != null) {
							listener.onSingleTap();
						}
					}
				}
				return true;
			}
		});
	}

	/**
	 * Re-reads the on-screen position on every layout pass; the array is zeroed first so it never
	 * keeps stale values.
	 */
	@Override
	public synchronized void onGlobalLayout() {
		viewLocation[0] = viewLocation[1] = 0;
		this.getLocationOnScreen(viewLocation);
	}

	/**
	 * The gesture detector sees every event first; only events it does not consume fall through to
	 * manual pan and pinch handling. Returning true for down keeps later moves of the same gesture
	 * coming to this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startTranslate(event);
			return true;
		case MotionEvent.ACTION_UP: {
			onPointerUp(event);
			return true;
		}
		// The action was masked with ACTION_MASK, which strips the pointer index, so this case and
		// the matching up case fire for any extra pointer, not only the second.
		case MotionEvent.ACTION_POINTER_1_DOWN: {
			onPointerDown(event);
			return true;
		}
		case MotionEvent.ACTION_POINTER_1_UP: {
			onSecondaryPointerUp(event);
			return true;
		}
		case MotionEvent.ACTION_MOVE: {
			onPointerMove(event);
			return true;
		}
		default:
			return false;
		}
	}

	/**
	 * Steps fit-screen to fill-screen to actual size; from actual size or from NONE (after any
	 * pinch) it goes back to fit-screen. Fill and actual size keep the tapped point centred, and a
	 * toast names the new step.
	 */
	public void cycleZoom(MotionEvent event) {
		if (locked) {
			return;
		}

		/* cycle fit-screen | fill-screen | actual-size */
		getContext();
		touchPoint.set(event.getX(), event.getY());
		motionMode = MotionMode.NONE;

		int resID;

		if (zoomMode == ZoomMode.FITSCREEN) {
			fillScreen(event.getX(), event.getY());
			resID = R.string.Fill_Screen;
		} else if (zoomMode == ZoomMode.FILLSCREEN) {
			actualSize(event.getX(), event.getY());
			resID = R.string.Actual_Size;
		} else {
			fitScreen();
			resID = R.string.Entire_Screen;
		}

		toast.setText(resID);
		toast.show();
	}

	/**
	 * One finger down: clears any animation lock and records the anchor point, so the first move
	 * pans by the distance from here.
	 */
	private void startTranslate(MotionEvent event) {
		if (locked)
			return;
		resetGestureState();
		motionMode = MotionMode.TRANSLATE;
		lastTouch.set(event.getX(), event.getY());
	}

	/**
	 * Starts a pinch only when neither of the first two fingers is in the bottom control band;
	 * otherwise the gesture stays a pan.
	 */
	private void onPointerDown(MotionEvent event) {
		if (locked)
			return;
		resetGestureState();

		if (isPointerInControls(event)) {
			pointerOne.set(event.getX(0), event.getY(0));
			pointerTwo.set(event.getX(1), event.getY(1));
			startPinch(event);
		}
	}

	/**
	 * Last finger up: the gesture ends and the image is pulled back inside its bounds.
	 */
	private void onPointerUp(MotionEvent event) {
		if (locked)
			return;
		motionMode = MotionMode.NONE;
		snapToBounds();
	}

	/**
	 * One finger of several lifted: keep panning with the other finger so the image does not jump,
	 * and stamp the time to block an accidental fling.
	 */
	private void onSecondaryPointerUp(MotionEvent event) {
		if (locked)
			return;
		lastFlingTime = System.currentTimeMillis();
		motionMode = MotionMode.TRANSLATE;
		// The pointer index sits in bits above the action code, so masking and shifting yields the
		// index of the finger that lifted.
		int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		// Picks the remaining finger: index 1 if finger 0 lifted, otherwise index 0; with three or
		// more fingers this is always the first remaining one.
		int pointerId = (pointerIndex == 0 ? 1 : 0);
		lastTouch.set(event.getX(pointerId), event.getY(pointerId));
		snapToBounds();
	}

	/**
	 * A move pinches when both tracked fingers are inside the view and not in the control band,
	 * and pans otherwise. If a finger has slid off the view, the gesture drops to a pan driven by
	 * whichever finger is still inside; a lone finger outside (findPointerInside needs two
	 * pointers) makes the move do nothing.
	 */
	private void onPointerMove(MotionEvent event) {
		if (locked)
			return;
		int convertedIndex = 0;
		boolean touchOutside = false;

		if (!allPointersInside(event)) {
			convertedIndex = findPointerInside(event);
			if (convertedIndex < 0) {
				return; /* No control points inside of view */
			}
			touchOutside = true;
			// On the first outside move, jump the pan anchor to that finger's last pinch position
			// so the next pan delta is small rather than the distance between the two fingers.
			if (!pivotReset) {
				pivotReset = true;
				if (convertedIndex == 0)
					lastTouch.set(pointerOne);
				else
					lastTouch.set(pointerTwo);
			}
		}

		// An ongoing pinch keeps scaling; otherwise a second finger clear of the control band
		// starts one. startPinch may decline when the fingers are under 10 px apart, but this step
		// still zooms by the pinch ratio.
		if (!touchOutside && (motionMode == MotionMode.SCALE || isPointerInControls(event))) {
			if (motionMode != MotionMode.SCALE) {
				startPinch(event);
			}
			pointerOne.set(event.getX(0), event.getY(0));
			pointerTwo.set(event.getX(1), event.getY(1));
			UsageStats.recordAction(1);
			pinchZoom(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
		}
		else if (motionMode == MotionMode.TRANSLATE || touchOutside) {
			// While panning with two fingers down, keep the spacing and midpoint current, so a
			// later switch to pinching does not scale by a stale ratio.
			int pointerCount = event.getPointerCount();
			if (pointerCount > 1) {
				pinchDistance = GeometryUtils.distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
				GeometryUtils.midPoint(event.getX(0), event.getY(0), event.getX(1), event.getY(1), pivot);
			}
			UsageStats.recordAction(2);
			panTo(event.getX(convertedIndex), event.getY(convertedIndex));
		}
	}

	/**
	 * Cancels any view animation and clears both flags, so a new touch is never blocked by an
	 * earlier animation that did not finish.
	 */
	private void resetGestureState() {
		clearAnimation();
		animating = false;
		locked = false;
	}

	/**
	 * Needs two pointers at least 10 px apart; closer fingers leave the mode unchanged, which
	 * avoids scaling by ratios of near-zero distances.
	 */
	private void startPinch(MotionEvent event) {
		if (event.getPointerCount() < 2)
			return;
		float x0 = event.getX(0);
		float y0 = event.getY(0);
		float x1 = event.getX(1);
		float y1 = event.getY(1);
		float distance = GeometryUtils.distance(x0, y0, x1, y1);

		if (distance >= 10) {
			motionMode = MotionMode.SCALE;
			pinchDistance = distance;
			GeometryUtils.midPoint(x0, y0, x1, y1, pivot);
		}
	}

	/**
	 * Checks only the first two pointers against the view rectangle; coordinates are truncated to
	 * ints for the test.
	 */
	private boolean allPointersInside(MotionEvent event) {
		for (int index = 0; index < event.getPointerCount() && index < 2; index++) {
			if (!viewRect.contains((int) event.getX(index), (int) event.getY(index))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the index (0 or 1) of the first tracked pointer still inside the view, or -1 if
	 * there are fewer than two pointers or neither is inside.
	 */
	private int findPointerInside(MotionEvent event) {
		if (event.getPointerCount() >= 2) {
			for (int index = 0; index < event.getPointerCount() && index < 2; index++) {
				if (viewRect.contains((int) event.getX(index), (int) event.getY(index))) {
					return index;
				}
			}
		}
		return -1;
	}

	private boolean isPointerInControls(MotionEvent event) {
		boolean result = false;

		if (event.getPointerCount() >= 2) {
			float x0 = event.getX(0);
			float y0 = event.getY(0);
			float x1 = event.getX(1);
			float y1 = event.getY(1);

			// Two pointers clear the control band unless either one lands inside it; fewer than
			// two pointers always gives false.
			result = true;

			/* Test for control-region interference */
			if ((controlRegion.contains((int) x0, (int) y0) || controlRegion.contains((int) x1, (int) y1))) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Recomputes the fit-axis flags and the bottom control band from the current view size and
	 * bitmap bounds. Empty bounds are widened to cover 1x1 so the ratios stay finite.
	 */
	private void updateControlRegion() {
		int width = getWidth();
		int height = getHeight();

		Rect controlScreenRect = new Rect();
		screen.copyBounds(controlScreenRect);

		/* Handle bounds of zero-size as if it is 1x1 */
		if (controlScreenRect.width() == 0 || controlScreenRect.height() == 0)
			controlScreenRect.union(0, 0, 1, 1);

		float scaleX = ((float) width) / controlScreenRect.width();
		float scaleY = ((float) height) / controlScreenRect.height();

		// Example: view 1000x500 and bitmap 1000x1000 give ratios 1 and 0.5, so the width fits
		// when filling and only vertical panning remains.
		widthFitsScale = (scaleX >= scaleY);
		heightFitsScale = (scaleY >= scaleX);

		// Three rectangles along the bottom edge: the two 25x45 px corners and the 20 px strip
		// between them; the debug overlay outlines the same shapes.
		controlRegion.setEmpty();
		controlRegion.op(0, height - 45, 25, height, Region.Op.UNION);
		controlRegion.op(width - 25, height - 45, width, height, Region.Op.UNION);
		controlRegion.op(25, height - 20, width - 25, height, Region.Op.UNION);
	}

	/**
	 * Moves the image by the finger's travel since lastTouch. It first tests whether that move
	 * would leave the allowed range; if it would, the move is damped to 40 percent, or cancelled
	 * on an axis with no room in fill-screen mode. snapToBounds then applies the clamped result.
	 */
	private void panTo(float x, float y) {
		float dX = x - lastTouch.x;
		float dY = y - lastTouch.y;

		/*****
		 * Compute the "touch adjustment to allow the "touch bounce" animation
		 */
		/* Proposed position after match and translation are applied */
		Matrix proposedMatrix = new Matrix();
		// Builds translate·T(dX,dY)·scale, the full bitmap-to-view matrix as it would be after
		// this drag.
		proposedMatrix.preConcat(translateMatrix);
		proposedMatrix.preTranslate(dX, dY);
		proposedMatrix.preConcat(scaleMatrix);

		Rect controlScreenRect = new Rect();
		screen.copyBounds(controlScreenRect);
		float screenWidth = controlScreenRect.width();
		float screenHeight = controlScreenRect.height();
		float viewWidth = getWidth();
		float viewHeight = getHeight();

		if (screenWidth == 0)
			screenWidth = 1;
		if (screenHeight == 0)
			screenHeight = 1;

		float[] values = new float[9];
		proposedMatrix.getValues(values);
		float boundedScale = values[Matrix.MSCALE_X];
		proposedMatrix.getValues(values);

		float tX = 0;
		float tY = 0;

		// The fit scale is the smaller of the two view-to-bitmap ratios and the fill scale is the
		// larger.
		float scaleByX = viewWidth / screenWidth;
		float scaleByY = viewHeight / screenHeight;
		float maxScaleFactor = Math.max(scaleByX, scaleByY);
		float minScaleFactor = Math.min(scaleByX, scaleByY);

		/*
		 * Center the image along the short axis if the scale is below the
		 * fill-screen scale factor
		 */
		if (boundedScale < maxScaleFactor) {
			// Below the fill scale the image is narrower than the view on one axis; that axis is
			// centred, and its offset is zeroed so the range test below does not flag it again.
			if (scaleByX > scaleByY) {
				tX = -values[Matrix.MTRANS_X];

				/* Translate to center */
				tX += viewWidth / 2 - (screenWidth * boundedScale) / 2;

				values[Matrix.MTRANS_X] = 0;
			}
			else if (scaleByY > scaleByX) {
				tY = -values[Matrix.MTRANS_Y];

				/* Translate to center */
				tY += viewHeight / 2 - (screenHeight * boundedScale) / 2;

				values[Matrix.MTRANS_Y] = 0;
			}

			// Being at or under the fit scale (within 0.00001) marks the state as fit-screen.
			if ((boundedScale - minScaleFactor) <= 0.00001f) {
				zoomMode = ZoomMode.FITSCREEN;
			}
		}

		int minX = 0;
		int minY = 0;
		int maxX = 0;
		int maxY = 0;

		// Allowed offset range per axis: an image larger than the view may move between (view
		// minus image) and 0, a smaller one between 0 and (view minus image). Example: view 800,
		// bitmap 1600 at scale 1 gives -800..0.
		int differenceX = (int) (viewWidth - (screenWidth * boundedScale));
		if (differenceX < 0) {
			minX = differenceX;
		}
		else {
			maxX = differenceX;
		}

		int differenceY = (int) (viewHeight - (screenHeight * boundedScale));
		if (differenceY < 0) {
			minY = differenceY;
		}
		else {
			maxY = differenceY;
		}

		// A nonzero tX or tY here only signals that the proposed position is out of range; the
		// value itself is not applied.
		if (values[Matrix.MTRANS_X] < minX) {
			tX = minX - values[Matrix.MTRANS_X];
		}
		else if (values[Matrix.MTRANS_X] > maxX) {
			tX = maxX - values[Matrix.MTRANS_X];
		}

		if (values[Matrix.MTRANS_Y] < minY) {
			tY = minY - values[Matrix.MTRANS_Y];
		}
		else if (values[Matrix.MTRANS_Y] > maxY) {
			tY = maxY - values[Matrix.MTRANS_Y];
		}

		// For example a 10 px drag past the edge moves the image 4 px, which gives a resisting
		// feel before the snap.
		if (tX != 0) {
			if (widthFitsScale && (zoomMode == ZoomMode.FILLSCREEN)) {
				dX = 0; /*
						 * Stop horizontal panning if we are filling and there is
						 * nowhere to pan
						 */
			}
			else {
				dX *= 0.4; /* scroll more slowly if we are bouncing */
			}
		}

		if (tY != 0) {
			if (heightFitsScale && (zoomMode == ZoomMode.FILLSCREEN)) {
				dY = 0; /*
						 * Stop vertical panning if we are filling and there is
						 * nowhere to pan
						 */
			}
			else {
				dY *= 0.4; /* scroll more slowly if we are bouncing */
			}
		}

		// Pre-translating keeps the change in bitmap space, but translateMatrix holds no scale, so
		// this is the same as adding dX, dY in view pixels.
		translateMatrix.preTranslate(dX, dY);
		lastTouch.set(x, y);

		snapToBounds();
		invalidate();
	}

	/**
	 * One pinch step: scale by the ratio of finger spacings about the new midpoint and pan by how
	 * far the midpoint moved. The panning part is damped to 40 percent when the result would leave
	 * the allowed range. The composed result is then split back into the separate scale and
	 * translation matrices.
	 */
	private void pinchZoom(float x1, float y1, float x2, float y2) {
		pivotReset = false;
		zoomMode = ZoomMode.NONE;
		float oldPivotX = pivot.x;
		float oldPivotY = pivot.y;
		float distance = GeometryUtils.distance(x1, y1, x2, y2);

		/* Update the pivot point based on current pointer state */
		GeometryUtils.midPoint(x1, y1, x2, y2, pivot);

		float pivotX = pivot.x;
		float pivotY = pivot.y;

		float scale;
		// Guards the division when no spacing has been recorded yet.
		if (pinchDistance == 0)
			pinchDistance = 1;
		// Incremental ratio: spacing going from 200 to 220 px scales by 1.1, and the next step
		// measures against 220.
		scale = distance / pinchDistance;
		pinchDistance = distance;

		// Midpoint travel since the last step, applied as a pan so the image follows both fingers.
		float dX = pivotX - oldPivotX;
		float dY = pivotY - oldPivotY;

		/*****
		 * Compute the "touch adjustment to allow the "touch bounce" animation
		 */
		/* Proposed position after match and translation are applied */
		Matrix m = new Matrix();
		// Proposed matrix: midpoint pan, then scale about the new midpoint, then the current
		// translate·scale.
		m.preTranslate(dX, dY);
		m.preScale(scale, scale, pivotX, pivotY);
		m.preConcat(translateMatrix);
		m.preConcat(scaleMatrix);
		Matrix proposedMatrix = new Matrix(m);

		float[] values = new float[9];
		proposedMatrix.getValues(values);

		Rect controlScreenRect = new Rect();
		screen.copyBounds(controlScreenRect);
		float screenWidth = controlScreenRect.width();
		float screenHeight = controlScreenRect.height();
		float viewWidth = getWidth();
		float viewHeight = getHeight();

		if (screenWidth == 0)
			screenWidth = 1;
		if (screenHeight == 0)
			screenHeight = 1;

		float boundedScale = values[Matrix.MSCALE_X];
		proposedMatrix.getValues(values);

		float tX = 0;
		float tY = 0;

		float scaleByX = viewWidth / screenWidth;
		float scaleByY = viewHeight / screenHeight;
		float maxScaleFactor = Math.max(scaleByX, scaleByY);
		float minScaleFactor = Math.min(scaleByX, scaleByY);

		/*
		 * Center the image along the short axis if the scale is below the
		 * fill-screen scale factor
		 */
		if (boundedScale < maxScaleFactor) {
			if (scaleByX > scaleByY) {
				tX = -values[Matrix.MTRANS_X];

				/* Translate to center */
				tX += viewWidth / 2 - (screenWidth * boundedScale) / 2;

				values[Matrix.MTRANS_X] = 0;
			}
			else if (scaleByY > scaleByX) {
				tY = -values[Matrix.MTRANS_Y];

				/* Translate to center */
				tY += viewHeight / 2 - (screenHeight * boundedScale) / 2;

				values[Matrix.MTRANS_Y] = 0;
			}

			if ((boundedScale - minScaleFactor) <= 0.00001f) {
				zoomMode = ZoomMode.FITSCREEN;
			}
		}

		int minX = 0;
		int minY = 0;
		int maxX = 0;
		int maxY = 0;

		int differenceX = (int) (viewWidth - (screenWidth * boundedScale));
		if (differenceX < 0) {
			minX = differenceX;
		}
		else {
			maxX = differenceX;
		}

		int differenceY = (int) (viewHeight - (screenHeight * boundedScale));
		if (differenceY < 0) {
			minY = differenceY;
		}
		else {
			maxY = differenceY;
		}

		if (values[Matrix.MTRANS_X] < minX) {
			tX = minX - values[Matrix.MTRANS_X];
		}
		else if (values[Matrix.MTRANS_X] > maxX) {
			tX = maxX - values[Matrix.MTRANS_X];
		}

		if (values[Matrix.MTRANS_Y] < minY) {
			tY = minY - values[Matrix.MTRANS_Y];
		}
		else if (values[Matrix.MTRANS_Y] > maxY) {
			tY = maxY - values[Matrix.MTRANS_Y];
		}

		// Only the pan part is damped; the scale change is kept whole, and snapToBounds limits the
		// scale afterwards.
		if (tX != 0) {
			dX *= 0.4; /* scroll more slowly if we are bouncing */
		}

		if (tY != 0) {
			dY *= 0.4; /* scroll more slowly if we are bouncing */
		}

		// Rebuilds the same chain with the possibly damped pan.
		m.reset();
		m.preTranslate(dX, dY);
		m.preScale(scale, scale, pivotX, pivotY);
		m.preConcat(translateMatrix);
		m.preConcat(scaleMatrix);

		float[] adjustedValues = new float[9];
		m.getValues(adjustedValues);
		// The chain has no rotation or skew, so keeping only its scale entries and its translation
		// entries splits it exactly into scaleMatrix and translateMatrix.
		scaleMatrix.setScale(adjustedValues[Matrix.MSCALE_X], adjustedValues[Matrix.MSCALE_Y]);
		translateMatrix.setTranslate(adjustedValues[Matrix.MTRANS_X], adjustedValues[Matrix.MTRANS_Y]);

		snapToBounds();
		postInvalidate();
	}

	private void showPreviousSnapshot() {
		Log.d(TAG, "TensileImage.previousSnapshot() -->");
		rewinder.previousSnapshot();
		postInvalidate();
		Log.d(TAG, "TensileImage.previousSnapshot() <--");
	}

	private void showNextSnapshot() {
		Log.d(TAG, "TensileImage.nextSnapshot() -->");
		rewinder.nextSnapshot();
		postInvalidate();
		Log.d(TAG, "TensileImage.nextSnapshot() <--");
	}

	/**
	 * A leftward fling (negative horizontal velocity) shows the next snapshot and any other shows
	 * the previous one; nothing changes while animating.
	 */
	private void handleFling(float velocityX, float velocityY) {
		if (!animating) {

			if (velocityX < 0)
				showNextSnapshot();
			else
				showPreviousSnapshot();
		}
	}

	/**
	 * Runs on the looper of the thread that created the view; message 0 fits the screen and any
	 * other message id throws.
	 */
	private Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				fitScreen();
				break;
			default:
				throw new RuntimeException(
						String.format("TensileImageView::_handler::handleMessage() - unknown message ID: %d", msg.what));
			}
		}
	};

	/**
	 * Queues a fit-screen through the handler, so callers on any thread get the fit run on the
	 * view's own thread.
	 */
	public void scheduleFitScreen() {
		Message msg = Message.obtain(_handler, 0);
		msg.sendToTarget();
	}

	/**
	 * Scales the bitmap to fit whole inside the view and centres it. The fit scale also becomes
	 * the lower bound for pinching. Does nothing while the bitmap bounds are empty.
	 */
	private void fitScreen() {
		Rect controlScreenRect = new Rect();
		screen.copyBounds(controlScreenRect);

		if (!controlScreenRect.isEmpty()) {
			float screenWidth = controlScreenRect.width();
			float screenHeight = controlScreenRect.height();
			float viewWidth = getWidth();
			float viewHeight = getHeight();

			/* Handle bounds of zero-size as if it is 1x1 */
			if (screenWidth == 0)
				screenWidth = 1;
			if (screenHeight == 0)
				screenHeight = 1;

			float scaleX = viewWidth / screenWidth;
			float scaleY = viewHeight / screenHeight;

			float scaleBy = Math.min(scaleX, scaleY);
			// From now on clamping never lets the image get smaller than this fit.
			minScale = scaleBy;
			// Offset to the bitmap's centre, in bitmap pixels.
			float tX = -screenWidth / 2;
			float tY = -screenHeight / 2;

			Matrix invertedScaleMatrix = new Matrix();
			zoomMode = ZoomMode.FITSCREEN;

			pivot.set(viewWidth / 2f, viewHeight / 2f);

			Matrix scaleMatrix = new Matrix();
			scaleMatrix.setScale(scaleBy, scaleBy);

			scaleMatrix.invert(invertedScaleMatrix);

			// T(view centre)·S·T(-bitmap centre)·S⁻¹; composed with S this maps the bitmap centre
			// onto the view centre. Example: view 1000x500, bitmap 1000x1000 gives scale 0.5 and
			// offset (250, 0).
			Matrix translateMatrix = new Matrix();
			translateMatrix.preTranslate(viewWidth / 2f, viewHeight / 2f);
			translateMatrix.preConcat(scaleMatrix);
			translateMatrix.preTranslate(tX, tY);
			translateMatrix.preConcat(invertedScaleMatrix);

			motionMode = MotionMode.NONE;

			// Applied without clamping: the fit is within range by construction.
			applyMatrices(scaleMatrix, translateMatrix, 350, true);
		}
	}

	/**
	 * Scales the bitmap so it covers the whole view (the larger ratio) and puts the bitmap pixel
	 * under (atX, atY) at the view centre, then clamps so no empty margin shows.
	 */
	private void fillScreen(float atX, float atY) {
		Rect controlScreenRect = new Rect();
		screen.copyBounds(controlScreenRect);
		float screenWidth = controlScreenRect.width();
		float screenHeight = controlScreenRect.height();
		float viewWidth = getWidth();
		float viewHeight = getHeight();

		/* Handle bounds of zero-size as if it is 1x1 */
		if (screenWidth == 0)
			screenWidth = 1;
		if (screenHeight == 0)
			screenHeight = 1;

		float scaleX = viewWidth / screenWidth;
		float scaleY = viewHeight / screenHeight;

		// Read the current composed matrix to find which bitmap pixel lies under the tap.
		float scaleBy = Math.max(scaleX, scaleY);
		float[] values = new float[9];

		Matrix m = new Matrix();
		m.preConcat(translateMatrix);
		m.preConcat(scaleMatrix);
		m.getValues(values);

		if (values[Matrix.MSCALE_X] == 0)
			values[Matrix.MSCALE_X] = 1;
		if (values[Matrix.MSCALE_Y] == 0)
			values[Matrix.MSCALE_Y] = 1;

		// After subtracting the tap term, tX = (offset - atX)/scale, which is minus the bitmap x
		// under the tap, truncated to an int. Example: scale 0.5, offset 250, tap at 500 gives
		// bitmap x 500, so tX is -500.
		int pX = (int) (atX / values[Matrix.MSCALE_X]);
		int pY = (int) (atY / values[Matrix.MSCALE_Y]);
		int tX = (int) (values[Matrix.MTRANS_X] / values[Matrix.MSCALE_X]);
		int tY = (int) (values[Matrix.MTRANS_Y] / values[Matrix.MSCALE_Y]);

		tX -= pX;

		tY -= pY;

		Matrix invertedScaleMatrix = new Matrix();
		zoomMode = ZoomMode.FILLSCREEN;

		/* Reset the pivot point to the center of the view */
		pivot.set(viewWidth / 2f, viewHeight / 2f);

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(scaleBy, scaleBy);

		scaleMatrix.invert(invertedScaleMatrix);

		Matrix translateMatrix = new Matrix();
		// Same centring chain as fitScreen, but around the tapped bitmap pixel instead of the
		// bitmap centre.
		translateMatrix.preTranslate(viewWidth / 2f, viewHeight / 2f);
		translateMatrix.preConcat(scaleMatrix);
		translateMatrix.preTranslate(tX, tY);
		translateMatrix.preConcat(invertedScaleMatrix);

		motionMode = MotionMode.NONE;

		// Clamping writes back into these two local matrices before they are applied.
		clampMatrices(scaleMatrix, translateMatrix);
		applyMatrices(scaleMatrix, translateMatrix, 350, true);
	}

	/**
	 * Shows the bitmap at scale 1 with the bitmap pixel under (atX, atY) moved to the view centre,
	 * then clamps the offset.
	 */
	private void actualSize(float atX, float atY) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();

		float[] values = new float[9];

		Matrix m = new Matrix();
		m.preConcat(translateMatrix);
		m.preConcat(scaleMatrix);
		m.getValues(values);

		if (values[Matrix.MSCALE_X] == 0)
			values[Matrix.MSCALE_X] = 1;
		if (values[Matrix.MSCALE_Y] == 0)
			values[Matrix.MSCALE_Y] = 1;

		int pX = (int) (atX / values[Matrix.MSCALE_X]);
		int pY = (int) (atY / values[Matrix.MSCALE_Y]);
		int tX = (int) (values[Matrix.MTRANS_X] / values[Matrix.MSCALE_X]);
		int tY = (int) (values[Matrix.MTRANS_Y] / values[Matrix.MSCALE_Y]);

		// At scale 1, the offset is the view centre minus the tapped bitmap coordinate; for
		// example a bitmap x of 500 in an 800 px wide view gives -100.
		tX -= pX;
		tX += viewWidth / 2;
		tY -= pY;
		tY += viewHeight / 2;

		zoomMode = ZoomMode.ACTUALSIZE;

		Matrix translateMatrix = new Matrix();
		translateMatrix.preTranslate(tX, tY);

		motionMode = MotionMode.NONE;

		clampMatrices(new Matrix(), translateMatrix);
		applyMatrices(new Matrix(), translateMatrix, 350, true);
	}

	/**
	 * While an animation is running the request is dropped; otherwise the targets are stored in
	 * the reusable fields and applied.
	 */
	private void animateTo(final float scaleX, final float scaleY, final float tX, final float tY, long duration, boolean nearest) {
		if (!animating) {
			targetScaleMatrix.setScale(scaleX, scaleY);
			targetTranslateMatrix.setTranslate(tX, tY);
			applyMatrices(targetScaleMatrix, targetTranslateMatrix, duration, nearest);
		}
	}

	/**
	 * Copies the targets into the live matrices at once and asks for a redraw from any thread.
	 */
	private void applyMatrices(Matrix targetScaleMatrix, Matrix targetTranslateMatrix, long duration, boolean nearest) {
		/* Apply the motion state immediately */
		scaleMatrix.set(targetScaleMatrix);
		translateMatrix.set(targetTranslateMatrix);
		postInvalidate();
	}

	/**
	 * Bounds the given pair in place, using the same scale and offset rules as snapToBounds. Scale
	 * is first pulled into [minScale, 2] about the pivot; the offset is then centred on a short
	 * axis or held within the edge range.
	 */
	private void clampMatrices(Matrix scaleMatrix, Matrix translateMatrix) {
		Rect controlScreenRect = new Rect();
		screen.copyBounds(controlScreenRect);
		float screenWidth = controlScreenRect.width();
		float screenHeight = controlScreenRect.height();
		float viewWidth = getWidth();
		float viewHeight = getHeight();

		if (screenWidth == 0)
			screenWidth = 1;
		if (screenHeight == 0)
			screenHeight = 1;

		/* Proposed position after match and translation are applied */
		Matrix proposedMatrix = new Matrix();
		proposedMatrix.preConcat(translateMatrix);
		proposedMatrix.preConcat(scaleMatrix);

		/*****
		 * Compute a "scale bounding" matrix to force the new scale to limited
		 * to legal values
		 */
		float[] values = new float[9];
		proposedMatrix.getValues(values);

		if (values[Matrix.MSCALE_X] == 0)
			values[Matrix.MSCALE_X] = 1;
		if (values[Matrix.MSCALE_Y] == 0)
			values[Matrix.MSCALE_Y] = 1;

		float scaleBoundingFactor = 1;

		float boundedScale = values[Matrix.MSCALE_X];
		// Example: a scale of 3 gives a factor of 2/3, so the post-scale about the pivot brings it
		// to exactly 2 and the pivot stays put.
		if (values[Matrix.MSCALE_X] < minScale) {
			scaleBoundingFactor = minScale / values[Matrix.MSCALE_X];
			boundedScale = minScale;
		}
		else if (values[Matrix.MSCALE_X] > 2) {
			scaleBoundingFactor = 2 / values[Matrix.MSCALE_X];
			boundedScale = 2;
		}
		proposedMatrix.postScale(scaleBoundingFactor, scaleBoundingFactor, pivot.x, pivot.y);

		proposedMatrix.getValues(values);

		/*****
		 * Compute a "translate bounding" matrix to force the new translate to
		 * be limited to legal values
		 */
		float tX = 0;
		float tY = 0;

		float scaleByX = viewWidth / screenWidth;
		float scaleByY = viewHeight / screenHeight;
		float maxScaleFactor = Math.max(scaleByX, scaleByY);
		float minScaleFactor = Math.min(scaleByX, scaleByY);

		/*
		 * Center the image along the short axis if the scale is below the
		 * fill-screen scale factor
		 */
		if (boundedScale < maxScaleFactor) {
			if (scaleByX > scaleByY) {
				tX = -values[Matrix.MTRANS_X];

				/* Translate to center */
				tX += viewWidth / 2 - (screenWidth * boundedScale) / 2;

				values[Matrix.MTRANS_X] = 0;
			}
			else if (scaleByY > scaleByX) {
				tY = -values[Matrix.MTRANS_Y];

				/* Translate to center */
				tY += viewHeight / 2 - (screenHeight * boundedScale) / 2;

				values[Matrix.MTRANS_Y] = 0;
			}

			if ((boundedScale - minScaleFactor) <= 0.00001f) {
				zoomMode = ZoomMode.FITSCREEN;
			}
		}

		int minX = 0;
		int minY = 0;
		int maxX = 0;
		int maxY = 0;

		// Ranges are computed from the bounded scale, so they match the image size after the scale
		// clamp.
		int differenceX = (int) (viewWidth - (screenWidth * boundedScale));
		if (differenceX < 0) {
			minX = differenceX;
		}
		else {
			maxX = differenceX;
		}

		int differenceY = (int) (viewHeight - (screenHeight * boundedScale));
		if (differenceY < 0) {
			minY = differenceY;
		}
		else {
			maxY = differenceY;
		}

		if (values[Matrix.MTRANS_X] < minX) {
			tX = minX - values[Matrix.MTRANS_X];
		}
		else if (values[Matrix.MTRANS_X] > maxX) {
			tX = maxX - values[Matrix.MTRANS_X];
		}

		if (values[Matrix.MTRANS_Y] < minY) {
			tY = minY - values[Matrix.MTRANS_Y];
		}
		else if (values[Matrix.MTRANS_Y] > maxY) {
			tY = maxY - values[Matrix.MTRANS_Y];
		}

		// Post-translate moves the image in view pixels by exactly the correction found above.
		proposedMatrix.postTranslate(tX, tY);
		proposedMatrix.getValues(values);

		float boundedTranslateX = values[Matrix.MTRANS_X];
		float boundedTranslateY = values[Matrix.MTRANS_Y];

		float boundedScaleX = values[Matrix.MSCALE_X];
		float boundedScaleY = values[Matrix.MSCALE_Y];
		// Splits the bounded result back into the caller's two matrices.
		scaleMatrix.setScale(boundedScaleX, boundedScaleY);
		translateMatrix.setTranslate(boundedTranslateX, boundedTranslateY);
	}

	/**
	 * Clamps the live matrices: scale into [minScale, 2] about the pivot, then offset centred on a
	 * short axis or kept within the edge range. The clamped state is passed to animateTo only when
	 * some value changed, so a redraw is only requested when needed.
	 */
	private void snapToBounds() {
		Rect controlScreenRect = new Rect();
		screen.copyBounds(controlScreenRect);
		float screenWidth = controlScreenRect.width();
		float screenHeight = controlScreenRect.height();
		float viewWidth = getWidth();
		float viewHeight = getHeight();

		/* Handle bounds of zero-size as if it is 1x1 */
		if (screenWidth == 0)
			screenWidth = 1;
		if (screenHeight == 0)
			screenHeight = 1;

		/* Proposed position after match and translation are applied */
		Matrix proposedMatrix = new Matrix();
		proposedMatrix.preConcat(translateMatrix);
		proposedMatrix.preConcat(scaleMatrix);

		/*****
		 * Compute a "scale bounding" matrix to force the new scale to limited
		 * to legal values
		 */
		float[] values = new float[9];
		proposedMatrix.getValues(values);

		if (values[Matrix.MSCALE_X] == 0)
			values[Matrix.MSCALE_X] = 1;
		if (values[Matrix.MSCALE_Y] == 0)
			values[Matrix.MSCALE_Y] = 1;

		// Kept so a position already in range is left untouched; the values are compared after the
		// scale-zero guard.
		float originalScaleX = values[Matrix.MSCALE_X];
		float originalScaleY = values[Matrix.MSCALE_Y];
		float originalTranslateX = values[Matrix.MTRANS_X];
		float originalTranslateY = values[Matrix.MTRANS_Y];

		float scaleBoundingFactor = 1;

		float boundedScale = values[Matrix.MSCALE_X];
		if (values[Matrix.MSCALE_X] < minScale) {
			scaleBoundingFactor = minScale / values[Matrix.MSCALE_X];
			boundedScale = minScale;
		}
		else if (values[Matrix.MSCALE_X] > 2) {
			scaleBoundingFactor = 2 / values[Matrix.MSCALE_X];
			boundedScale = 2;
		}
		proposedMatrix.postScale(scaleBoundingFactor, scaleBoundingFactor, pivot.x, pivot.y);
		proposedMatrix.getValues(values);

		/*****
		 * Compute a "translate bounding" matrix to force the new translate to
		 * be limited to legal values
		 */
		float tX = 0;
		float tY = 0;

		float scaleByX = viewWidth / screenWidth;
		float scaleByY = viewHeight / screenHeight;
		float maxScaleFactor = Math.max(scaleByX, scaleByY);
		float minScaleFactor = Math.min(scaleByX, scaleByY);

		/*
		 * Center the image along the short axis if the scale is below the
		 * fill-screen scale factor
		 */
		if (boundedScale < maxScaleFactor) {
			if (scaleByX > scaleByY) {
				tX = -values[Matrix.MTRANS_X];

				/* Translate to center */
				tX += viewWidth / 2 - (screenWidth * boundedScale) / 2;

				values[Matrix.MTRANS_X] = 0;
			}
			else if (scaleByY > scaleByX) {
				tY = -values[Matrix.MTRANS_Y];

				/* Translate to center */
				tY += viewHeight / 2 - (screenHeight * boundedScale) / 2;

				values[Matrix.MTRANS_Y] = 0;
			}

			if ((boundedScale - minScaleFactor) <= 0.00001f) {
				zoomMode = ZoomMode.FITSCREEN;
			}
		}

		int minX = 0;
		int minY = 0;
		int maxX = 0;
		int maxY = 0;

		int differenceX = (int) (viewWidth - (screenWidth * boundedScale));
		if (differenceX < 0) {
			minX = differenceX;
		}
		else {
			maxX = differenceX;
		}

		int differenceY = (int) (viewHeight - (screenHeight * boundedScale));
		if (differenceY < 0) {
			minY = differenceY;
		}
		else {
			maxY = differenceY;
		}

		if (values[Matrix.MTRANS_X] < minX) {
			tX = minX - values[Matrix.MTRANS_X];
		}
		else if (values[Matrix.MTRANS_X] > maxX) {
			tX = maxX - values[Matrix.MTRANS_X];
		}

		if (values[Matrix.MTRANS_Y] < minY) {
			tY = minY - values[Matrix.MTRANS_Y];
		}
		else if (values[Matrix.MTRANS_Y] > maxY) {
			tY = maxY - values[Matrix.MTRANS_Y];
		}

		proposedMatrix.postTranslate(tX, tY);
		proposedMatrix.getValues(values);

		// Exact float comparison is enough here: an in-range state passes through with a factor of
		// 1 and a correction of 0.
		if (originalScaleX != values[Matrix.MSCALE_X] || originalScaleY != values[Matrix.MSCALE_Y] || originalTranslateX != values[Matrix.MTRANS_X]
				|| originalTranslateY != values[Matrix.MTRANS_Y]) {
			animateTo(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y], values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y], 200, true);
		}
	}

	/**
	 * Marks a view animation as running, which blocks animateTo and flings until it ends.
	 */
	@Override
	public void onAnimationStart(final Animation animation) {
		animating = true;
	}

	/**
	 * Unblocks input and re-clamps, so whatever state the animation left is pulled back into
	 * range.
	 */
	@Override
	public void onAnimationEnd(final Animation animation) {
		animating = false;
		locked = false;
		snapToBounds();
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}

	/**
	 * Resizes the hit rectangle and the control band, drops any running gesture lock, then
	 * re-applies the active zoom step. Fill and actual size are centred on the old view centre so
	 * the same region stays in view; with no step, the image is only clamped.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewRect.set(0, 0, w, h);
		updateControlRegion();
		resetGestureState();

		if (zoomMode == ZoomMode.FITSCREEN) {
			fitScreen();
		}
		else if (zoomMode == ZoomMode.FILLSCREEN) {
			fillScreen(oldw / 2f, oldh / 2f);
		}
		else if (zoomMode == ZoomMode.ACTUALSIZE) {
			actualSize(oldw / 2f, oldh / 2f);
		}
		else
			snapToBounds();
	}

	/**
	 * Paints the background, builds the bitmap-to-screen matrix and draws either the history frame
	 * or the live frame with its cursor, then any debug overlays. The live frame is drawn only
	 * while the holder is locked and ready.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		/* Clear the entire screen */
		if (debugFlags != 0) {
			canvas.drawColor(0xFFFF8C00); /* Orange in debug mode */
		}
		else {
			canvas.drawColor(0xFF000000); /* Black */
		}

		// Older platforms expose the full matrix through the canvas; newer ones need the view
		// matrix plus the view's screen offset.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { // Honeycomb
																		// 3.0
																		// =
																		// SDK
																		// level
																		// 11
			/* In pre-honeycomb, read the matrix from the canvas */
			canvas.getMatrix(canvasMatrix);
		}
		else {
			/*
			 * In honeycomb and later, use the view matrix offset by the view's
			 * location on screen.
			 */
			canvasMatrix.set(getMatrix());
			canvasMatrix.preTranslate(viewLocation[0], viewLocation[1]);
		}

		// canvas·translate·scale, so the bitmap is drawn in its own pixel coordinates.
		drawMatrix.set(canvasMatrix);
		drawMatrix.preConcat(translateMatrix);
		drawMatrix.preConcat(scaleMatrix);

		canvas.setMatrix(drawMatrix);

		// A snapshot is drawn only when a history exists and is not at the live position; a null
		// bitmap draws nothing.
		if (rewinder != null && !rewinder.isShowingLive()) {
			if (rewinder == null) {
				Log.e(TAG, "TensileImage.onDraw() -- _rewinder is null");
				return;
			}
			Bitmap b = rewinder.currentBitmap();
			if (b != null) {
				canvas.drawBitmap(b, 0, 0, paint);
			}
		}
		else {
			/* Lock the screen bitmap while drawing it */
			try {
				// The holder stays locked for the whole draw and is unlocked in finally, so a
				// failed draw does not leave it locked.
				screen.lockBitmap();
				try {
					if (screen.isReady()) {
						screen.copyBounds(screenRect);
						// A change in frame size refits at once, so a new resolution is never
						// shown at the old scale or offset.
						if (!screenRect.equals(lastBounds)) {
							lastBounds.set(screenRect);
							updateControlRegion();
							fitScreen();
						}

						canvas.drawBitmap(screen.getBitmap(), 0, 0, paint);

						canvas.drawBitmap(cursorIcon, screen.getCursorX() - 4, screen.getCursorY() - 4, paint);
					}
				}
				finally {
					screen.unlockBitmap();
				}
			}
			catch (InterruptedException e) {
			}

		}

		/***
		 * Update debug monitor
		 */
		if (debugFlags != 0) {
			// Crosshairs are drawn at the view origin and corners in view space, then a yellow
			// rectangle in translated space, then a crosshair at the bitmap origin in full bitmap
			// space.
			if ((debugFlags & 2) != 0) /* Draw 'crosshair' and control lines */{
				float size = 0.25f;
				int maximumSize = 20;
				// Arm length is a quarter of the shorter canvas side but at least 20 px; for
				// example 480x800 gives 120.
				float length = Math.max(Math.min(canvas.getWidth(), canvas.getHeight()) * size, maximumSize);

				Paint p = new Paint();
				p.setStyle(Style.STROKE);
				p.setStrokeWidth(3);

				/* Draw 'crosshair' on canvas */
				canvas.setMatrix(canvasMatrix);
				p.setColor(0xFFFF0000);
				canvas.drawLine(-length, 0, length, 0, p);
				p.setColor(0xFF00FF00);
				canvas.drawLine(0, -length, 0, length, p);

				p.setColor(0xFF0000FF);
				int width = getWidth();
				int height = getHeight();
				canvas.drawLine(width - length, 0, width + length, 0, p);
				canvas.drawLine(width, -length, width, length, p);
				canvas.drawLine(-length, height, length, height, p);
				canvas.drawLine(0, height - length, 0, height + length, p);
				canvas.drawLine(width - length, height, width + length, height, p);
				canvas.drawLine(width, height - length, width, height + length, p);

				/* Draw rectangle on canvas */
				Matrix m = new Matrix(canvasMatrix);
				m.preConcat(translateMatrix);
				canvas.setMatrix(m);
				p.setColor(0xFFFFFF00);
				canvas.drawRect(0, 0, width, height, p);

				/* Draw 'crosshair' in bitmap coordinates */
				m.set(canvasMatrix);
				m.preConcat(translateMatrix);
				m.preConcat(scaleMatrix);
				canvas.setMatrix(m);
				p.setStrokeWidth(5);
				p.setColor(0xFFFF0000);
				canvas.drawLine(-length, 0, length, 0, p);
				p.setColor(0xFF00FF00);
				canvas.drawLine(0, -length, 0, length, p);

				/* Draw touch points on canvas */
				canvas.setMatrix(canvasMatrix);
				p.setStyle(Style.FILL_AND_STROKE);
				p.setColor(0xFFFF00FF); /* Magenta */
				canvas.drawCircle(pivot.x, pivot.y, 14, p);
				p.setColor(0xFF00FFFF); /* Cyan */
				canvas.drawCircle(lastTouch.x, lastTouch.y, 14, p);
				p.setStyle(Style.STROKE);
				p.setColor(0xFF444444); /* Dark grey */
				canvas.drawCircle(touchPoint.x, touchPoint.y, 14, p);

				p.setStyle(Style.FILL_AND_STROKE);
				p.setColor(0xFFFF0000);
				canvas.drawCircle(pointerOne.x, pointerOne.y, 7, p);
				canvas.drawCircle(pointerTwo.x, pointerTwo.y, 7, p);

				/* Draw region controls for support of two-finger touch */
				p.setColor(0xFFFFFFFF); /* White */
				p.setStrokeWidth(2);
				p.setStyle(Style.STROKE);
				canvas.drawRect(0, getHeight() - 45, 25, getHeight(), p);
				canvas.drawRect(getWidth() - 25, getHeight() - 45, getWidth(), getHeight(), p);
				canvas.drawRect(25, getHeight() - 20, getWidth() - 25, getHeight(), p);
			}

			// The frame rate is averaged over windows of at least 2 s; for example 130 frames over
			// 2.6 s shows 50.
			if ((debugFlags & 1) != 0) /*
										 * Draw "Fps" and status on top of
										 * everything
										 */{
				frameCount++;
				long currentTime = System.currentTimeMillis();
				long elapsed = currentTime - fpsWindowStart;
				if (elapsed >= 2000) {
					/* Update the FPS, averaged over at least 2 seconds. */
					float realtimeSeconds = (float) (currentTime - fpsWindowStart) / 1000f;
					fps = (int) (frameCount / realtimeSeconds);

					/* Restart the window */
					frameCount = 0;
					fpsWindowStart = currentTime;
				}

				// Status text is drawn in view space so it stays fixed while the image moves.
				canvas.setMatrix(canvasMatrix);

				Paint p = new Paint();
				p.setStyle(Style.FILL_AND_STROKE);
				p.setColor(0xFFFF0000);
				p.setTypeface(Typeface.MONOSPACE);
				p.setTextSize(18);
				p.setFakeBoldText(true);
				canvas.drawText(String.format("FPS: %2dfps / %dms  %c", fps, 2000, spinnerChar), 10, 20, p);
				canvas.drawText(String.format("Motion: %s", motionMode.toString()), 10, 40, p);
				canvas.drawText(String.format("  Zoom: %s", zoomMode.toString()), 10, 60, p);
				canvas.drawText(String.format("  Anim: %5s  (lock: %5s)", Boolean.toString(animating), Boolean.toString(locked)), 10, 80, p);

				p.setTextSize(14);
				canvas.drawText(String.format("s %s", scaleMatrix.toShortString()), 10, 100, p);
				canvas.drawText(String.format("t %s", translateMatrix.toShortString()), 10, 120, p);
				canvas.drawText(String.format("R %s", drawMatrix.toShortString()), 10, 140, p);

				/* Cycle the spinner character */
				if (spinnerChar == '-')
					spinnerChar = '\\';
				else if (spinnerChar == '\\')
					spinnerChar = '|';
				else if (spinnerChar == '|')
					spinnerChar = '/';
				else if (spinnerChar == '/')
					spinnerChar = '-';
			}
		}
	}
}
