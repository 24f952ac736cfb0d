/*
 * Fragment that shows the shared screen in a TensileImageView above a row holding a thumbnail
 * strip and a live button. When any of its parts is missing, onCreate builds a SnapshotHistory
 * given this fragment, the process-wide static TileRenderer from ScreenSummarizer.create, and a
 * TiledImageAssembler over that renderer, then builds the layout that onCreateView returns. The
 * renderer reports tiles to the SnapshotHistory. addSnapshot, showSelection and clearSelection
 * keep the thumbnails and the green highlight in step, with selectedIndex -1 meaning live. Between
 * onStart and onStop the assembler observes ScreenSharingModel and calls back onTilesUpdated,
 * onMessage and onRemoteSizeChanged, and single taps are forwarded to registered
 * SnapshotListeners.
 */
package com.seltaren.android.presentation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.citrix.saas.revuu.R;

import roboguice.fragment.RoboFragment;
import roboguice.inject.ContextSingleton;

import unnamed.AppContext;
import unnamed.Logger2;
import unnamed.FileUtils;
import unnamed.DisplayUtils;
import unnamed.ListenerCollection;
import unnamed.MeetingModelImpl;
import unnamed.ScreenSharingModel;
import unnamed.ScreenSummarizer;
import unnamed.MeetingModel;
import unnamed.SnapshotHistory;
import unnamed.TileRenderer;
import unnamed.TiledImageAssembler;
import unnamed.UsageStats;

/**
 * A fragment that shows the screen sharing view
 */
