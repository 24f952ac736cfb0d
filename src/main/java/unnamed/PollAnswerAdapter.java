/*
 * Shows each poll answer as a checkable row and freezes every row once the poll has been answered.
 * getView reuses or inflates a row, copies the answer's text and selection to it, and mirrors the
 * selection into the parent ListView. isEnabled and the per-row setEnabled both read the poll
 * state from PollSession, so taps stop once it reaches ePollAnswered.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.ArrayList;

public class PollAnswerAdapter extends ArrayAdapter<PollInfo.Answer>
{
	private LayoutInflater inflater;
	private int layoutResource;
	
	public PollAnswerAdapter(Context context, int layoutId, int textViewId, ArrayList<PollInfo.Answer> answers)
	{
		super(context, layoutId, textViewId, answers);
		this.inflater = LayoutInflater.from(context);
		this.layoutResource = layoutId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PollInfo.Answer item = this.getItem(position);
		View view = convertView;
		
		if (view == null)
		{  
			view = this.inflater.inflate(this.layoutResource, parent, false);
		}

		// The layout's root view must be a CheckedTextView, or this cast fails.
		CheckedTextView answerView = (CheckedTextView) view;
		answerView.setText(item.getText());
		answerView.setChecked(item.isSelected());
		
		// keep the ListView's checked state in sync with the answer
		((ListView)parent).setItemChecked(position, item.isSelected());
		
		// enable or disable item view on state of poll
		view.setEnabled(PollSession.getInstance().getPollState() != PollController.PollState.ePollAnswered);
		
		return view;
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		return PollSession.getInstance().getPollState() != PollController.PollState.ePollAnswered;
	}
}
