/*
 * Shows the waiting-room screen for a meeting: start date and time, meeting ID, subject,
 * organizer, presenter and a status subtitle. Date, time and ID are filled once in onCreateView
 * from the meeting model. Subject, organizer and presenter are re-read in onResume and afterwards
 * follow model callbacks. The fragment registers as a role listener in onCreate and as a
 * meeting-model listener in onCreateView, and removes both in onDestroy. Each callback posts its
 * work with runOnUiThread before touching views.
 */
package com.seltaren.android.presentation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.revuu.G2MApplication;
import com.seltaren.android.revuu.IG2MController;

import java.util.Date;

import unnamed.AppContext;
import unnamed.DateFormatUtils;
import unnamed.MeetingModelImpl;
import unnamed.SessionSettings;
import unnamed.MeetingModel;
import unnamed.UserRoleController;
import unnamed.UserRoleManager;

public class WaitingRoomFragment extends Fragment implements View.OnTouchListener, UserRoleController.UserRoleListener, MeetingModel.SessionSettingsListener
{
    private IG2MController      controller;
    private TextView               dateView;
    private TextView               timeView;
    private TextView               meetingIdView;
    private TextView               organizerView;
    private TextView               presenterView;
    private TextView               subjectView;
    private LinearLayout           presenterLayout;
    private LinearLayout           subtitleLayout;
    private LinearLayout           dateLayout;
    private LinearLayout           timeLayout;
    private TextView               subtitleView;
    
    @Override
    public void onCreate(Bundle saved)
    {
        super.onCreate(saved);   
        controller = G2MApplication.getController();
        // This is registered before any view exists, so an early role change goes through
        // scheduleSubtitleUpdate, which skips the update while getView() is null.
        UserRoleManager.getInstance().addListener(this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.waitingroom, container, false);
        // Touches on the root view are forwarded to the activity by onTouch.
        view.setOnTouchListener(this);
        
        dateView = (TextView) view.findViewById(R.id.date);
        timeView = (TextView) view.findViewById(R.id.time);
        dateLayout = (LinearLayout) view.findViewById(R.id.date_layout);
        timeLayout = (LinearLayout) view.findViewById(R.id.time_layout);
        meetingIdView = (TextView) view.findViewById(R.id.meeting_id);
        organizerView = (TextView) view.findViewById(R.id.organizername);
        presenterView = (TextView) view.findViewById(R.id.presentername);
        subjectView = (TextView) view.findViewById(R.id.meeting_subject);
        presenterLayout = (LinearLayout) view.findViewById(R.id.presenter_layout);
        subtitleView = (TextView) view.findViewById(R.id.subtitle_waitingroom);
        subtitleLayout = (LinearLayout) view.findViewById(R.id.waitingroom_subtitle_layout);
        
        MeetingModel meetingModel = MeetingModelImpl.getInstance();
        SessionSettings meetingInfo = meetingModel.getMeetingInfo();

        Date meetingTime = null;
        if (meetingInfo != null)
            meetingTime = meetingInfo.getStartTime();

        // The date and time rows are made visible only when a start time is known; otherwise they
        // keep the visibility set in the layout.
        if (meetingTime != null)
        {
            dateLayout.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.VISIBLE);
            String formattedDate = DateFormatUtils.formatDate(meetingTime);
            
            dateView.setText(formattedDate);
            timeView.setText(DateFormatUtils.formatTime(meetingTime));
        }

        Long meetingId = null;
        if (meetingInfo != null)
            meetingId = meetingInfo.getMeetingId();
        
        // The ID is turned into its decimal string and passed through formatMeetingId for display;
        // a missing ID leaves the view's layout text in place.
        if (meetingId != null)
        {
            String strMeetingID = MeetingModelImpl.formatMeetingId(meetingId.toString());
            meetingIdView.setText(strMeetingID);
        }

        // From here on, subject and presenter changes arrive through onSubjectChanged and
        // onPresenterChanged.
        MeetingModelImpl.getInstance().addListener(this);
       
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The subtitle is recomputed on every resume, including the first, because onCreateView
        // never sets it.
        updateSubtitle();

