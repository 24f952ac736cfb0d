/*
 * Collects a 0–10 rating, an email and free-text feedback, sends them as an analytics event, then
 * swaps the entry form for a thank-you or support panel. onCreate gathers device details and wires
 * the links, buttons, fields and rating slider. Submit stays inert until enableSubmit runs, which
 * happens on the first slider touch or a click on either text field. The first accepted submit
 * sends the "feedback" event and relabels the buttons "Close", and the next press exits the
 * process. The back views and the hardware back key send "feedback_cancel", unless feedback was
 * already submitted, and then end the process.
 */
package com.seltaren.android.presentation.presession;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.citrix.saas.revuu.R;
import com.seltaren.android.presentation.UIControllerChildActivity;

import org.json.JSONObject;

import unnamed.AnalyticsTracker;

public class FeedbackActivity extends UIControllerChildActivity implements View.OnClickListener 
{
	// Submit button stuff
	private Button		tabSubmitButton;
	private RelativeLayout	phoneSubmitLayout;
	private TextView	phoneSubmitText;
	
	// Back buttons
	private View		phoneBackView;
	private View		tabBackView;
	
	/**
	 * Set once the feedback event has been sent, so that the next submit press exits instead of
	 * sending again.
	 */
	private boolean		submitted = false;
	private boolean		emailEdited;
	private boolean		experienceEdited;
	private boolean		ratingTouched;
	/**
	 * Rounded slider value, 0 to 10, which picks the visible indicator and decides between the
	 * thank-you and support panels.
	 */
	private int			rating = 7;
	private SeekBar		ratingSlider;
	
	// Below are the indicators for the ratings.
	// The view that's displayed depends on the rating.
	private TextView	ratingLabel0;
	private TextView	ratingLabel1;
	private TextView	ratingLabel2;
	private TextView	ratingLabel3;
	private TextView	ratingLabel4;
	private TextView	ratingLabel5;
	private TextView	ratingLabel6;
	private TextView	ratingLabel7;
	private TextView	ratingLabel8;
	private TextView	ratingLabel9;
	private TextView	ratingLabel10;
	
	private String		supportMessage			= "Please contact our 24/7 <a href=\"https://support.example/en_US/Meeting\">Global Customer Support team</a>.";
	private String		playStoreMessage		= "<a href=\"market://details?id=com.citrix.saas.revuu\">Rate Screencap in the Play Store</a>";
	private TextView	supportLinkNegative;
	private TextView	supportLinkPositive;
	private TextView	playStoreLinkText;
	/**
	 * Gate for submit, set only by enableSubmit; until then onClick ignores presses on either
	 * submit control.
	 */
	private boolean		ratingInteracted 		= false;
	private int			highlightColor			= Color.rgb(0x00, 0x88, 0x87);
	private int			highlightTextColor		= Color.rgb(0xFF, 0xFF, 0xFF);
	
	/**
	 * Application version, device type, screen density, and screen size,
	 * gathered when the activity is created.
	 */
	private String		appVersion				= "";
	private String		deviceType				= "Unknown";
	/**
	 * Pixels per inch as reported by DisplayMetrics, also the divisor for screenSize.
	 */
	private int			screenDensity			= 0;
	/**
	 * Physical width and height in inches, two decimals each, joined by a comma.
	 */
	private String		screenSize				= "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		
		// Try and get the version info for the app
		try
		{
			// Any failure to read the installed version leaves "Err" in the report instead of
			// aborting creation.
			appVersion = this.getApplicationContext().getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			appVersion = "Err";
		}

		// Guess the device type from which submit control is visible
		if (findViewById(R.id.revuu_feedback_phone_submit).getVisibility() == LinearLayout.VISIBLE)
		{
			// Only one submit control is visible in a given layout, so its visibility doubles as
			// the phone/tablet flag sent with feedback.
			deviceType = "Phone";
		}
		else
		{
			deviceType = "Tablet";
		}
		
