/*
 * Shows the current webinar poll from the shared poll controller and lets the user pick and submit
 * answers, then switches to a read-only results list once the poll state becomes the result state.
 * refreshPoll rebuilds the question, hint and list adapter from the controller's poll info.
 * updateFooterState and updateSubmitState then set the footer and the submit button from the poll
 * state and the number of selected answers. These three run in that order after the view is
 * created and on every poll-opened or poll-result event. The fragment listens to the poll service
 * only while its view exists.
 */
package com.seltaren.android.presentation.insession;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.citrix.saas.revuu.R;

import roboguice.fragment.RoboFragment;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

import unnamed.PollAnswerAdapter;
import unnamed.PollController;
import unnamed.PollInfo;
import unnamed.PollResultAdapter;
import unnamed.PollSession;
import unnamed.PollManager;
import unnamed.WebinarPollService;

@ContextSingleton
public class WebinarPollFragment extends RoboFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PollManager.PollStateListener {

	@InjectView(R.id.pollList)
	private ListView pollList;
	
	@InjectView(R.id.poll_question)
	private TextView pollQuestion;
	
	@InjectView(R.id.ans_hint)
	private TextView answerHint;
	
	@InjectView(R.id.poll_submit_button)
	private Button submitButton;
	
	@InjectView(R.id.poll_answered)
	private TextView answeredLabel;
	
	@InjectView(R.id.poll_footer)
	private LinearLayout footer;
	
	private ArrayAdapter adapter;
	
	private PollController pollController;
	private PollInfo currentPoll;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Fetched here rather than in onViewCreated because refreshPoll and updateFooterState read
		// it as soon as the view is created.
		pollController = PollSession.getInstance();
        return inflater.inflate(R.layout.pollfragment, container, false);
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);


		// Order matters: refreshPoll assigns currentPoll and adapter, which updateFooterState
		// (notifyDataSetChanged in the answered state) and updateSubmitState (getSelectedCount)
		// then dereference.
		refreshPoll();
		updateFooterState();
		updateSubmitState();

		pollList.setOnItemClickListener(this);
		submitButton.setOnClickListener(this);
		// Registered after the first refresh; onDestroyView removes it so poll events stop
		// reaching views that no longer exist.
		WebinarPollService.getInstance().addListener(this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		WebinarPollService.getInstance().removeListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The state becomes answered before the submit thread starts, so updateFooterState hides
		// the submit button and shows the answered label at once.
		PollSession.getInstance().setPollState(PollController.PollState.ePollAnswered);
		updateFooterState();

		// submitAnswers runs on its own thread so the UI thread does not wait for it.
		Thread submitThrd = new Thread(new Runnable() {
			@Override
			public void run() {
				WebinarPollService.getInstance().submitAnswers(currentPoll);				
			}
		});
		
		submitThrd.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// isItemChecked follows the choice mode set in refreshPoll; the poll info records the
		// tapped row's new checked state, and then the submit button is re-evaluated.
		currentPoll.selectAnswer(position, pollList.isItemChecked(position));
		updateSubmitState();
	}
	
	private void refreshPoll() {		
		// Each refresh reloads the poll info and builds a new adapter, so a newly opened poll or a
		// result update does not reuse the previous list.
		currentPoll = pollController.getPollInfo();
		pollQuestion.setText(currentPoll.getQuestion());
		
		// In the result state the rows come from PollResultAdapter and the choice mode is left as
		// it is; otherwise the choice mode and row layout follow isMultipleChoice.
		if (pollController.getPollState().equals(PollController.PollState.ePollResult)) { 
			if (currentPoll.isMultipleChoice())
				answerHint.setText(R.string.Multiple_choice_result_hint);
			else
				answerHint.setText(R.string.Single_choice_result_hint);
			
			adapter = new PollResultAdapter(getActivity(),
					R.layout.poll_result, currentPoll.getAnswers());
		} else {
			if (currentPoll.isMultipleChoice()) {
				pollList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				answerHint.setText(R.string.Multi_choice_hint);

				adapter = new PollAnswerAdapter(getActivity(),
						R.layout.multichoice_answers_item, R.id.answer_text,
						currentPoll.getAnswers());
			} else {
				pollList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				answerHint.setText(R.string.Single_choice_hint);

				adapter = new PollAnswerAdapter(getActivity(),
						R.layout.singlechoice_answers_item, R.id.answer_text,
						currentPoll.getAnswers());
			}
		}
		
		pollList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private void updateSubmitState() {
		// Enabled only while getSelectedCount is above zero.
		submitButton.setEnabled(currentPoll.getSelectedCount() > 0);
	}
	
	private void updateFooterState() {
		// Three footer cases: answered hides the button and shows the answered label, result hides
		// the whole footer, and any other state shows the footer with the button and hides the
		// label.
		if (pollController.getPollState().equals(PollController.PollState.ePollAnswered)) {
			submitButton.setVisibility(View.GONE);
			answeredLabel.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			submitButton.setEnabled(false);
		}
		else if (pollController.getPollState().equals(PollController.PollState.ePollResult)) {
			footer.setVisibility(View.GONE);
		} else {
			// This enable is provisional: every caller runs updateSubmitState afterwards, which
			// disables the button again when no answer is selected.
			submitButton.setEnabled(true);
			submitButton.setVisibility(View.VISIBLE);
			answeredLabel.setVisibility(View.GONE);
			footer.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPollOpened() {
		// Runs the same refresh sequence as onViewCreated, posted to the UI thread because it
		// changes views.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				refreshPoll();
				updateFooterState();
				updateSubmitState();			
			}
		});
		
	}

	@Override
	public void onPollClosed() {

	}

	@Override
	public void onPollResult() {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				refreshPoll();
				updateFooterState();
				updateSubmitState();
			}
		});
		
	}
	
	@Override
	public void onPollHidden() {
		
	}
}
