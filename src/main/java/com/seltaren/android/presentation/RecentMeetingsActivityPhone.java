/*
 * Hosts RecentMeetingsFragment on phones and returns the chosen meeting to the caller. The
 * activity listens to MeetingDatabase from onCreate until onDestroy. A selection arrives as
 * onMeetingSelected, which sets a RESULT_OK result holding meeting_id and finishes. A change
 * arrives as onMeetingsChanged, which makes the fragment reload.
 */
package com.seltaren.android.presentation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.citrix.saas.revuu.R;

import unnamed.MeetingDatabase;

public class RecentMeetingsActivityPhone extends BetterActivity implements MeetingDatabase.MeetingListener
{
    private RecentMeetingsFragment meetingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recent_meetings_activity_phone);

        // Removed again in onDestroy, so the database singleton stops calling back into a
        // destroyed activity.
        MeetingDatabase.getInstance().addListener(this);

        // Create the Recent Meetings fragment programmatically.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation, the fragment manager restores the existing fragment, so a new one is
        // added only when the container holds none.
        meetingsFragment = (RecentMeetingsFragment) fragmentManager.findFragmentById(R.id.recentMeetingsActivityPhoneFragmentContainer);
        if (meetingsFragment == null)
        {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            meetingsFragment = new RecentMeetingsFragment();
            fragmentTransaction.add(R.id.recentMeetingsActivityPhoneFragmentContainer, meetingsFragment);
            fragmentTransaction.commit();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        MeetingDatabase.getInstance().removeListener(this);
    }

    @Override
    public void onMeetingSelected(String meetingId)
    {
        Intent resultIntent = new Intent();
        // The caller reads the chosen id from the "meeting_id" extra.
        resultIntent.putExtra("meeting_id", meetingId);
        setResult(RESULT_OK, resultIntent);

        finish();
    }

    @Override
    public void onMeetingsChanged()
    {
        // Have the fragment in this activity reload its meetings.
        meetingsFragment.reloadMeetings();
    }
}
