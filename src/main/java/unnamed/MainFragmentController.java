/*
 * Picks which of three injected fragments (login, meetings list, scheduling) is the main screen
 * and tells one navigation listener when that changes. The constructor registers with the static
 * session service, so login, logout and meeting events drive showScreen. Meeting edits go to the
 * scheduling screen, and ending it returns to the list or login page depending on login state. The
 * listener is always called on the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.seltaren.android.presentation.presession.LoginFragment;
import com.seltaren.android.presentation.presession.MyMeetingsFragment;
import com.seltaren.android.presentation.presession.ScheduleMeetingFragment;
import com.google.inject.Inject;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class MainFragmentController implements MeetingNavigator, MeetingSession.AuthListener, MeetingSession.MeetingsListener
{
	@Inject private static MeetingSession sessionService;
	
	@Inject private LoginFragment loginFragment;
	@Inject private MyMeetingsFragment myMeetingsFragment;
	@Inject private ScheduleMeetingFragment scheduleFragment;
	
	@Inject private Context context;
	private Fragment currentFragment;
	private NavigationListener listener;
	
	enum Screen
	{
		LOGIN,
		MYMEETINGS,
		SCHEDULE
	}
	
    public MainFragmentController()
    {
        // Runs in the constructor, so the static sessionService must already be injected when the
        // controller is created.
        sessionService.addAuthListener(this);
        sessionService.addMeetingListener(this);
    }
	
	public Fragment getCurrentFragment()
	{
		// Before any event has chosen a screen, the fragment follows the current login state and
		// the choice is kept.
		if (null == this.currentFragment)
		{
			if (getScreen() == Screen.LOGIN)
			{
				this.currentFragment = loginFragment;
			}
			else
			{
				this.currentFragment = myMeetingsFragment;	
			}
		}
		
		return this.currentFragment;
	}
	
	public synchronized void setListener(NavigationListener listener)
	{
		this.listener = listener;
	}
	
	public synchronized void clearListener()
	{
		this.listener = null;
	}

	@Override
	public void onLoggedIn()
	{
		showScreen(Screen.MYMEETINGS);
	}

	@Override
	public void onLoggedOut()
	{
		showScreen(Screen.LOGIN);
	}

	@Override
	public void onMeetingsChanged()
	{
    	// Clears any item passed earlier so the scheduling screen does not show a stale meeting.
    	this.scheduleFragment.setMeetingItem(null);
    	showScreen(Screen.SCHEDULE);
	}

	@Override
	public void onMeetingItemChanged(MeetingListItem myMeetingsItem)
	{
		this.scheduleFragment.setMeetingItem(myMeetingsItem);
		showScreen(Screen.SCHEDULE);
	}

	@Override
	public void onMeetingsEnded()
	{
		// Leaving the scheduling screen goes back to the list when logged in and to login
		// otherwise.
		showScreen(getScreen());
	}
	
	private Screen getScreen()
	{
		return sessionService.isLoggedIn() ? Screen.MYMEETINGS : Screen.LOGIN;
	}
	
	private void showScreen(Screen screen)
	{
		switch (screen)
		{
    		case LOGIN:
    			this.currentFragment = this.loginFragment;
    			break;

    		case MYMEETINGS:
    			this.currentFragment = this.myMeetingsFragment;
    			break;

    		case SCHEDULE:
    			this.currentFragment = this.scheduleFragment;
    			break;
    			
    		default:
    			break;
		}
		
		notifyListener();
	}

	/**
	 * The context must be an Activity. The runnable rereads the listener under the same lock, so a
	 * listener cleared between posting and running is not called.
	 */
	private synchronized void notifyListener()
	{
		if (null != this.listener)
		{
			((Activity)this.context).runOnUiThread(new Runnable() 
			{
		        @Override
				public void run()
		        {
		        	NavigationListener current;
		        	synchronized (MainFragmentController.this)
		        	{
		        		current = MainFragmentController.this.listener;
		        	}
		        	if (null != current)
		        	{
		        		current.onScreenChanged();
		        	}
		        }
			});
		}
	}
}
