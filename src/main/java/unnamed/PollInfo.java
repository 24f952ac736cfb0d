/*
 * Holds one poll's question and answers together with the local selection. It turns that selection
 * into a short bitmask of answer indices.
 */
package unnamed;

import java.util.ArrayList;

public class PollInfo{
	private String pollId;
	private String question;
	private int answerCount;
	private boolean multipleChoice;
	private int possibleVoters;
	private int actualVoters;
	private ArrayList<Answer> answers = null;
	private int selectedCount;
	/**
	 * Wraps each text in an unselected Answer with zero votes; both voter counts stay 0.
	 */
	public PollInfo(String pollID,String question, ArrayList<String> answers, boolean isMultipleChoice) {
		this.pollId = pollID;
		this.question = question;
		this.answerCount = answers.size();
		this.multipleChoice = isMultipleChoice;
		this.answers = new ArrayList<Answer>(answerCount);
		addAnswers(answers);
	}
	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show here.
	 */
	public PollInfo(String pollID, String question, ArrayList<Answer> answers, boolean isMultipleChoice, int numOfPossibleVoters, int numOfActualVoters) {
		this.pollId = pollID;
		this.question = question;
		this.answerCount = answers.size();
		this.multipleChoice = isMultipleChoice;
		this.possibleVoters = numOfPossibleVoters;
		this.actualVoters = numOfActualVoters;
		this.answers = answers;
	}
	private void addAnswers(ArrayList<String> answersList){
		for (String answer : answersList) {
			answers.add(new Answer(answer));
		}
	}

	public String getQuestion() {
		return question;
	}

	public boolean isMultipleChoice() {
		return multipleChoice;
	}

	public String getPollId() {
		return pollId;
	}

	public ArrayList<Answer> getAnswers() {
		return answers;
	}
		
	public int getActualVoters() {
		return actualVoters;
	}

	/**
	 * In single-choice mode every answer is cleared first, so at most one stays selected. position
	 * must be a valid index into the list.
	 */
	public void selectAnswer(int position, boolean selection) {
		for (Answer ansItem : answers) {
			if (!multipleChoice)
				ansItem.selected = false;
		}
		answers.get(position).selected = selection;
		// selectedCount moves by one per call, based on the selection flag alone and not on
		// whether the answer's state actually changed.
		selectedCount = selection ? ++selectedCount : --selectedCount;
	}
	
	/**
	 * Bit i stands for answer i. With multiple choice all selected bits combine: answers 0 and 2
	 * give 1 + 4 = 5. With single choice only the highest selected index is kept. Only the first
	 * answerCount entries are read.
	 */
	public short getAnswerBitmask() {
		short answersBitmask = 0;
		short bitmask;
		for (short answerIndex = 0; answerIndex < answerCount; answerIndex++) {
			if (answers.get(answerIndex).selected) {
				// The cast keeps the low 16 bits, so index 15 sets the sign bit and higher indices
				// add no bit.
				bitmask = (short) (1 << answerIndex);
				if (multipleChoice) {
					answersBitmask ^= bitmask;
				} else {
					answersBitmask = bitmask;
				}
				
			}
		}
		return answersBitmask;
	}

	public int getSelectedCount() {
		return selectedCount;
	}
	public static class Answer
	{
		private boolean selected;
		private String text;
		private int votes;
		public Answer(String ans) {
			this.text = ans;
		}
		public Answer(String ans, int numOfVotes) {
			this.text = ans;
			this.votes = numOfVotes;
		}
		public String getText() {
			return text;
		}
		public boolean isSelected() {
			return selected;
		}

		public int getVotes() {
			return votes;
		}
	}
}
