package unnamed;

import java.util.ArrayList;

/**
 * Question-and-answer entries, with listeners for visibility changes and for newly added
 * questions.
 */
public interface QuestionManager {

    interface QuestionListener {
        void onCanAskChanged(boolean canAsk);
    }

    interface QuestionAddedListener{
        void onQuestionAdded(FaqEntry qa);
    }

    /**
     * Starts following the "AllCanAskQuestions" setting.
     */
    void register();

    /**
     * Finds the question text for the entry with this id.
     */
    String findQuestionText(String qAndAID);

    void addMessage(FaqEntry message);

    ArrayList<FaqEntry> getMessages();

    boolean isCanQAndA();

    /**
     * Clears the entries and stops following the setting.
     */
    void reset();

    void addMessageListener(QuestionAddedListener l);

    void removeMessageListener(QuestionAddedListener l);

    void addCanQAndAListener(QuestionListener l);

    void removeCanQAndAListener(QuestionListener l);
}
