package com.seltaren.android.presentation.presession;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.presentation.ReviewMeetingActivity;
import com.seltaren.android.revuu.G2MApplication;
import com.google.inject.Inject;

import org.json.JSONObject;

import roboguice.fragment.RoboFragment;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

import unnamed.AnalyticsTracker;
import unnamed.DisplayUtils;
import unnamed.Logger2;
import unnamed.MeetingDialogs;
import unnamed.RecordingListAdapter;
import unnamed.RecordingLoader;
import unnamed.SessionLogger;

/**
 * RecordedMeetingListFragment represents the list of recorded meetings,
 * which the user can view, edit or delete.
 */
@ContextSingleton
public class RecordedMeetingListFragment extends RoboFragment implements
    View.OnClickListener,
    View.OnFocusChangeListener,
    AdapterView.OnItemClickListener
{
  @InjectView(R.id.recordings_view) ListView recordingsList;

  private static final String logTag = RecordedMeetingListFragment.class.getName();

  @Inject private Activity activity;  
  @Inject private Context appContext;  
 
  RecordingListAdapter adapter;  
  private View rootView;
  private ImageView backArrowImage;
  private ImageView trashImage;
  private ImageView editImage;
  private TextView modeMessage;
  
  private TextView noSavedMeetingsText;
  private RelativeLayout controlButtonsLayout;
  private LinearLayout controlRightPad;
  private LinearLayout controlLeftPad;
  private RelativeLayout feedbackButton;
  
  private SessionLogger.SessionLogParams selectionState = new SessionLogger.SessionLogParams();
  
  
  private int controlBarHeight = 0;
  
  // Different states for the top-right menu based on what is happening with the list of recorded meetings
  // (0 normal viewing, 1 delete mode, 2 edit mode)
  private int menuMode = 0;
  // fulltext menu messages for the Saved Meetings Bar
  private final String savedMeetingsTitle = "Saved Meetings";
  private final String saveChangesTitle = "Save Changes";
  private final String deleteMeetingsTitle = "Delete Meetings";
  // Color constants for modes
  private final int deleteColor = Color.rgb(0x9f, 0x00, 0x00);
  private final int darkColor = Color.rgb(0x22, 0x22, 0x22);
  private final int selectionColor =  Color.rgb(0x0f, 0x73, 0x6f);
  // View IDs of the control bar buttons
  public final int backArrowId = R.id.backArrowImageView;
  public final int editId = R.id.editImageView;
  public final int trashId = R.id.trashImageView;
  
  @Override	   
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    selectionState.source("RecordedMeetingListFragment");
    return inflater.inflate(R.layout.recordedmeetingslist, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // super must run first; it injects recordingsList, which is used below.
    super.onViewCreated(view, savedInstanceState);
    this.rootView = getView();
    backArrowImage =  (ImageView)rootView.findViewById(R.id.backArrowImageView);
    trashImage =  (ImageView)rootView.findViewById(R.id.trashImageView);
    editImage =  (ImageView)rootView.findViewById(R.id.editImageView);
    modeMessage = (TextView)rootView.findViewById(R.id.modeMessageText);
    controlButtonsLayout = (RelativeLayout) rootView.findViewById(R.id.recordedMeetingsControlButtonsLayout);
    controlBarHeight = DisplayUtils.dpToPx(0.2);
    controlButtonsLayout.setMinimumHeight(controlBarHeight);
    controlLeftPad = (LinearLayout)rootView.findViewById(R.id.recordedMeetingsControlLeftInnerPad);
    controlRightPad =(LinearLayout)rootView.findViewById(R.id.recordedMeetingsControlRightInnerPad);
    noSavedMeetingsText = (TextView)rootView.findViewById(R.id.noSavedMeetingsText);
    feedbackButton = (RelativeLayout)rootView.findViewById(R.id.RecordedLeaveFeedbackButton);
  
    // Colors to the dark color for the control bar
    controlButtonsLayout.setBackgroundColor(darkColor);
    (( LinearLayout ) rootView.findViewById(R.id.recordedMeetingsControlBarTopPadding)).setBackgroundColor(darkColor);
    (( LinearLayout ) rootView.findViewById(R.id.recordedMeetingsControlBarBottomPadding)).setBackgroundColor(darkColor);
    // The pads appear only in delete or edit mode.
    controlLeftPad.setVisibility(View.GONE);
    controlRightPad.setVisibility(View.GONE);
    // Make sure changes/done functionality, which gets manipulated when you delete/edit, is in the right mode on load
    this.menuMode = 0;
  
    // bind list to adapter
    adapter = new RecordingListAdapter(appContext);
    recordingsList.setAdapter(adapter);
    recordingsList.setOnItemClickListener(this);
    
    this.backArrowImage.setOnClickListener(this);
    this.trashImage.setOnClickListener(this);
    this.editImage.setOnClickListener(this);
    this.feedbackButton.setOnClickListener(this);
    
    
    // With an empty list the trash button is hidden, so delete mode cannot be entered.
    if(adapter.getCount() ==0){
      this.noSavedMeetingsText.setVisibility(View.VISIBLE);
      this.trashImage.setVisibility(View.GONE);
    }
  }
  
  /**
   * this methods should be used to control the UI state of the recording list and it's menu
   * as a state machine. this should be the easiest to make sure the menu is always in the right
   * state and to ALWAYS do the correct thing when a menu opt is hit
   * @param mode 0 for normal viewing, 1 for delete mode, 2 for edit mode
   */
  private void setMenuMode(int mode){
	  // hasRecordings is only consulted for normal viewing.
	  boolean hasRecordings = adapter.getCount() != 0;
	  if(mode ==2){//in "edit mode"
		  this.backArrowImage.setVisibility(View.VISIBLE);
		  this.trashImage.setVisibility(View.GONE);
		  this.editImage.setVisibility(View.GONE);
		  this.modeMessage.setText(this.saveChangesTitle);
		  this.recordingsList.setBackgroundColor(this.selectionColor);
		  // Rows are redrawn so they pick up the adapter's new mode.
		  this.recordingsList.invalidateViews();
		  this.controlLeftPad.setVisibility(View.VISIBLE);
	  }else if(mode ==1){//"delete mode"
		  this.backArrowImage.setVisibility(View.VISIBLE);
		  this.trashImage.setVisibility(View.GONE);
		  this.editImage.setVisibility(View.GONE);
		  this.modeMessage.setText(this.deleteMeetingsTitle);
		  this.recordingsList.setBackgroundColor(this.deleteColor);
		  this.recordingsList.invalidateViews();
		  this.controlLeftPad.setVisibility(View.VISIBLE);
	  }else{
		  this.backArrowImage.setVisibility(View.GONE);
		  this.trashImage.setVisibility(View.VISIBLE);
		  if(!hasRecordings){
			  this.trashImage.setVisibility(View.GONE);
			  this.noSavedMeetingsText.setVisibility(View.VISIBLE);
		  }
		  this.editImage.setVisibility(View.GONE);
		  this.modeMessage.setText(this.savedMeetingsTitle);
		  this.recordingsList.setBackgroundColor(this.selectionColor);
		  this.controlLeftPad.setVisibility(View.GONE);
		  // Any other value gets the normal-viewing UI and a warning, yet is still stored in
		  // menuMode.
		  if(mode!=0){Logger2.warn("Invalid recorded meetings menu mode: "+mode);}
	  }
	  this.menuMode = mode;
  }
   
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
  }
 
  @Override
  public void onPause() {
    super.onPause();
    // Reset the join type to Normal.
    G2MApplication.joinType = G2MApplication.JoinType.Normal;
  }
  

  
  @Override
  public void onResume() {
    super.onResume(); 
    
    // Put away the keyboard
    MeetingDialogs.hideKeyboard(this.activity);
  }

  public void hideControlBar() {
	  // Valid only while the view exists; getView() is null otherwise.
	  this.getView().findViewById(R.id.recordedMeetingsControlBar).setVisibility(View.GONE);
  }
  /**
   * 
   * Executes a click handler for any of the buttons from this list:
   * 
   * -- backArrowImage
   * -- trashImage
   * -- editImage
   * -- feedbackButton
   * 
   * 
   * @param itemId
   * the ID of the R.java ID identifying the Button, that relates to 
   * the View and it's corresponding button.
   * 
   */
  public void handleButtonClick(int itemId)
  {
    // Ids are read from the views, so this must not be called before onViewCreated().
    if (itemId==this.backArrowImage.getId()){
      Logger2.info("Back button pressed");
  	  JSONObject finalizeChangesData = new JSONObject(); 
      // -1 reports that nothing was deleted, as on leaving edit mode or an illegal state.
      int numDel=-1;
      if(this.menuMode ==1 || this.menuMode ==2){
        // apply staged deletions and return to normal viewing
        if(this.menuMode ==1){
          //delete the meetings
          numDel = adapter.getCount();
          adapter.deleteSelected();
        }
        adapter.notifyDataSetChanged();
        // Adapter mode and menuMode are always changed together so rows and menu agree.
        this.adapter.setMode(0);
        this.setMenuMode(0);
        if(numDel>-1){
          numDel -= adapter.getCount();
        }
      }else{
        Logger2.error("Illegal state change attempted from "+this.menuMode);
  
      }
      // Analytics failures are swallowed, after the mode change, so they never block it.
      try{
        finalizeChangesData.put("deletions", numDel);        
        AnalyticsTracker.trackEvent("RecodedList_FinalizeChanges", finalizeChangesData);
      }catch(Exception e){e.printStackTrace();}
    }else if (itemId==this.trashImage.getId()){
      Logger2.info("Delete button pressed");
      JSONObject deleteData = new JSONObject();      
      try{
        deleteData.put("list_items", adapter.getCount());
        // This shares the back arrow's event name with a different payload key. It is sent even
        // when the mode change is refused.
        AnalyticsTracker.trackEvent("RecodedList_FinalizeChanges", deleteData);
      }catch(Exception e){
      e.printStackTrace();
      }
      // Delete mode can be entered from normal or edit mode, but not re-entered.
      if(this.menuMode !=1){
        this.adapter.setMode(1);
        this.setMenuMode(1);
      }else{
        Logger2.error("Illegal state change attempted from "+this.menuMode);
      }
    }else if (itemId==this.editImage.getId()){
      Logger2.info("Edit button pressed");
      try{
        AnalyticsTracker.trackEvent("RecodedList_Edit", new JSONObject());
      }catch(Exception e){e.printStackTrace();}
      if(this.menuMode !=2){
        this.adapter.setMode(2);
        this.setMenuMode(2);
      }else{
        Logger2.error("Illegal state change attempted from "+this.menuMode);
      }
    }else if (itemId==this.feedbackButton.getId()){
      Logger2.info("Leave feedback button pressed");
      try{
       AnalyticsTracker.trackEvent("MainMenuFeedback", new JSONObject());
      }catch(Exception e){e.printStackTrace();} 
      Intent intent = new Intent(this.getActivity(), FeedbackActivity.class);
      this.startActivity(intent);
    }else{
      Logger2.error("Illegal onclick from: "+itemId);
    }
  }
  
  @Override
  public void onClick(View clickedView)
  {
    int itemId = clickedView.getId();
    handleButtonClick(itemId);
  }
  
  @Override
  public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
	// Launch viewing activity
    if (menuMode == 0) {
      // If not in an editing mode, just view the recording
      try{
        AnalyticsTracker.trackEvent("RecodedList_ViewingRecording", new JSONObject());
      }catch(Exception e){e.printStackTrace();}
      
	  Intent intent = new Intent(appContext, ReviewMeetingActivity.class);
	
	  // position indexes a freshly loaded recording list, not the adapter, so both must keep the
	  // same order.
	  intent.putExtra("SummaryHandle", RecordingLoader.loadRecordings().get(position).summary.getHandle());
	  startActivity(intent);
    } else if (menuMode == 1) {
	  // In delete mode a tap only toggles selection; rows are deleted when the back arrow is
	  // pressed.
	  this.adapter.toggleSelection(position); 
	  this.recordingsList.invalidateViews();
    } else if (menuMode ==2) {
      // Nothing to do in edit mode
    }
  }
 
  @Override
  public void onFocusChange(View v, boolean hasFocus)
  {
    // Focus changes are ignored.
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (this.activity != null) {
      Logger2.debug("JoinMeetingfragment.onDestroy() called");
    }
  }
}
