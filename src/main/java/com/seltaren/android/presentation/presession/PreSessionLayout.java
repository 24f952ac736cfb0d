package com.seltaren.android.presentation.presession;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.revuu.G2MApplication;

import unnamed.AppContext;
import unnamed.CloudConfig;
import unnamed.ListenerCollection;
import unnamed.SlideAnimation;

/**
 *  Displays an UI element for pre-session mode 
 */
public class PreSessionLayout extends LinearLayout
{
  public interface ScreenFilledListener
  {
    /**
     * Informs that the layout has grown back to fill its parent's height.
     */
    public void onHeightFilled();
  }
 
  /**
   * This is static, so it is shared by every instance for the life of the process.
   */
  private static boolean introPending = true;
  /**
   * Used to keep a reference to the inner layout when it is needed
   * during the animation complete callback.
   */
  private LinearLayout innerLayout = null;
  
  private ListenerCollection<ScreenFilledListener> listeners = new ListenerCollection<ScreenFilledListener>();
  
  public PreSessionLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    // LinearLayout skips its own drawing by default; this turns it back on.
    setWillNotDraw(false);
  }
  
  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b)
  {
    super.onLayout(changed, l, t, r, b);
    int startupView;
    // The login layout is the startup view only when the initial view is nonzero and no user is
    // logged in.
    if ( CloudConfig.getInitialView() != CloudConfig.INITIAL_VIEW_NORMAL && !AppContext.getInstance().isLoggedIn() ) {
      startupView = R.id.LoginLayout;
    } else {
      startupView = R.id.JoinMeetingLayout;
    }
    // onLayout runs on every layout pass. The flag is set after animating so the intro starts at
    // most once, and only on the startup layout, never for URL joins.
    if (G2MApplication.joinType != G2MApplication.JoinType.ViaURL && !introPending && getId() == startupView ) {
      // Calculate offset for the intro animation and start animating
      animateIntro(1000, 1000);
      introPending = true;
    }  
  }
  
  /**
   * Notifies the listeners when the layout grows and its height again
   * matches the height of its parent.
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) 
  {
    super.onSizeChanged(w, h, oldw, oldh);

    // The first size assignment grows from zero but is not growing back, so it is not reported.
    if (oldh == 0) {
      return;
    }

    // Listeners fire only when the height grows and exactly equals the parent's height. The parent
    // must be a View.
    if (h > oldh && h == ((View)getParent()).getHeight())
    {
      // Iteration holds the collection's lock, and null entries are skipped.
      synchronized (listeners) {
        for (ScreenFilledListener curListener : listeners) {
          if (curListener != null)
            curListener.onHeightFilled();
        }
      }
    }
  }

  private void animateIntro(int millis, int startOffset)
  {
    ImageView logo = (ImageView) findViewById(R.id.DaisyLogo);
    innerLayout = (LinearLayout) findViewById(R.id.InnerLayout);
    
     // Grab screen dimensions
    DisplayMetrics dm = new DisplayMetrics();
    G2MApplication.launcherActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    int screenHeightPx = dm.heightPixels;

    // Grab height of status bar
    Rect rectangle= new Rect();
    Window window = G2MApplication.launcherActivity.getWindow();
    window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
    int statusBarPx = rectangle.top;
    
    // This is 45 dp in pixels; at density 2.0 it is 90 px.
    float actionBarPx = 45 * G2MApplication.launcherActivity.getResources().getDisplayMetrics().density;

    LayoutParams logoLayoutParams = (LayoutParams) logo.getLayoutParams();
    int logoMarginPx = logoLayoutParams.topMargin;
    int logoPx = logo.getHeight();
    // Vertical offset at which the animation starts
    int distanceToCenterPx =  (int)(((screenHeightPx-logoPx)/2.0) - statusBarPx - actionBarPx - logoMarginPx);

    // Hide inner layout
    innerLayout.setVisibility(GONE);
    // Make sure layout is visible
    setVisibility(VISIBLE);
    // Only Y moves, from the offset back to the layout position.
    TranslateAnimation anim = new TranslateAnimation(
      TranslateAnimation.ABSOLUTE, 0f,
      TranslateAnimation.ABSOLUTE, 0f,
      TranslateAnimation.ABSOLUTE, distanceToCenterPx,
      TranslateAnimation.ABSOLUTE, 0f);
    anim.setDuration(millis);
    anim.setStartOffset(startOffset);
    startAnimation(anim);
  }
  
  public synchronized void slideUp()
  {
    ((ScrollView) getParent()).smoothScrollTo(0, 0);
    // Any running or filled-after slide is cleared so the new one starts from the layout position.
    clearAnimation();
    
    if (getId() == R.id.JoinMeetingLayout) {
      // Hide the scrolling list of reminders
      findViewById(R.id.UpcomingMeetings).setVisibility(View.GONE);
    }
    SlideAnimation animation = new SlideAnimation(this, SlideAnimation.Direction.UP, 750);
    // Fill-after keeps the layout at the slid position once the animation ends.
    animation.setFillAfter(true);
    startAnimation(animation);
    // Hide the footer
    findViewById(R.id.PreSessionFooter).setVisibility(View.GONE);
  }
  
  public synchronized void slideDown()
  {
    ((ScrollView) getParent()).smoothScrollTo(0, 0);
    clearAnimation();
    requestFocus();
    SlideAnimation animation = new SlideAnimation(this, SlideAnimation.Direction.DOWN, 750);
    animation.setFillAfter(true);
    startAnimation(animation);
    
    if (getId() == R.id.JoinMeetingLayout) {
      // Show the scrolling list of reminders
      findViewById(R.id.UpcomingMeetings).setVisibility(View.VISIBLE);
    }
    // Show the footer
    findViewById(R.id.PreSessionFooter).setVisibility(View.VISIBLE);
  }
  
  /**
   * When an animation ends, fades in the inner layout if it is still hidden.
   */
  @Override
  protected void onAnimationEnd()
  {
    super.onAnimationEnd();
    // innerLayout is set only by animateIntro(). The GONE check confines the fade to the end of
    // the intro and skips later animations.
    if (innerLayout != null && innerLayout.getVisibility() == GONE)
    {
      // Shown again, and the fade below brings it in from alpha 0 (an INVISIBLE view would not
      // draw the fade).
      innerLayout.setVisibility(View.VISIBLE);

      // Animate fade in of inner layout
      AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
      // The 500 ms fade is held at full opacity afterwards.
      animation.setDuration(500);
      animation.setFillAfter(true);
      innerLayout.startAnimation(animation);
    }
  }

  public void addListener(ScreenFilledListener listener)
  {
    listeners.add(listener);
  }

  public void removeListener(ScreenFilledListener listener)
  {
    listeners.remove(listener);
  }
}
