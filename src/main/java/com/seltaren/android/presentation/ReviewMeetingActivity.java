/*
 * Shows a summary's snapshots for review: a large ImageView shows one snapshot, and a horizontal
 * strip below it holds one clickable thumbnail per snapshot, with the current one highlighted
 * green. onCreate looks up the Summary from the "SummaryHandle" long extra, then setupViews builds
 * the layout and adds a thumbnail for every snapshot through addThumbnail. Touches on the main
 * image go through onTouch. The GestureDetector turns a fling into the next or previous snapshot
 * only while the image is not zoomed past the reference scale; otherwise one finger pans and two
 * fingers zoom by editing the image matrix. The reference scale and offsets are read once from the
 * fitted image matrix, and showSnapshot, onTouch and isWithinBounds all share them.
 */
package com.seltaren.android.presentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.citrix.saas.revuu.R;

import unnamed.BitmapSource;
import unnamed.DisplayUtils;
import unnamed.Logger2;
import unnamed.Summary;
import unnamed.SummaryStore;
import unnamed.UsageStats;

public class ReviewMeetingActivity extends UIControllerChildActivity implements
		View.OnTouchListener {
	private static final String logTag = ReviewMeetingActivity.class.getName();
	private LinearLayout rootLayout, thumbnailStrip;
	/**
	 * Pixel sizes set in onCreate from DisplayUtils.dpToPx; stripHeight is the fixed height of the
	 * thumbnail container.
	 */
	private int thumbnailPadding = 0, imageHeight = 0, stripHeight = 0;
	/**
	 * Index into snapshots and into thumbnailStrip's children. Thumbnails are posted in index
	 * order, so child i shows snapshot i. It starts at 0, so addThumbnail(0) shows and highlights
	 * the first snapshot.
	 */
	private int currentIndex = 0;
	private Summary summary;
	private BitmapSource[] snapshots;
	private static final int highlightColor = Color.rgb(0, 204, 102);
	private GestureDetector gestureDetector;
	private ImageView screenshotView;
	/**
	 * The unzoomed image matrix. It is restored when the snapshot changes and when a pinch zooms
	 * below referenceScale; referenceScale and baseOffsetX/Y are copied from its scale and
	 * translation entries.
	 */
	private Matrix baseMatrix = new Matrix();
	private float referenceScale = 1f, baseOffsetX = 0, baseOffsetY = 0;
	/**
	 * referenceReady is set once the reference has been read; referenceComputed stops onTouch from
	 * reading it a second time.
	 */
	private boolean referenceReady = false, referenceComputed = false;
	/**
	 * 0 when no finger is down, 1 after a single-finger down (pan), 2 after a second finger goes
	 * down (pinch).
	 */
	private int touchMode;
	/**
	 * Displayed image size used by isWithinBounds; the 1920x1080 default holds until the first
	 * touch replaces it with the bitmap size times referenceScale.
	 */
	private float baseWidth = 1920, baseHeight = 1080;
	/**
	 * Limits checked by isWithinBounds: the allowed matrix scale range and the extra translation
	 * margin around the image.
	 */
	private final float maxZoom = 10f, minZoom = 0.05f;
	private final float boundsX = 800, boundsY = 800;
	/**
	 * Recomputed on every touch from the current zoom and cleared during a pinch; onFling switches
	 * snapshots only while it is true.
	 */
	private boolean flingAllowed = true;
	private final float pinchZoomX = 3.25f, pinchZoomY = 3.25f;
	TouchTracker touchTracker = new TouchTracker();

	/**
	 * Holds pointer positions from the last "down" and from the latest move. onTouch calls
	 * onPointerDown again after every move, so each delta is the step since the previous event,
	 * not the total since the first press.
	 */
	class TouchTracker {

		/**
		 * Positions of the first two pointers; with one pointer, both slots hold the same point.
		 */
		class PointerPositions {
			private float x0, x1, y0, y1;

			private PointerPositions() {
			}

			/**
			 * Only pointers 0 and 1 are stored; any further pointers are ignored.
			 */
			public void updatePoints(MotionEvent e) {
				if (e.getPointerCount() > 1) {
					x0 = (float) e.getX(0);
					y0 = (float) e.getY(0);
					x1 = (float) e.getX(1);
					y1 = (float) e.getY(1);
				} else {
					x0 = x1 = (float) e.getX();
					y0 = y1 = (float) e.getY();
				}
			}

			/**
			 * Any i above 0 selects the second pointer.
			 */
			public float getXAt(int i) {
				return i > 0 ? x1 : x0;
			}

			public float getX0() {
				return x0;
			}

			public float getYAt(int i) {
				return i > 0 ? y1 : y0;
			}

			public float getY0() {
				return y0;
			}
		}

		private PointerPositions startPositions = new PointerPositions(), currentPositions = new PointerPositions();

		private TouchTracker() {
		}

		private void onPointerDown(MotionEvent e) {
			startPositions.updatePoints(e);

		}

		private void onPointerMove(MotionEvent e) {
			currentPositions.updatePoints(e);

		}

		/**
		 * Movement of the first pointer since the last start snapshot, e.g. start x 100 and
		 * current x 130 give 30.
		 */
		public float getDeltaX() {
			return currentPositions.getX0() - startPositions.getX0();
		}

		public float getDeltaY() {
			return currentPositions.getY0() - startPositions.getY0();
		}

		/**
		 * Divides the same square-root expression over the current positions by that expression
		 * over the start positions, so unchanged positions give 1.
		 */
		public float getScale() {
			double distStart = Math.sqrt(startPositions.getXAt(0)
					* startPositions.getXAt(1) + startPositions.getYAt(0)
					* startPositions.getYAt(1));
			double distCurrent = Math.sqrt(currentPositions.getXAt(0)
					* currentPositions.getXAt(1) + currentPositions.getYAt(0)
					* currentPositions.getYAt(1));

			return (float) (distCurrent / distStart);
		}

		/**
		 * Midpoint of the two current pointers, used as the pivot for postScale, e.g. x 100 and
		 * 300 give 200.
		 */
		public float getFocusX() {
			return (currentPositions.getXAt(0) + currentPositions.getXAt(1)) / 2;
		}

		public float getFocusY() {
			return (currentPositions.getYAt(0) + currentPositions.getYAt(1)) / 2;
		}
	}

	/**
	 * Switches to snapshot snapshotNum. An index that is out of range or already current is
	 * ignored. The bitmap is loaded on the calling thread, and the image swap and the highlight
	 * move are posted to the views' UI queues. It is synchronized with addThumbnail on the
	 * activity, so both see one currentIndex.
	 */
	private synchronized void showSnapshot(int snapshotNum) {
		if (snapshotNum < 0 || snapshotNum == currentIndex
				|| snapshotNum >= snapshots.length) {
			return;
		}
		final int newSnapshotIndex = snapshotNum;
		// The old index is kept before currentIndex is overwritten so the posted runnable can
		// clear its highlight.
		final int oldSnapshotIndex = currentIndex;
		currentIndex = snapshotNum;
		try {
			// If getBitmap throws, currentIndex has already changed and the highlight still moves,
			// while the previous image stays on screen.
			final Bitmap bmp = snapshots[currentIndex].getBitmap();
			screenshotView.post(new Runnable() {
				@Override
				public void run() {
					screenshotView.setImageBitmap(bmp);
					screenshotView.setScaleType(ImageView.ScaleType.MATRIX);
					// On the first display the fitted matrix becomes the reference; later displays
					// reset to baseMatrix, so zoom and pan from one snapshot do not carry over to
					// the next.
					if (!referenceReady) {
						boolean refOK = false;
						float[] values = new float[9];
						// Reads the image matrix once: on the UI thread it cannot change while
						// this runs, so a fitted scale of 1 with no offset is taken as it is.
						while (!refOK) {
							baseMatrix.set(screenshotView.getImageMatrix());
							baseMatrix.getValues(values);
							// values[0], [2] and [5] hold the x scale, x translation and y
							// translation.
							if (values[0] != 1 && (values[2] != 0
									|| values[5] != 0)) {
								break;
							}
							refOK = true;
						}
						// Whether the loop finished or broke out, the values just read become the
						// reference.
						referenceScale = values[0];
						baseOffsetX = values[2];
						baseOffsetY = values[5];
						referenceReady = true;

					} else {
						screenshotView.setImageMatrix(baseMatrix);
					}
				}
			});
		} catch (Exception e) {
			Logger2.error("Unable to load the screenshot!", e);
			e.printStackTrace();
		}
		Log.d(logTag, "oldSnapshotIndex = " + oldSnapshotIndex
				+ ". newSnapshotIndex = " + newSnapshotIndex + ".");
		// Clears the old thumbnail's background and paints the new one green.
		thumbnailStrip.post(new Runnable() {
			@Override
			public void run() {
				ImageView thumbnailView = (ImageView) thumbnailStrip
						.getChildAt(oldSnapshotIndex);
				thumbnailView.setBackgroundColor(0);
				thumbnailView = (ImageView) thumbnailStrip
						.getChildAt(newSnapshotIndex);
				thumbnailView.setBackgroundColor(highlightColor);
			}
		});
	}

	/**
	 * Loads the snapshot's fallback bitmap and posts a thumbnail ImageView onto the strip;
	 * clicking it calls showSnapshot with the index stored in its tag. For the current index it
	 * also loads the full bitmap into the main view. This is how the first image appears, since
	 * showSnapshot ignores the index that is already current.
	 */
	public synchronized void addThumbnail(final int index) {
		final BitmapSource snapshot = snapshots[index];
		final Context context = getApplicationContext();
		if (context == null) {
			Log.e(logTag, "getApplicationContext() returned null");
			return;
		}
		try {
			// If the thumbnail fails to load, the error is logged and neither the thumbnail nor
			// the main image is added.
			final Bitmap thumbnail = snapshot.getFallbackBitmap();
			thumbnailStrip.post(new Runnable() {
				@Override
				public void run() {
					ImageView v = new ImageView(context);
					v.setImageBitmap(thumbnail);
					v.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					v.setTag(new Integer(index));
					v.setPadding(thumbnailPadding, thumbnailPadding,
							thumbnailPadding, thumbnailPadding);
					if (index == currentIndex) {
						v.setBackgroundColor(highlightColor);
					} else {
						v.setBackgroundColor(0);
					}
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int snapshotNum = ((Integer) v.getTag())
									.intValue();
							Log.d(logTag, "User clicked on snapshot with index "
									+ String.valueOf(snapshotNum) + ".");
							showSnapshot(snapshotNum);
						}
					});
					thumbnailStrip.addView(v);
				}
			});

			if (index == currentIndex) {
				try {
					final Bitmap screenshot = snapshot.getBitmap();
					screenshotView.post(new Runnable() {
						@Override
						public void run() {
							screenshotView.setImageBitmap(screenshot);
						}
					});
				} catch (Exception e) {
					Logger2.error("Unable to load the screenshot!", e);
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			Logger2.error("Unable to load the thumbnail!", e);
			e.printStackTrace();
		}
	}

	/**
	 * The summary must be loaded before setupViews, which iterates over snapshots. If the lookup
	 * throws, the error is logged and onCreate continues.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.d(logTag, "ReviewMeetingActivity onCreate()");
		super.onCreate(savedInstanceState);

		UsageStats.markSessionStart();

		Bundle extras = getIntent().getExtras();
		assert extras != null;

		try {
			long summaryHandle = extras.getLong("SummaryHandle");
			summary = SummaryStore.getInstance().getSummary(summaryHandle);
			UsageStats.setRecordedOriginalTime(summaryHandle);
			snapshots = summary.getSnapshots();
			assert snapshots.length > 0;
		} catch (Exception e) {
			Logger2.error("Error creating a summary from handle", e);
			Log.e(logTag,
					"Error creating summary from handle: "
							+ extras.getLong("SummaryHandle"), e);
			assert false;
		}

		thumbnailPadding = DisplayUtils.dpToPx(0.02);
		stripHeight = DisplayUtils.dpToPx(0.618);
		// Thumbnail image height is the strip height minus padding on both sides, e.g. a 100 px
		// strip with 3 px padding gives 94.
		imageHeight = stripHeight - (2 * thumbnailPadding);

		// Android requires requestWindowFeature before setContentView, which setupViews calls.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		setupViews();

		// Reacts only to flings; every other callback returns false, so down, move and up events
		// reach onTouch's own switch.
		gestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				boolean ret = false;
				if (flingAllowed) {
					handleFling(e1, e2, velocityX, velocityY);
					ret = true;
				}

				return ret;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});

	}

	/**
	 * Root is vertical: the screenshot view has zero height and weight 5, so it fills what the
	 * fixed-height thumbnail strip leaves. Then one thumbnail is added per snapshot; an exception
	 * for one is logged and the loop goes on.
	 */
	private void setupViews() {
		rootLayout = new LinearLayout(getApplicationContext());
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		screenshotView = new ImageView(getApplicationContext());
		screenshotView.setFocusable(true);
		screenshotView.setOnTouchListener(this);
		screenshotView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 5));
		baseMatrix.set(screenshotView.getImageMatrix());
		rootLayout.addView(screenshotView);

		HorizontalScrollView thumbnailContainer = new HorizontalScrollView(
				getApplicationContext());
		thumbnailStrip = new LinearLayout(getApplicationContext());
		thumbnailStrip.setOrientation(LinearLayout.HORIZONTAL);
		thumbnailContainer.addView(thumbnailStrip);
		thumbnailContainer.setBackgroundResource(R.drawable.revuu_index_gradient);
		thumbnailContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, stripHeight));

		rootLayout.addView(thumbnailContainer);
		setContentView(rootLayout);

		for (int i = 0; i < snapshots.length; i++) {
			try {
				addThumbnail(i);

				UsageStats.recordAction(8);
			} catch (Exception e) {
				Log.e(logTag, e.getMessage());
			}
		}
	}

	/**
	 * A negative velocityX (leftward swipe) goes to the next snapshot; zero or positive goes to
	 * the previous one.
	 */
	private void handleFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		UsageStats.recordAction(3);
		if (velocityX < 0) {
			showNextSnapshot();
		} else {
			showPreviousSnapshot();
		}
	}

	private void showNextSnapshot() {
		Log.d(logTag, "nextSnapshot() -->");
		// The limit is the strip's child count, so only snapshots whose thumbnails have already
		// been added can be reached.
		if (currentIndex < thumbnailStrip.getChildCount() - 1) {
			screenshotView.setScaleType(ImageView.ScaleType.MATRIX);
			screenshotView.setImageMatrix(baseMatrix);
			showSnapshot(currentIndex + 1);
		}
	}

	private void showPreviousSnapshot() {
		Log.d(logTag, "previousSnapshot() -->");
		if (currentIndex > 0) {
			screenshotView.setScaleType(ImageView.ScaleType.MATRIX);
			screenshotView.setImageMatrix(baseMatrix);
			showSnapshot(currentIndex - 1);

		}
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Back sends the usage stats, waits 100 ms and ends the process with System.exit; any other
	 * key returns false without calling super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			UsageStats.sendStats("UI_Recorded");
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
			System.exit(0);
			handled = true;
			break;
		}

		return handled;
	}

	/**
	 * The first touch before any reference reads the reference matrix and base size. Each event
	 * then decides whether flings are allowed and offers the event to the GestureDetector first.
	 * Otherwise the switch pans or zooms a copy of the view's current matrix, and the copy is
	 * applied only if isWithinBounds accepts it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!referenceReady && !referenceComputed) {
			referenceComputed = true;
			boolean refOK = false;
			float[] values = new float[9];
			// Reads the image matrix once, as showSnapshot does
			while (!refOK) {
				baseMatrix.set(screenshotView.getImageMatrix());
				baseMatrix.getValues(values);
				if (values[0] != 1 && (values[2] != 0 || values[5] != 0)) {
					break;
				}
				refOK = true;
			}
			referenceScale = values[0];
			baseOffsetX = values[2];
			baseOffsetY = values[5];
			// Assumes the drawable is a BitmapDrawable, as setImageBitmap provides; e.g.
			// referenceScale 0.5 and a 1920x1080 bitmap give 960x540.
			baseHeight = referenceScale
					* ((BitmapDrawable) screenshotView.getDrawable())
							.getBitmap().getHeight();
			baseWidth = referenceScale
					* ((BitmapDrawable) screenshotView.getDrawable())
							.getBitmap().getWidth();
			Log.w(logTag, "Obtaining ref scale");
			onMatrixChanged(baseMatrix);
			referenceReady = true;
		}
		ImageView view = (ImageView) v;
		view.setScaleType(ImageView.ScaleType.MATRIX);
		boolean handled = false;

		Matrix canvas = new Matrix();
		canvas.set(view.getImageMatrix());

		// Gets the current scale
		float[] values = new float[9];
		canvas.getValues(values);
		// Once zoomed in past the fitted scale on either axis, a swipe pans instead of changing
		// snapshots.
		if (values[0] > referenceScale || values[4] > referenceScale)
			flingAllowed = false;
		else
			flingAllowed = true;

		if (gestureDetector.onTouchEvent(event)) {
			handled = true;
		} else {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				touchMode = 1;
				touchTracker.onPointerDown(event);

				handled = true;
				break;
			}
			// those for multiple touch-points
			case MotionEvent.ACTION_POINTER_DOWN: {
				touchMode = 2;
				touchTracker.onPointerDown(event);

				handled = true;
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
				touchMode = 0;

				handled = true;
				break;
			case MotionEvent.ACTION_UP:
				touchMode = 0;
				gestureDetector.onTouchEvent(event);

				handled = true;
				break;
			case MotionEvent.ACTION_MOVE: {
				touchTracker.onPointerMove(event);
				// Panning happens only when zoomed in; at the fitted scale a single-finger move
				// changes nothing.
				if (touchMode == 1 && !flingAllowed) {
					UsageStats.recordAction(2);
					final float distX = touchTracker.getDeltaX();
					final float distY = touchTracker.getDeltaY();

					canvas.postTranslate(distX, distY);

				} else if (touchMode == 2) {
					UsageStats.recordAction(1);
					// Can't use fling at all while zooming.
					flingAllowed = false;

					float s = (touchTracker.getScale() > 1) ? (1 + (1 - touchTracker
							.getScale()) * pinchZoomX)
							: (1 + (1 - touchTracker.getScale()) * pinchZoomX);
					// Zoom pivots around the midpoint between the two fingers.
					float centX = touchTracker.getFocusX();
					float centY = touchTracker.getFocusY();

					canvas.postScale(s, s, centX, centY);

					// Gets the new scale
					canvas.getValues(values);
					// Zooming out below the fitted scale snaps back to the reference matrix.
					if (values[0] < referenceScale
							|| values[4] < referenceScale) {
						canvas.set(baseMatrix);
					}

				}

				// Resets the start positions to this event, so the next move's delta and scale are
				// relative to it.
				touchTracker.onPointerDown(event);

				onMatrixChanged(canvas);

				// A rejected matrix is dropped, and the view keeps its previous matrix.
				if (isWithinBounds(canvas))
					view.setImageMatrix(canvas);

				handled = true;

				break;
			}
			default:
				break;
			}
		}
		return handled;
	}

	/**
	 * Rejects a scale outside 0.05 to 10 on either axis. When the average scale s exceeds
	 * referenceScale, each translation must lie within s*(offset - bound - size) to s*(offset +
	 * bound + size); e.g. s 2, offset 0, bound 800 and width 960 allow x from -3520 to 3520. At or
	 * below referenceScale, any translation is accepted.
	 */
	private boolean isWithinBounds(Matrix canvasToTest) {
		boolean withinBounds = false;

		float[] values = new float[9];
		canvasToTest.getValues(values);
		float s = (values[Matrix.MSCALE_X] + values[Matrix.MSCALE_Y]) / 2f;

		// Is the user trying to zoom in beyond maxZoomable?
		if (values[Matrix.MSCALE_X] > maxZoom
				|| values[Matrix.MSCALE_Y] > maxZoom) {

			Log.w(logTag, "Was beyond maxZoomable: " + maxZoom);
			withinBounds = false;
		}

		// Is the user trying to zoom out beyond minZoomable?
		else if (values[Matrix.MSCALE_X] < minZoom
				|| values[Matrix.MSCALE_Y] < minZoom) {

			Log.w(logTag, "Was beyond minZoomable: " + minZoom);
			withinBounds = false;
		} else {

			// At this point, we've ensured that the user is within the
			// zoomable bond. However, we still need to verify that the
			// user's canvas is within the region
			if (s > referenceScale) {
				if ((values[Matrix.MTRANS_X] > s
						* (baseOffsetX + boundsX + baseWidth))
						|| (values[Matrix.MTRANS_X] < s
								* (baseOffsetX - boundsX - baseWidth))) {
					Log.w(logTag, "Was beyond Hbounds at: " + (boundsX * s)
							+ "\nBase offset of: " + baseOffsetX);
					return withinBounds;
				} else if ((values[Matrix.MTRANS_Y] > s
						* (baseOffsetY + boundsY + baseHeight))
						|| (values[Matrix.MTRANS_Y] < s
								* (baseOffsetY - boundsY - baseHeight))) {
					Log.w(logTag, "Was beyond Vbounds at: " + (boundsX * s)
							+ "\nBase offset of: " + baseOffsetX);
					return withinBounds;
				}
			}

			withinBounds = true;
		}
		return withinBounds;
	}

	private void onMatrixChanged(Matrix m) {

	}
}
