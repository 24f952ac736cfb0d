/*
 * Holds one process-wide current FragmentActivity and tells registered listeners whenever it is
 * replaced. getInstance lazily creates the single instance under the class lock. setActivity
 * stores the new activity first and then notifies, so listeners that call getActivity see the new
 * value. getActivity logs an error on a missing activity but still returns null.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;

public class ActivityProvider
{
	private static ActivityProvider instance;
    
	private static FragmentActivity activity;
	private ListenerCollection<ActivityListener> listeners = new ListenerCollection<ActivityListener>();
	
	private ActivityProvider()
	{
	}
	
    public static synchronized ActivityProvider getInstance()
    {
		if (ActivityProvider.instance == null)
		{
			ActivityProvider.instance = new ActivityProvider();
		}
		
		return ActivityProvider.instance;
    }
    
    public void setActivity(FragmentActivity currentActivity)
    {
    	activity = currentActivity;
    	notifyListeners();
    }
    
    public void notifyListeners()
    {
    	// Listeners run synchronously while this lock is held, so adding a listener from another
    	// thread waits until notification ends; null entries are skipped.
    	synchronized (this.listeners)
    	{
    		for (ActivityListener listener : this.listeners)
    		{
        		 if (null != listener)
        		 {
        			 listener.onActivityChanged();
        		 }
    		}
		}
    }
    
    public FragmentActivity getActivity()
    {
		if (null == activity)
		{
			Logger.error("G2MActivityProvider get() returned null");
		}

		return activity;
    }
    
    public void addListener(ActivityListener listener)
    {
    	this.listeners.add(listener);
    }

    public interface ActivityListener
    {
    	void onActivityChanged();
    }
}
