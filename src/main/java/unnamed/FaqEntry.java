package unnamed;

/**
 * Holds a question together with its answer.
 */

public class FaqEntry {

    /**
     * Fields are set only in the constructor and exposed read-only, so an entry does not change
     * after creation.
     */
    private String questionText;
    private String answerText;
    private int questionId;
    /**
     * The pair ID is kept as a string, unlike the numeric question ID.
     */
    private String qaId;
    private boolean isPublic;

    /**
     * Constructor to create the FaqEntry
     *
     * @param questionText the text for the question
     * @param answerText   the text for the answer
     * @param questionId   the ID for the original question
     * @param qaId         the ID for the Q&A pair
     * @param isPublic     whether this Q&A was sent to everyone or not
     */
    public FaqEntry(String questionText, String answerText, int questionId, String qaId, boolean isPublic) {
        // Values are stored as given; null texts or a null qaId are accepted.
        this.questionText = questionText;
        this.answerText = answerText;
        this.questionId = questionId;
        this.qaId = qaId;
        this.isPublic = isPublic;
    }

    /**
     * @return True if this Q&A was shared to everyone, false if only to this attendee
     */
    public boolean isPublic() {
        return isPublic;
    }

    /**
     * @return the string version of the Q&A ID
     */
    public String getQaId() {
        return qaId;
    }

    /**
     * @return the string for the text of the question
     */
    public String getQuestionText() {
        return questionText;
    }

    /**
     * @return the string for the text of the answer
     */
    public String getAnswerText() {
        return answerText;
    }

    /**
     * @return the ID for the question
     */
    public int getQuestionId() {
        return questionId;
    }
}