        refreshMeetingInfo();
    }
    
   private void refreshMeetingInfo()
    {
        // Locks on the fragment while it reads the model and updates the subject, organizer and
        // presenter.
        synchronized(this)
        {
            MeetingModel meetingModel = MeetingModelImpl.getInstance();
            SessionSettings meetingInfo = meetingModel.getMeetingInfo();

            if (meetingInfo != null)
            {
                setSubject(meetingInfo.getSubject());
                setOrganizer(meetingInfo.getOrganizerName());
            }

            // The presenter is set even when meeting info is null, and setPresenter also refreshes
            // the subtitle.
            setPresenter(meetingModel.getPresenterSubject());
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        MeetingModelImpl.getInstance().removeListener(this);
        UserRoleManager.getInstance().removeListener(this);
    }

    private void setSubject(String strMeetingTitle)
    {
        // A null or empty title leaves the previous text in place instead of blanking it.
        if (!TextUtils.isEmpty(strMeetingTitle))
            subjectView.setText(strMeetingTitle);
    }

    private void setOrganizer(String organizerName)
    {
        // This follows the same rule as setSubject: null or empty names are ignored.
        if (!TextUtils.isEmpty(organizerName))
            organizerView.setText(organizerName);
    }

    private void setPresenter(String presenterName)
    {
        // A non-empty name shows the presenter row. A null or empty name hides the row with GONE,
        // so it takes no space.
        if (!TextUtils.isEmpty(presenterName))
        {
            if (!presenterLayout.isShown())
            {
                presenterLayout.setVisibility(View.VISIBLE);
            }
            presenterView.setText(presenterName);
        }
        else
        {
            presenterLayout.setVisibility(View.GONE);
        }

        // The subtitle depends on whether a presenter exists, so it is recomputed after every
        // presenter change.
        updateSubtitle();

    }
    
    /**
     * Chooses the subtitle text and bar background from the role, the presenter and the launcher's
     * ready state, checked in that order.
     */
    void updateSubtitle()
    {

        Context context = AppContext.getInstance().getContext();

        String subTitleText = null;
        Drawable subtitleBackground = null;

        UserRoleController inSessionModel = UserRoleManager.getInstance();
        String presenterName = MeetingModelImpl.getInstance().getPresenterSubject();
        // For example, an organizer with no presenter sees Choose_Presenter on the waiting
        // background, whatever the launcher's ready state.
        if((inSessionModel.isFirstOrganizer() || inSessionModel.getRole() == UserRoleController.UserRole.ORGANIZER)
                && TextUtils.isEmpty(presenterName))
        {
            subTitleText = context.getString(R.string.Choose_Presenter);
            subtitleBackground = context.getResources().getDrawable(R.drawable.bg_bar_waiting);
        }
        else
        {
            // This branch is reached by non-organizers and by organizers who already have a
            // presenter. If the launcher is not ready, the subtitle shows the not-supported title
            // and gets no new background.
            boolean connectionInfo = G2MApplication.launcherActivity.isReady();
            if (!connectionInfo)
            {
                subTitleText = context.getString(R.string.Screen_Sharing_Not_Supported_Message_Title);
            }
            else
            {
                // For example, when the launcher is ready and the presenter is "P", the subtitle
                // is Waiting_Room_Subtitle formatted with "P" on the waiting background. An empty
                // name gives No_Presenter on the disabled background.
                if(TextUtils.isEmpty(presenterName))
                {
                    subTitleText = context.getString(R.string.No_Presenter);
                    subtitleBackground = context.getResources().getDrawable(R.drawable.bg_bar_disabled);
                }
                else
                {
                    subTitleText = String.format(context.getString(R.string.Waiting_Room_Subtitle), presenterName);
                    subtitleBackground = context.getResources().getDrawable(R.drawable.bg_bar_waiting);
                }
            }
        }

        subtitleView.setText(subTitleText);

        // A null background, which happens only in the not-ready case, keeps whatever background
        // the bar already had.
        if (subtitleBackground != null)
        	subtitleLayout.setBackgroundDrawable(subtitleBackground);
    }

    @Override
    public void onSubjectChanged(final String newSubject)
    {
        // The model may call this from another thread, so the update is posted to the UI thread.
        // The call dereferences getActivity(), so it assumes the fragment is still attached.
        getActivity().runOnUiThread(new Runnable()
        {            
            public void run()
            {
                synchronized(this)
                {                
                    setSubject(newSubject);
                }
            }
        });
    }

    @Override
    public void onPresenterChanged(final String presenter)
    {
        getActivity().runOnUiThread(new Runnable()
        {            
            public void run()
            {
                synchronized(this)
                {                
                    setPresenter(presenter);
                }
            }
        });
    }

    /**
     * Name, email and meeting-ID changes are ignored, so the meeting ID shown stays the one read
     * in onCreateView.
     */
    @Override
    public void onUserNameChanged(String userName) { }

    @Override
    public void onUserEmailChanged(String userEmail) { }

    @Override
    public void onMeetingIdChanged(String meetingId) { }

    private void scheduleSubtitleUpdate()
    {
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                synchronized(this)
                {
                    // Without a view there is nothing to update; onResume recomputes the subtitle.
                    if (getView() != null)
                        updateSubtitle();
                }
            }
        });
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        // Passes touches on the fragment's root view to the activity's own touch handling and
        // returns the activity's result.
        return getActivity().onTouchEvent(event);
    }

    @Override
    public void onRoleChanged()
    {
        // Role changes can arrive from any thread, so the subtitle update is posted instead of run
        // here.
        scheduleSubtitleUpdate();
    }
}
