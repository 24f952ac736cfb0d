/*
 * Shows the meeting subject in the in-session title bar and opens the leave dialog from its leave
 * button. The title is set at inflation and again each time the view is attached. While attached,
 * the view listens to the MeetingModelImpl singleton, so onSubjectChanged keeps the title current,
 * and setTitle posts through runOnUiThread so callbacks from any thread can update it.
 */
package com.seltaren.android.presentation;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.google.inject.Inject;

import roboguice.RoboGuice;

import unnamed.LeaveMeetingDialog;
import unnamed.MeetingModelImpl;
import unnamed.MeetingModel;
import unnamed.MeetingModel.SessionSettingsListener;

/**
 * Only onSubjectChanged acts, and the other SessionSettingsListener callbacks are deliberately
 * empty.
 */
public class InSessionTitleBar extends RelativeLayout implements SessionSettingsListener {
    @Inject
    private LeaveMeetingDialog leaveHandler;

    public InSessionTitleBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        RoboGuice.getInjector(context).injectMembers(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ImageView leaveButton = (ImageView) findViewById(R.id.insession_titlebar_leave_button);
        leaveButton.setOnClickListener(new LeaveClickListener());
        MeetingModel meetingInfoModel = MeetingModelImpl.getInstance();

        setTitle(meetingInfoModel.getMeetingInfo().getSubject());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MeetingModel meetingInfoModel = MeetingModelImpl.getInstance();
        // Reads the subject again on attach, since no listener is registered while detached and
        // the subject may have changed in the meantime.
        setTitle(meetingInfoModel.getMeetingInfo().getSubject());
        meetingInfoModel.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before super keeps subject callbacks from reaching a detached view.
        MeetingModelImpl.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onSubjectChanged(final String newSubject) {
        setTitle(newSubject);
    }
    
    @Override
    public void onPresenterChanged(String presenter) {
    }

    @Override
    public void onUserNameChanged(String userName) {
    }
    
    @Override
    public void onUserEmailChanged(String userEmail) {
    }
    
    @Override
    public void onMeetingIdChanged(String meetingId) {
    }

    /**
     * Casting the context to Activity requires the view to be inflated with an Activity context.
     * The title view is looked up on every run.
     */
    private void setTitle(final String text) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView title = (TextView) findViewById(R.id.insession_titlebar_title);
                title.setText(text);
            }
        });
    }
    

    /**
     * Delegates to the injected leaveHandler, which shows the Leave / Cancel prompt on the hosting
     * activity.
     */
    class LeaveClickListener implements OnClickListener {
        public void onClick(View view) {
            // Prompt the user for Leave / Cancel
            leaveHandler.showLeaveDialog((Activity) getContext());
        }
    }
}
