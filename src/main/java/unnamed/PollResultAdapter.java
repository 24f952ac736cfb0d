/*
 * Draws each poll answer as a coloured bar filled in proportion to its votes, along with its text
 * and a rounded percentage. getView sets the container's weight sum to the number of actual voters
 * and the bar's weight to the answer's votes, so the layout does the scaling. Both the weight sum
 * and the percentage read the poll from PollSession on every call.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.citrix.saas.revuu.R;

import java.util.ArrayList;

public class PollResultAdapter extends ArrayAdapter<PollInfo.Answer>
{
	private LayoutInflater inflater;
	private int layoutResource;
	private Context context;

	/**
	 * Colors are picked by position and repeat from the first after the fifth answer.
	 */
	int answerColors[] = new int[] { R.color.Poll_ResultColor_1, R.color.Poll_ResultColor_2, R.color.Poll_ResultColor_3, R.color.Poll_ResultColor_4, R.color.Poll_ResultColor_5 };
	
	public PollResultAdapter(Context context, int layoutId, ArrayList<PollInfo.Answer> answers)
	{
		super(context, layoutId, answers);
		this.inflater = LayoutInflater.from(context);
		this.layoutResource = layoutId;
		this.context = context;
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

		LinearLayout rootLayout = (LinearLayout) view.findViewById(R.id.PollResultBackgroundContainer);
		// With 12 actual voters, the container's weights add up to 12.
		rootLayout.setWeightSum(PollSession.getInstance().getPollInfo().getActualVoters());
		
		LinearLayout background = (LinearLayout) view.findViewById(R.id.PollResultBackground);
		// For example, position 6 uses index 1, the second colour.
		background.setBackgroundColor(this.context.getResources().getColor(answerColors[position % answerColors.length]));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) background.getLayoutParams();
		// An answer with 3 of 12 votes fills a quarter of the row.
		lp.weight = item.getVotes();
		background.setLayoutParams(lp);
		
		TextView questionText = (TextView) view.findViewById(R.id.PollResultQuestionText);
		questionText.setText(item.getText());

		TextView questionPercentage = (TextView) view.findViewById(R.id.PollResultQuestionPercentage);
		// One vote out of three gives 33.33, shown as 33%; two give 66.67, shown as 67%. With zero
		// voters, 0.0 divided by 0.0 is NaN, which Math.round turns into 0, so the row shows 0%.
		double percentage =  (double)item.getVotes() * 100 / (double)PollSession.getInstance().getPollInfo().getActualVoters();
		questionPercentage.setText(String.valueOf((int)Math.round(percentage)) + "%");

		return view;
	}
	
}