		DisplayMetrics dispMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dispMetrics);
		screenDensity = dispMetrics.densityDpi;
		// Pixel extent divided by dots per inch gives inches, for example 1080 px at 480 dpi gives
		// "2.25".
		screenSize = String.format("%.2f", (float)dispMetrics.widthPixels / screenDensity) + "," +
					 String.format("%.2f", (float)dispMetrics.heightPixels / screenDensity);
		
		// Initiate the support and Play Store links
		supportLinkNegative  = (TextView)findViewById(R.id.FeedbackSupportLinkTextNegative);
		supportLinkPositive  = (TextView)findViewById(R.id.FeedbackSupportLinkTextPositive);
		playStoreLinkText  = (TextView)findViewById(R.id.FeedbackPlayStoreRatingLinkText);
		
		// Html.fromHtml turns the anchor markup into link spans, and the movement methods set
		// below make those spans respond to taps.
		supportLinkNegative.setText(Html.fromHtml(supportMessage));
		supportLinkPositive.setText(Html.fromHtml(supportMessage));
		playStoreLinkText.setText(Html.fromHtml(playStoreMessage));
		
		supportLinkNegative.setMovementMethod(LinkMovementMethod.getInstance());
		supportLinkPositive.setMovementMethod(LinkMovementMethod.getInstance());
		playStoreLinkText.setMovementMethod(LinkMovementMethod.getInstance());
		
		// initiate submit buttons, sliders, etc.
		tabSubmitButton =  (Button)findViewById(R.id.revuu_feedback_tab_submit);
		phoneSubmitLayout =  (RelativeLayout)findViewById(R.id.revuu_feedback_phone_submit); 
		phoneSubmitText = (TextView)findViewById(R.id.revuu_feedback_phone_submit_text);
		
		phoneSubmitLayout.setOnClickListener(this);
		tabSubmitButton.setOnClickListener(this);
		
		// Only the tablet button is disabled here; the phone layout stays clickable but does
		// nothing until ratingInteracted is set, and enableSubmit recolours it.
		tabSubmitButton.setEnabled(false);
		
		phoneBackView = findViewById(R.id.revuu_feedback_phone_back);
		tabBackView = findViewById(R.id.revuu_feedback_tab_back);
		phoneBackView.setOnClickListener(this);
		tabBackView.setOnClickListener(this);
		
		
		ratingSlider = (SeekBar)findViewById(R.id.revuu_feedback_slider);
		ratingLabel0 = (TextView)findViewById(R.id.revvu_feedback_indicator_0);
		ratingLabel1 = (TextView)findViewById(R.id.revvu_feedback_indicator_1);
		ratingLabel2 = (TextView)findViewById(R.id.revvu_feedback_indicator_2);
		ratingLabel3 = (TextView)findViewById(R.id.revvu_feedback_indicator_3);
		ratingLabel4 = (TextView)findViewById(R.id.revvu_feedback_indicator_4);
		ratingLabel5 = (TextView)findViewById(R.id.revvu_feedback_indicator_5);
		ratingLabel6 = (TextView)findViewById(R.id.revvu_feedback_indicator_6);
		ratingLabel7 = (TextView)findViewById(R.id.revvu_feedback_indicator_7);
		ratingLabel8 = (TextView)findViewById(R.id.revvu_feedback_indicator_8);
		ratingLabel9 = (TextView)findViewById(R.id.revvu_feedback_indicator_9);
		ratingLabel10 = (TextView)findViewById(R.id.revvu_feedback_indicator_10);
		

		// A click on either text field counts as interaction and unlocks submit, as handled in
		// onClick.
		findViewById(R.id.FeedbackEmail).setOnClickListener(this);
		findViewById(R.id.FeedbackExperience).setOnClickListener(this);
				
		ratingSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar) { }
			
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// The first touch on the slider unlocks submit; ratingTouched records that the
				// rating itself was handled, for the tch_rating flag.
				if(!ratingInteracted)enableSubmit();				
				ratingTouched = true;
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Only update the displayed indicator when the rounded rating changes (once for every ten notches)
				int cLevel = ratingSlider.getProgress();
				// Progress is rounded to the nearest ten and divided by ten, for example 64 gives
				// 69/10 = 6 and 65 gives 70/10 = 7. The indicators are redrawn only when that
				// rounded value differs from rating.
				if ((cLevel + 5) / 10 != rating)
				{
					hideIndicators();
					rating = (cLevel + 5) / 10;
					showIndicator(rating);
				}
			}
			
			// Values outside 0 to 10 match no case, so no indicator is shown.
			private void showIndicator(int number)
			{
				switch (number)
				{
					case 0:		ratingLabel0.setVisibility(LinearLayout.VISIBLE);	break;
					case 1:		ratingLabel1.setVisibility(LinearLayout.VISIBLE);	break;
					case 2:		ratingLabel2.setVisibility(LinearLayout.VISIBLE);	break;
					case 3:		ratingLabel3.setVisibility(LinearLayout.VISIBLE);	break;
					case 4:		ratingLabel4.setVisibility(LinearLayout.VISIBLE);	break;
					case 5:		ratingLabel5.setVisibility(LinearLayout.VISIBLE);	break;
					case 6:		ratingLabel6.setVisibility(LinearLayout.VISIBLE);	break;
					case 7:		ratingLabel7.setVisibility(LinearLayout.VISIBLE);	break;
					case 8:		ratingLabel8.setVisibility(LinearLayout.VISIBLE);	break;
					case 9:		ratingLabel9.setVisibility(LinearLayout.VISIBLE);	break;
					case 10:	ratingLabel10.setVisibility(LinearLayout.VISIBLE);	break;
				}
			}
			
			// Every indicator is hidden first, so that exactly one stays visible after
			// showIndicator.
			private void hideIndicators()
			{
				ratingLabel0.setVisibility(LinearLayout.GONE);
				ratingLabel1.setVisibility(LinearLayout.GONE);
				ratingLabel2.setVisibility(LinearLayout.GONE);
				ratingLabel3.setVisibility(LinearLayout.GONE);
				ratingLabel4.setVisibility(LinearLayout.GONE);
				ratingLabel5.setVisibility(LinearLayout.GONE);
				ratingLabel6.setVisibility(LinearLayout.GONE);
				ratingLabel7.setVisibility(LinearLayout.GONE);
				ratingLabel8.setVisibility(LinearLayout.GONE);
				ratingLabel9.setVisibility(LinearLayout.GONE);
				ratingLabel10.setVisibility(LinearLayout.GONE);
			}
		});
	}

	// Handle button presses
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.revuu_feedback_phone_submit:
			case R.id.revuu_feedback_tab_submit:
				// Presses before any interaction are ignored, which also covers the phone layout
				// that was never disabled.
				if(!ratingInteracted) break;
				// After a successful submit the buttons read "Close", and this press ends the
				// process.
				if (submitted)
				{
					// Close the app
					System.exit(0);
					break;
				}
				
				// Close the keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hiding the soft keyboard from both fields' windows clears the screen before the
				// panels are swapped.
				imm.hideSoftInputFromWindow(((TextView)findViewById(R.id.FeedbackExperience)).getWindowToken(), 0);
				imm.hideSoftInputFromWindow(((TextView)findViewById(R.id.FeedbackEmail)).getWindowToken(), 0);
				
				String FeedbackString = ((TextView)findViewById(R.id.FeedbackExperience)).getText().toString();
				String EmailString = ((TextView)findViewById(R.id.FeedbackEmail)).getText().toString();
			
				int FeedbackRating = rating;
				String version = this.appVersion;
				String type = this.deviceType;
				int density = this.screenDensity;
				String size = this.screenSize;
				
				// Any exception while building or sending the event is logged, and the thank-you
				// flow continues regardless.
				JSONObject feedback = new JSONObject();
				try
				{
					feedback.put("email", EmailString);
					feedback.put("rating", FeedbackRating);
					feedback.put("feedback", FeedbackString);
					// "true" when the field was clicked or holds text, as in the back-key
					// handler below.
					feedback.put("tch_email", (emailEdited || !( ( (EditText)findViewById(R.id.FeedbackEmail) )
							.getText().toString().isEmpty() ) ) + "");
					
					// Each tch_ value is the string "true" or "false", built by concatenating the
					// boolean with an empty string.
					feedback.put("tch_rating", ratingTouched + "");
					
					feedback.put("tch_feedback", (experienceEdited || !( ( (EditText)findViewById(R.id.FeedbackExperience) )
							.getText().toString().isEmpty() ) ) + "");
					
					AnalyticsTracker.trackEvent("feedback", feedback);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.e(this.getClass().getName(), "Exception while trying to send feedback");
				}
				
				// Show the thank you or support message
				findViewById(R.id.FeedbackEntryLayout).setVisibility(LinearLayout.GONE);
				// Ratings 7 to 10 show the thank-you panel; 0 to 6 show the support panel with the
				// contact link.
				if (rating > 6)
				{
					findViewById(R.id.FeedbackThankYouLayout).setVisibility(LinearLayout.VISIBLE);
				}
				else
				{
					findViewById(R.id.FeedbackSupportLayout).setVisibility(LinearLayout.VISIBLE);
				}
				Toast toast = Toast.makeText(getApplicationContext(), "Thanks for your feedback!", Toast.LENGTH_SHORT);
				toast.show();
				
				// Both labels change because only one control is visible, and both route to the
				// same case.
				phoneSubmitText.setText("Close");
				tabSubmitButton.setText("Close");
				
				submitted = true;
				
				break;
			case R.id.revuu_feedback_phone_back:
			case R.id.revuu_feedback_tab_back:
				// A cancel reports only which inputs were touched, never their contents.
				JSONObject backObj = new JSONObject();
				try
				{
					backObj.put("tch_email", (emailEdited || !( ( (EditText)findViewById(R.id.FeedbackEmail) )
							.getText().toString().isEmpty() ) ) + "");
					
					backObj.put("tch_rating", ratingTouched + "");
					
					backObj.put("tch_feedback", (experienceEdited || !( ( (EditText)findViewById(R.id.FeedbackExperience) )
							.getText().toString().isEmpty() ) ) + "");
					
					AnalyticsTracker.trackEvent("feedback_cancel", backObj);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.e(this.getClass().getName(), "Exception while trying to send feedback");
				}
				
				// Give the event a moment before the process exits
				try
				{
					// The process is ended right after, so the 100 ms pause gives the tracker a
					// moment before System.exit.
					Thread.sleep(100);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				System.exit(0);
				break;
			case R.id.FeedbackEmail:
				// Clicking a field both marks it touched and unlocks submit, even if nothing is
				// typed.
				emailEdited = true;
				enableSubmit();
				break;
			case R.id.FeedbackExperience:
				experienceEdited = true;
				enableSubmit();
				break;
			default:
				// do nothing
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// After a submit the cancel event is skipped, but the key still closes the process
				// below.
				if(!submitted)
				{
					JSONObject backObj = new JSONObject();
					try
					{
						// Here a field counts as touched if it was clicked or is non-empty, as with
						// the cancel buttons in onClick.
						backObj.put("tch_email", (emailEdited || !( ( (EditText)findViewById(R.id.FeedbackEmail) )
								.getText().toString().isEmpty() ) ) + "");
						
						backObj.put("tch_rating", ratingTouched + "");
						
						backObj.put("tch_feedback", (experienceEdited || !( ( (EditText)findViewById(R.id.FeedbackExperience) )
								.getText().toString().isEmpty() ) ) + "");
						
						AnalyticsTracker.trackEvent("feedback_cancel", backObj);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Log.e(this.getClass().getName(), "Exception while trying to send feedback");
					}
				}
				
				// Give the event a moment before the process exits
				try
				{
					Thread.sleep(100);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Returning true consumes the back key, so the default finish never runs.
				System.exit(0);
				return true;
			default:
		}

		// Other keys are not consumed and fall through to default handling.
		return false;
	}
	
	private void enableSubmit(){
		ratingInteracted = true;
		// Enabling is idempotent, so repeated calls from clicks and the slider do no harm.
		tabSubmitButton.setEnabled(true);
		// Special case for the button layout
		if(phoneSubmitLayout.getVisibility() == LinearLayout.VISIBLE){
			phoneSubmitLayout.setBackgroundColor(highlightColor);
			phoneSubmitText.setTextColor(highlightTextColor);
		}
	}
}
