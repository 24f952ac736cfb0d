/*
 * Shows a dialog with an event's title and description from the launch intent and can read them
 * aloud with text-to-speech. onCreate asks the platform to check for voice data. Only a passing
 * result in onActivityResult creates the engine, and onInit then sets US English and enables the
 * read button. Until then tts stays null, so the read button opens the voice-data installer
 * instead of speaking. The OK and join buttons stop speech and close the dialog, a finished
 * utterance also closes it, and onDestroy shuts the engine down.
 */
package com.seltaren.android.presentation.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.G2MWidgetService;

import java.util.HashMap;
import java.util.Locale;

public class WidgetDescriptionActivity extends Activity implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener 
{

	/**
	 * Built once in onCreate from the "title" and "descr" extras; shown in the dialog and also
	 * passed to the speech engine.
	 */
	private String speechText;	
	private TextToSpeech tts = null;
	private Intent launchIntent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		launchIntent = getIntent();

		LayoutInflater inflater = getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.description_dialog, (ViewGroup)findViewById(R.id.description_dialog_layout_root));
		setContentView(dialogLayout);
		
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		// Request code 0 is what onActivityResult matches to recognise this check.
		startActivityForResult(checkIntent, 0);
		
		speechText = "Subject: " + getIntent().getStringExtra("title") + "\r\n" + getIntent().getStringExtra("descr");
		
		TextView text = (TextView) dialogLayout.findViewById(R.id.descriptionText);
		if(text != null)
		{
			text.setText(speechText);
		}
		
		Button okBtn = (Button) dialogLayout.findViewById(R.id.okBtn);
		if(okBtn != null)
		{
			okBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(tts != null)
					{
						tts.stop();
					}
					WidgetDescriptionActivity.this.finish();
				}
			});	
		}
		
		Button launchBtn = (Button) dialogLayout.findViewById(R.id.joinSession);
		if(launchBtn != null)
		{
			launchBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Join hands the intent that opened this dialog back to the widget service
					// before closing.
					G2MWidgetService.handleWidgetTap(getApplication(), launchIntent);
					G2MWidgetService.handleWidgetTap(getApplication(), launchIntent);
					if(tts != null)
					{
						tts.stop();
					}
					WidgetDescriptionActivity.this.finish();
				}
			});	
		}
		
		Button ttsBtn = (Button) dialogLayout.findViewById(R.id.readBtn);
		if(ttsBtn != null)
		{
			ttsBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(tts != null)
					{							
						HashMap<String, String> hash = new HashMap<String,String>();
						String id = "id";
						// Setting an utterance ID makes the engine report completion to
						// onUtteranceCompleted, which closes the dialog.
						hash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
						// QUEUE_ADD appends, so a second tap queues the text again rather than
						// restarting it.
						tts.speak(speechText, TextToSpeech.QUEUE_ADD, hash);
					}
					else
					{
						// missing data, install it
						Intent installIntent = new Intent();
						installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
						startActivity(installIntent);
					}
				}
			});	
		}	
	}
	
	protected void onActivityResult(
		int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == 0) 
		{
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) 
			{
				// The engine is created only here, with this activity as its init listener, so
				// onInit follows asynchronously.
				tts = new TextToSpeech(getBaseContext(), this);
			}
		}
	}

	public void onInit(int status) 
	{
		if (status == TextToSpeech.SUCCESS) 
		{
			// Runs only on SUCCESS; on any other status the read button stays as the layout left
			// it.
			tts.setLanguage(Locale.US);
			tts.setOnUtteranceCompletedListener(this);
			Button ttsBtn = (Button) findViewById(R.id.description_dialog_layout_root).findViewById(R.id.readBtn);
			if(ttsBtn != null)
			{
				ttsBtn.setEnabled(true);
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		if(tts != null)
		{
			tts.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * Called once the text has been spoken; closes the dialog.
	 */
	public void onUtteranceCompleted(String utteranceId) 
	{
		this.finish();
	}	
}
