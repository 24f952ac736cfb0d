package com.seltaren.android.presentation.presession;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.citrix.saas.revuu.R;

import unnamed.CloudConfig;
import unnamed.Logger2;
import unnamed.ListenerCollection;

/**
 * A help bubble that notifies its listeners when it is closed or its text is clicked.
 */
public class HelpBubbleFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Static, so one collection is shared by every instance and registrations outlive any single
	 * fragment. Callers must pair addListener with removeListener.
	 */
	private static ListenerCollection<Listener> listeners = new ListenerCollection<Listener>();

	public interface Listener
	{
		void onCloseBubble();
		void onHelpTextClick();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		/*
		 * This fragment is a little wrapper that routes clicks on the
		 * bubble to its listeners.
		 */
		View view = inflater.inflate(R.layout.helpbubble, container, false);
		
		LinearLayout helpBubble = (LinearLayout)view.findViewById(R.id.HelpBubbleLayout);
		helpBubble.setOnClickListener(this);
		
		ImageView closeBubble = (ImageView)view.findViewById(R.id.CloseBubble);
		closeBubble.setOnClickListener(this);
		
		TextView helpBubbleText = (TextView)view.findViewById(R.id.HelpBubbleText);
		helpBubbleText.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.CloseBubble:
				// Send out a message to the listener
				for (Listener listener : listeners)
				{
					// Null entries are skipped rather than aborting the loop.
					if(listener != null)
						listener.onCloseBubble();
				}
				// The bubble is marked seen only after all listeners have been notified. Both
				// close and text click mark it.
				CloudConfig.setOrganizerHelpBubbleSeen();
				break;
			case R.id.HelpBubbleLayout:
			case R.id.HelpBubbleText:
				for (Listener listener : listeners)
				{
					if(listener != null)
						listener.onHelpTextClick();
				}
				CloudConfig.setOrganizerHelpBubbleSeen();
				break;
			default:
				// Any other view id notifies no listener and only logs.
				Logger2.error("Default case for onClick() reached, this should not happen.", new Exception());
		}
	}
	
	/**
	 * Add a help bubble listener
	 * @param listener
	 */
	public static void addListener(Listener listener)
	{
		listeners.add(listener);
	}
	
	/**
	 * Remove a help bubble listener
	 * @param listener
	 */
	public static void removeListener(Listener listener)
	{
		listeners.remove(listener);
	}
}
