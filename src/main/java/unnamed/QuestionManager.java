package unnamed;

import java.util.ArrayList;

/**
 * Question-and-answer entries, with listeners for visibility changes and for newly added
 * questions.
 */
public interface QuestionManager {

    interface QuestionListener {
        void onVisibilityChanged(boolean visible);
    }

    interface QuestionAddedListener{
        void onQuestionAdded(FaqEntry qa);
    }
    
    void start();

	boolean isEnabled();
	
	void addQuestion(FaqEntry qa);
    
	void refresh();
	
    void addQuestionAddedListener(QuestionAddedListener l);
    
    void removeQuestionAddedListener(QuestionAddedListener l);
	
	void addListener(QuestionListener l);
	
	void removeListener(QuestionListener l);

	/**
	 * Finds the answer for the entry with this uuid.
	 */
	String findAnswer(String Auuid);

	ArrayList<FaqEntry> getQuestions();
}