@ContextSingleton
public class ScreenSharingFragment extends RoboFragment implements
		View.OnTouchListener, TensileImageView.SingleTapListener,
		TiledImageAssembler.Listener {
	private final static String TAG = ScreenSharingFragment.class.getName();

	/**
	 * Static, so one renderer serves every instance; the flag is set only after create succeeds,
	 * so a failed create is retried on the next onCreate.
	 */
	private static TileRenderer summarizer;
	private static boolean summarizerInitialized = false;
	@SuppressWarnings("unused")
	private static long sessionHandle = 0;

	/**
	 * The index of the currently highlighted snapshot, or -1 when live
	 */
	private int selectedIndex = -1;

	/**
	 * The padding to put around the rewinderIndex icons so that they look
	 * visually separate from each other
	 */
	private int thumbnailPadding = 0;
	/**
	 * Height of the thumbnail row and side of the live button; thumbnail bitmaps are scaled to
	 * this size minus padding on both sides.
	 */
	private int thumbnailSize = 0;

	private static int snapshotCount = 0;

	/**
	 * The view that shows the shared screen
	 */
	private TensileImageView screenView;

	/**
	 * The layout that holds all of the components of the screen view
	 */
	private LinearLayout rootLayout, thumbnailStrip;
	/**
	 * Shows the "live on" image while live and the "live off" image while a snapshot is selected.
	 */
	private ImageView liveButton;
	private static final int selectedColor = Color.rgb(0, 204, 102);

	private SnapshotHistory indexController;
	private TiledImageAssembler snapshotController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The same rootLayout, built in onCreate, is returned on every call; it is detached from
		// any previous parent first, because a view with a parent cannot be added again.
		if (rootLayout.getParent() != null) {
			((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
		}

		return rootLayout;
	}

	/**
	 * Filter handed to ScreenSummarizer.create; e.g. size 100 and padding 3 give 94 px thumbnails.
	 */
	class ThumbnailRenderer implements TileRenderer.BitmapFilter {
		@Override
		public Bitmap apply(Bitmap screenshot) {
			return FileUtils.createThumbnail(screenshot, thumbnailSize
					- (2 * thumbnailPadding));
		}
	}

	/**
	 * Add a snapshot.
	 * 
	 * @param index
	 *            The index of the snapshot in the backend collection.
	 * @param bitmap
	 *            The image belonging to this snapshot
	 */
	public void addSnapshot(final int index, final Bitmap bitmap) {
		// The view is built inside a runnable posted to the strip, so thumbnails appear in posting
		// order and child i carries tag i. The call is dropped if the strip does not exist yet,
		// and the runnable is dropped if the fragment has no activity when it runs.
		Log.d("Summarizer", "ScreenSharingFragment.onNewSnapshot(index=" + index
				+ ", birmap=" + bitmap + ")-->");

		if (thumbnailStrip == null) {
			Log.e("Summarizer",
					"ScreenSharingFragment.onNewSnapshot "
							+ "-- Could not add snapshot to a null rewinderIndex view");
			return;
		}

		UsageStats.recordAction(8);
		thumbnailStrip.post(new Runnable() {
			@Override
			public void run() {
				final Activity activity = ScreenSharingFragment.this
						.getActivity();
				if (activity == null) {
					Log.e("Summarizer",
							"ScreenSharingFragment.onNewSnapshot -- getActivity() returned null");
					return;
				}
				ImageView v = new ImageView(activity.getApplicationContext());
				v.setImageBitmap(bitmap);

				v.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				v.setTag(index); // Pass the index. It comes in handy for
									// several purposes.
				v.setPadding(thumbnailPadding, thumbnailPadding,
						thumbnailPadding, thumbnailPadding);
				v.setBackgroundColor(0);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Integer indexObj = (Integer) v.getTag();
						int indexInt = indexObj.intValue();
						Log.d("Summarizer",
								"ScreenSharingFragment -- User clicked on snapshot with index "
										+ String.valueOf(indexInt) + ".");
						selectSnapshot(indexInt);
					}
				});

				thumbnailStrip.addView(v);
				Log.d(TAG, "Added thumbnail view for index " + index);
			}
		});

	}

	/**
	 * Does nothing when already live; otherwise removes the highlight and restores the "live on"
	 * image.
	 */
	public void clearSelection() {
		if (selectedIndex != -1) {
			ImageView iv = (ImageView) thumbnailStrip.getChildAt(selectedIndex);
			if (iv != null) {
				iv.setBackgroundColor(0);
			}
			selectedIndex = -1;
			liveButton.setImageResource(R.drawable.revuu_liveon);
			rootLayout.postInvalidate();
		}
	}

	/**
	 * Moves the highlight to snapshotIndex and switches the button to "live off" only when leaving
	 * live. A missing thumbnail view is logged, but selectedIndex is still updated.
	 */
	public void showSelection(int snapshotIndex) {
		ImageView iv;
		if (selectedIndex > -1) {
			iv = (ImageView) thumbnailStrip.getChildAt(selectedIndex);

			if (iv != null) {
				iv.setBackgroundColor(0);
			} else {
				Log.e(TAG, "onShowingSnapshot "
						+ "-- No index view at _currentSnapshotIndex"
						+ selectedIndex);
			}
		} else if (selectedIndex == -1) {
			liveButton.setImageResource(R.drawable.revuu_liveoff);
		}

		iv = (ImageView) thumbnailStrip.getChildAt(snapshotIndex);
		if (iv != null) {
			iv.setBackgroundColor(selectedColor);
		} else {
			Log.e(TAG, "onShowingSnapshot "
					+ "-- No index view at requested snapshotIndex"
					+ snapshotIndex);
		}

		selectedIndex = snapshotIndex;
		rootLayout.postInvalidate();
	}

	/**
	 * Only asks the SnapshotHistory to show the snapshot.
	 */
	private void selectSnapshot(int index) {
		indexController.showSnapshot(index);
		rootLayout.postInvalidate();
	}

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		Log.d("Summarizer", "ScreenSharingFragment.onCreate()");
		thumbnailPadding = DisplayUtils.dpToPx(0.02);
		thumbnailSize = DisplayUtils.dpToPx(0.618);

		// Parts survive on the instance, so a second onCreate of the same fragment skips
		// rebuilding them.
		if (snapshotController == null || screenView == null
				|| summarizer == null || indexController == null) {

			WindowManager.LayoutParams lp = getActivity().getWindow()
					.getAttributes();
			// Sets the window to 32-bit RGBA pixels.
			lp.format = PixelFormat.RGBA_8888;
			getActivity().getWindow().setAttributes(lp);

			indexController = new SnapshotHistory(this, thumbnailSize
					- (2 * thumbnailPadding));

			ThumbnailRenderer thumbnailer = new ThumbnailRenderer();
			MeetingModel meeting = MeetingModelImpl.getInstance();
			String baseName = meeting.getMeetingInfo().getSubject();

			try {
				if (!summarizerInitialized) {
					summarizer = ScreenSummarizer.create(baseName, thumbnailer);
					summarizerInitialized = true;
					UsageStats.markSessionStart();
				}
				summarizer.setTileListener(indexController);
			} catch (Exception e) {
				Logger2.error("Exception creating summarizer", e);
				e.printStackTrace();
			}


			// Built even if create threw, in which case summarizer may still be null.
			snapshotController = new  TiledImageAssembler(summarizer);
			snapshotController.setListener(this);

			buildLayout();
		}
		// Both paired with onDestroy, which unbinds them.
		if (summarizer != null) {
			summarizer.setTileListener(indexController);
		}
		screenView.addListener(this);
	}

	private void buildLayout() {
		rootLayout = new LinearLayout(getActivity().getApplicationContext());
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		screenView = new TensileImageView(getActivity(),
				snapshotController.getBitmapHolder(), indexController);
		screenView.setFocusable(true);
		screenView.setOnTouchListener(this);
		screenView.scheduleFitScreen();
		screenView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 0, 5));
		rootLayout.addView(screenView);

		HorizontalScrollView thumbnailContainer = new HorizontalScrollView(
				getActivity().getApplicationContext());
		thumbnailStrip = new LinearLayout(getActivity().getApplicationContext());
		thumbnailStrip.setOrientation(LinearLayout.HORIZONTAL);
		thumbnailContainer.addView(thumbnailStrip);
		thumbnailContainer.setBackgroundResource(R.drawable.revuu_index_gradient);
		
		RelativeLayout.LayoutParams thumbnailParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
		thumbnailParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Keeps the strip to the left of the live button, whose id is set to 1234 below.
		thumbnailParams.addRule(RelativeLayout.LEFT_OF, 1234 /* liveButton id */);

		thumbnailContainer.setLayoutParams(thumbnailParams);

		// Live Button
		liveButton = new ImageView(getActivity().getApplicationContext());
		liveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				indexController.goToLive();
			}
		});

		liveButton.setImageResource(R.drawable.revuu_liveon);
		RelativeLayout.LayoutParams liveParams = new RelativeLayout.LayoutParams(
				thumbnailSize, thumbnailSize);
		liveParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		liveButton.setLayoutParams(liveParams);
		liveButton.setId(1234);

		// Fixed-height row with the strip on the left and the square live button on the right.
		RelativeLayout testHor = new RelativeLayout(getActivity()
				.getApplicationContext());
		testHor.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, thumbnailSize));

		testHor.addView(thumbnailContainer);
		testHor.addView(liveButton);

		rootLayout.addView(testHor);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		screenView.removeListener(this);
		if (summarizer != null) {
			summarizer.setTileListener(null);
		}
		Log.d("Summarizer", "ScreenSharingFragment.onDestroy()");
	}

	@Override
	public void onStart() {
		super.onStart();
		ScreenSharingModel.getInstance().addObserver(snapshotController);
	}

	@Override
	public void onStop() {
		super.onStop();
		ScreenSharingModel.getInstance().removeObserver(snapshotController);
	}

	/**
	 * Hands the touch to the activity's onTouchEvent and returns its result.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return getActivity().onTouchEvent(event);
	}

	@Override
	public void onSingleTap() {
		// Null entries in the collection are skipped.
		synchronized (listeners) {
			for (SnapshotListener listener : listeners) {
				if (listener != null) {
					listener.onSnapshotChanged();
				}
			}
		}
	}

	public interface SnapshotListener {
		public void onSnapshotChanged();
	}

	private final ListenerCollection<SnapshotListener> listeners = new ListenerCollection<SnapshotListener>();

	public void addListener(SnapshotListener listener) {
		listeners.add(listener);
	}

	public void removeListener(SnapshotListener listener) {
		listeners.remove(listener);
	}

	/**
	 * postInvalidate lets this redraw be requested from a thread other than the UI thread.
	 */
	@Override
	public void onTilesUpdated() {
		screenView.postInvalidate();
	}

	@Override
	public void onMessage(int msg, int length) {
		Context context = AppContext.getInstance().getContext();
		// makeText's int overload reads msg as a string resource id and length as the toast
		// duration.
		Toast toast = Toast.makeText(context, msg, length);
		toast.show();
	}

	@Override
	public void onRemoteSizeChanged(int oldWidth, int oldHeight, int newWidth,
			int newHeight, int scaledWidth, int scaledHeight) {
		// Refits the image to the view whenever the remote screen size changes.
		screenView.scheduleFitScreen();
	}

}
