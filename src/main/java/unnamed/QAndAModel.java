/*
 * Holds the question-and-answer message list and the "AllCanAskQuestions" permission flag.
 * register() subscribes to that global setting; each change goes through setCanQAndA to the
 * canQAndA listeners. addMessage appends a message and, for an answered one, first drops the
 * matching unanswered entry with the same id. It then notifies the message listeners after
 * releasing the lock. reset() unsubscribes and clears the list, but leaves the flag and the
 * listeners as they are.
 */
package unnamed;

import java.util.ArrayList;

public class QAndAModel implements QuestionManager, EventListener
{
    private static QuestionManager instance;

    private ListenerCollection<QuestionAddedListener> messageListeners = new ListenerCollection<>();
    private ListenerCollection<QuestionListener> canQAndAListeners = new ListenerCollection<>();

    /**
     * Stays true until the first setting change arrives.
     */
    private boolean canQAndA = true;
    private ArrayList<FaqEntry> messages = new ArrayList<FaqEntry>();

    private QAndAModel()
    {
    }

    public static synchronized QuestionManager getInstance()
    {
        if ( instance == null )
            instance = new QAndAModel();

        return instance;
    }

    @Override
    public void register()
    {
        SharedSettings sharedSettingsMgr = SharedSettingsHolder.getSharedSettings();
        sharedSettingsMgr.addListener("AllCanAskQuestions", this);
    }

    @Override
    public String findQuestionText(String qAndAID)
    {
        // Returns the question text of the first entry with this id, or null if none matches.
        String questionText = null;

        for (FaqEntry qAndAMessage : messages)
        {
            if (qAndAMessage.getQaId().equals(qAndAID))
            {
                questionText = qAndAMessage.getQuestionText();
                break;
            }
        }

        return questionText;
    }

    /**
     * Removes at most one entry, and only an unanswered one. The break also avoids continuing a
     * for-each over a list that was just changed, which would throw
     * ConcurrentModificationException.
     */
    private void removeExistingMessage(FaqEntry newFaqMessage)
    {
        for (FaqEntry oldFaqMessage : this.messages)
        {
            if (oldFaqMessage.getQaId().equals(newFaqMessage.getQaId()) && oldFaqMessage.getAnswerText() == null)
            {
                this.messages.remove(oldFaqMessage);
                break;
            }
        }
    }

    @Override
    public void addMessage(FaqEntry message)
    {
        synchronized (this)
        {
            // Unanswered messages are appended without a duplicate check, so asking with the same
            // id twice stores two entries.
            if ((message.getAnswerText() != null))
                removeExistingMessage(message);

            // now add the 'answered' or 'asked' message
            messages.add(message);
        }
        // Listeners run after the synchronized block ends, so they are called without this model's
        // lock held.
        for(QuestionAddedListener listener : messageListeners)
        {
            if(listener!=null)
            {
                listener.onQuestionAdded(message);
            }
        }
    }

    @Override
    public ArrayList<FaqEntry> getMessages()
    {
        // Returns the live list rather than a copy; later addMessage and reset calls change what
        // the caller holds.
        return messages;
    }

    @Override
    public boolean isCanQAndA()
    {
        return canQAndA;
    }

    private void setCanQAndA( boolean value)
    {
        canQAndA = value;

        for(QuestionListener listener : canQAndAListeners)
        {
            if(listener!=null)
            {
                listener.onCanAskChanged(canQAndA);
            }
        }
    }

    @Override
    public void reset()
    {
        SharedSettingsHolder.getSharedSettings().removeListener("AllCanAskQuestions");

        synchronized (this)
        {
            messages.clear();
        }
    }

    @Override
    public void addMessageListener( QuestionAddedListener listener)
    {
        messageListeners.add(listener);
    }

    @Override
    public void removeMessageListener( QuestionAddedListener listener)
    {
        messageListeners.remove(listener);
    }

    @Override
    public void addCanQAndAListener( QuestionListener listener)
    {
        canQAndAListeners.add(listener);
    }

    @Override
    public void removeCanQAndAListener( QuestionListener listener)
    {
        canQAndAListeners.remove(listener);
    }

    @Override
    public void onParticipantSettingChanged(String key, int id, DataContainer value)
    {
    }

    @Override
    public void onGlobalSettingChanged(String key, DataContainer value)
    {
        // The key is ignored, since "AllCanAskQuestions" is the only key registered. The new flag
        // comes from the container's "Value" boolean.
        boolean canQAndA = value.getBoolean("Value");
        setCanQAndA(canQAndA);
    }

    @Override
    public void onReset()
    {
    }
}
