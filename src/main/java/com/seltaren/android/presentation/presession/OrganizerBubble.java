package com.seltaren.android.presentation.presession;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.google.inject.Inject;

import roboguice.RoboGuice;

import unnamed.AppContext;
import unnamed.CloudConfig;
import unnamed.Logger2;
import unnamed.MainFragmentController;
import unnamed.MeetingNavigator;

/**
 * Composite View object for the "bubble", which shows either the help
 * bubble or the current fragment.
 */
public class OrganizerBubble extends LinearLayout implements
		View.OnTouchListener, HelpBubbleFragment.Listener,
		MeetingNavigator.NavigationListener {
	@Inject private HelpBubbleFragment helpFragment;
	@Inject private FragmentManager fragmentManager;
	@Inject private MainFragmentController fragmentProvider;
	private Fragment currentFragment;
	private AlphaAnimation hideAnimation;
	private AlphaAnimation showAnimation;

	public OrganizerBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Members must be injected before anything else, because setFragment() below already uses
		// helpFragment, fragmentManager and fragmentProvider.
		RoboGuice.getInjector(context).injectMembers(this);
		setOnTouchListener(this);
		// Both 300 ms fades are created once and reused by every hide and show.
		hideAnimation = new AlphaAnimation(1, 0);
		hideAnimation.setDuration(300);
		showAnimation = new AlphaAnimation(0, 1);
		showAnimation.setDuration(300);
		if (!CloudConfig.isOrganizerHelpBubbleSeen()) {
			// Until the help bubble has been seen, display the help bubble fragment.
			setFragment(helpFragment);
		} else {
			setFragment(fragmentProvider.getCurrentFragment());
			// Start off with the bubble hidden when the initial view is 0.
			if ( CloudConfig.getInitialView() == CloudConfig.INITIAL_VIEW_NORMAL ) {
				// The bubble starts GONE, so the first toggle() goes through show() and fades in.
				setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Hide the bubble with a fade-out.
	 */
	public void hide() {
		// Only a VISIBLE bubble is faded out; INVISIBLE or GONE is left as is. The animation
		// starts before the visibility change so the fade still plays.
		if (getVisibility() == View.VISIBLE) {
			startAnimation(hideAnimation);
			setVisibility(View.GONE);
		}
	}

	/**
	 * Show the bubble.
	 */
	private void show() {
		if (getVisibility() != View.VISIBLE) {
			startAnimation(showAnimation);
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Toggle the bubble's visibility.  Switch from Help text back to
	 * the plain bubble view.
	 */
	public void toggle() {
		// From the help fragment, toggle always ends with the plain bubble visible, whatever the
		// previous visibility.
		if (currentFragment != null && currentFragment instanceof HelpBubbleFragment) {
			setFragment(fragmentProvider.getCurrentFragment());
			show();
		} else if (isPlainBubbleVisible()) {
			hide();
		} else {
			show();
		}
	}

	/**
	 * True if the Bubble is being displayed in its simple form, without
	 * the Help text.
	 * @return true if the plain bubble is visible.
	 */
	public boolean isPlainBubbleVisible() {
		return !(currentFragment instanceof HelpBubbleFragment) && getVisibility() == View.VISIBLE;
	}

	/**
	 * Returning true keeps touches from reaching views behind the bubble.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consume all touches on the bubble.
		return true;
	}

	@Override
	public void onCloseBubble() {
		// Unlike hide(), this fades out even if the bubble is already hidden.
		startAnimation(hideAnimation);
		setVisibility(View.GONE);
	}

	@Override
	public void onHelpTextClick() {
		// Swaps the content only and leaves visibility unchanged.
		setFragment( fragmentProvider.getCurrentFragment());
	}

	@Override
	public void onScreenChanged() {
		setFragment( fragmentProvider.getCurrentFragment());
	}

	/**
	 * Shows the given fragment inside this view.
	 */
	private void setFragment(Fragment fragment) {
		// If injection failed, the stack trace is logged and the current fragment stays as it was.
		if (fragmentManager == null) {
			Logger2.error("OrganizerBubble.setFragment() unexpected.  FragmentManager not injected", new Exception());
			return;
		}
		// currentFragment is updated before the isAdded check, so toggle() and
		// isPlainBubbleVisible() reflect the request even when no transaction is made. The
		// fragment must not be null.
		currentFragment = fragment;
		if (currentFragment.isAdded()) {
			Logger2.debug("OrganizerBubble.setFragment() " + currentFragment.getClass().getSimpleName() + " is already added");
			return;
		};

		// Replace whatever fragment this view currently holds.
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// This view's own id is the container, so the bubble needs an id known to the fragment
		// manager's host.
		fragmentTransaction.replace(getId(), currentFragment);
		// Allows the swap after state has been saved, at the cost of losing it on restore.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Insure the measured bubble height never exceeds 3/4 of the vertical space.
		DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager windowManager = (WindowManager)AppContext.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
	    windowManager.getDefaultDisplay().getMetrics(metrics);
	    int screenHeightInPixel = metrics.heightPixels;
		// Example: a 1920 px tall display gives a cap of 1440 px.
		int MAX_HEIGHT = screenHeightInPixel*3/4;
		// Compute the height spec, by bounding the incoming height to the
		// capped height we've calculated above.
		int WRAP_CONTENT  = View.MeasureSpec.getMode(heightMeasureSpec);
		int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		int adjustedHeight = Math.min(measuredHeight,MAX_HEIGHT);
		// The incoming mode is passed through. Under UNSPECIFIED the size is ignored, so the cap
		// only applies to EXACTLY and AT_MOST.
		int adjustedHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(adjustedHeight, WRAP_CONTENT);
		super.onMeasure(widthMeasureSpec, adjustedHeightMeasureSpec);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Logger2.debug("OrganizerBubble.onAttachedToWindow() called");
		// Listeners are registered only while attached and removed on detach, so callbacks never
		// reach a detached bubble.
		HelpBubbleFragment.addListener(this);
		fragmentProvider.setListener(this);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Logger2.debug("OrganizerBubble.onDetachedFromWindow() called");
		HelpBubbleFragment.removeListener(this);
		fragmentProvider.clearListener();
	}
}
