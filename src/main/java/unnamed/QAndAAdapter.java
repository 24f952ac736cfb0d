/*
 * Lists Q&A entries in three row kinds: unanswered question, public answer and private answer.
 * Each kind has its own layout and holder class. getItemViewType picks the kind from whether an
 * answer exists and whether it is public. getView reuses a row only when its tag holds the
 * matching holder class. The constructor registers with QAndAModel, so each added question
 * triggers a refresh on the UI thread until unregisterListener is called. The context must be an
 * Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.citrix.saas.revuu.R;

import java.util.ArrayList;

public class QAndAAdapter extends ArrayAdapter<FaqEntry> implements QuestionManager.QuestionAddedListener
{
	private Context context;
	private LayoutInflater inflater;
	
	public QAndAAdapter(Context context, int textViewResourceId, ArrayList<FaqEntry> qAndAMessages)
	{
		super(context, textViewResourceId, qAndAMessages);
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	QAndAModel.getInstance().addMessageListener(this);
	}
	
	public void unregisterListener()
	{
		// Undoes the registration made in the constructor; until then, added questions keep
		// posting refreshes to this adapter's context.
		QAndAModel.getInstance().removeMessageListener(this);
	}

	@Override
	public int getViewTypeCount()
	{
		// Must cover every value getItemViewType returns (0, 1 and 2), since the list keeps a
		// separate recycling pool per type.
		return 3;
	}
	
	@Override
    public int getItemViewType(int position) 
	{
        FaqEntry item = this.getItem(position);
        // A null answer gives 0 whatever isPublic says; an answered public entry gives 1 and an
        // answered private entry gives 2.
        int type = 0;
        if (item.getAnswerText() != null)
        {
            type = (item.isPublic() ? 1 : 2);
        }
        
        return type;
	}
	
	/**
	 * The argument is a view type from getItemViewType, not a row position; any value outside 0 to
	 * 2 falls back to the unanswered layout.
	 */
	private int getLayoutForType(int position)
	{
		int lay = R.layout.unanswered_question;
		switch (position)
		{
			case 0: lay = R.layout.unanswered_question; break;
			case 1: lay = R.layout.public_answer; break;
			case 2: lay = R.layout.private_answer; break;
		}

		return lay;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		FaqEntry item = this.getItem(position);
		View view = convertView;
        int type = getItemViewType(position);
        // Both prefixes are read on every call and put in front of the stored question and answer
        // texts.
        String questionPrefix = this.context.getString(R.string.QuestionPrefix);
        String answerPrefix = this.context.getString(R.string.AnswerPrefix);
		switch (type) 
		{
            case 0:
            	Logger.debug("QAndA, getting view: unanswered");
                // A recycled row can carry another type's holder: the model's list changes on the
                // session's thread before the refresh posted to the UI thread, and a layout in
                // between keeps a row under the new type. Such a row is not reused.
                UnansweredHolder holder = null;
                if (view == null || !(view.getTag() instanceof UnansweredHolder))
                {
                	view = this.inflater.inflate(getLayoutForType(type), parent, false);
                	holder = new UnansweredHolder();
                	holder.questionView = (TextView)view.findViewById(R.id.unansweredQuestion);
        			// The link mask is set only when a row is inflated, before its first setText,
        			// so a reused row keeps the setting it was built with.
        			if (false == AccountRestrictions.isAccountModificationBlocked(this.context))
        			{
        				holder.questionView.setAutoLinkMask(Linkify.ALL);
        			}
            		view.setTag(holder);
	            }
                else
                {
	                holder = (UnansweredHolder) view.getTag();
	            }
                
                // Text is set on every call, reused or not, so a recycled row never shows the
                // previous entry.
                holder.questionView.setText(questionPrefix + item.getQuestionText());
                break;
            case 1:
            	Logger.debug("QAndA, getting view: answer is Public");
            	PublicAnswerHolder publicAnswerHolder = null;
            	if (view == null || !(view.getTag() instanceof PublicAnswerHolder))
            	{
            		view = this.inflater.inflate(getLayoutForType(type), parent, false);
                	publicAnswerHolder = new PublicAnswerHolder();
                	publicAnswerHolder.questionView = (TextView)view.findViewById(R.id.question);
                	publicAnswerHolder.answerView = (TextView)view.findViewById(R.id.publicAnswer);
        			if (false == AccountRestrictions.isAccountModificationBlocked(this.context))
        			{
        				publicAnswerHolder.questionView.setAutoLinkMask(Linkify.ALL);
        				publicAnswerHolder.answerView.setAutoLinkMask(Linkify.ALL);
        			}
                	view.setTag(publicAnswerHolder);
            	}
            	else
            	{
            		publicAnswerHolder = (PublicAnswerHolder) view.getTag();
            	}
            	
            	publicAnswerHolder.questionView.setText(questionPrefix + item.getQuestionText());
            	// Only answered entries reach this case, so the answer text here is never null.
            	publicAnswerHolder.answerView.setText(answerPrefix + item.getAnswerText());
                break;
            case 2:
            	Logger.debug("QAndA, getting view: answer is Private");
            	PrivateAnswerHolder privateAnswerHolder = null;
            	if (view == null || !(view.getTag() instanceof PrivateAnswerHolder))
            	{
            		view = this.inflater.inflate(getLayoutForType(type), parent, false);
                	privateAnswerHolder = new PrivateAnswerHolder();
                	privateAnswerHolder.questionView = (TextView)view.findViewById(R.id.question);
                	privateAnswerHolder.answerView = (TextView)view.findViewById(R.id.privateAnswer);
        			if (false == AccountRestrictions.isAccountModificationBlocked(this.context))
        			{
        				privateAnswerHolder.questionView.setAutoLinkMask(Linkify.ALL);
        				privateAnswerHolder.answerView.setAutoLinkMask(Linkify.ALL);
        			}
                	view.setTag(privateAnswerHolder);
            	}
            	else
            	{
            		privateAnswerHolder = (PrivateAnswerHolder) view.getTag();
            	}
            	
            	privateAnswerHolder.questionView.setText(questionPrefix + item.getQuestionText());
            	privateAnswerHolder.answerView.setText(answerPrefix + item.getAnswerText());
            	break;
        }

		return view;
	}
	
    /**
     * Holds the row's text views; the unanswered holder fills only questionView. The subclasses
     * add no fields and only let getView tell row kinds apart with instanceof.
     */
    class MessageViewHolder
    {
    	TextView questionView;
    	TextView answerView;

    	private MessageViewHolder()
    	{
    	}
    }
    
    class PublicAnswerHolder extends MessageViewHolder
    {
    	private PublicAnswerHolder()
    	{
    		super();
    	}
    }
    
    class PrivateAnswerHolder extends MessageViewHolder
    {
    	private PrivateAnswerHolder()
    	{
    		super();
    	}
    }
    
    class UnansweredHolder extends MessageViewHolder
    {
    	private UnansweredHolder()
    	{
    		super();
    	}
    }

    /**
     * May be called off the UI thread, so the refresh is posted. Holding the QAndAModel instance's
     * lock during notifyDataSetChanged orders the refresh with other code that synchronizes on
     * that model.
     */
    @Override
    public void onQuestionAdded(final FaqEntry qAndAMessage)
    {
    	((Activity) this.context).runOnUiThread(new Runnable()
    	{
			@Override
			public void run()
			{
		    	synchronized (QAndAModel.getInstance())
				{
				    notifyDataSetChanged();   
				}
			}
    	});
    }
}
