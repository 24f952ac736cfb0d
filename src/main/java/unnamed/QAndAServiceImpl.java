/*
 * Sends typed questions over the question subscription and turns answers from either subscription,
 * or from the "QandA" router port, into FaqEntry items in QAndAModel. open sets up the session,
 * one shared JSON codec, the router and both subscriptions. StopTask then opens the router on join
 * and stops the subscriptions on leave. close tears these down and clears the singleton.
 */
package unnamed;

/**
 * Singleton controller for the question-and-answer channels. open must run before sendQuestion,
 * because sendQuestion sends through questionChannel and open is what creates it.
 */
public class QAndAServiceImpl implements ChannelController,
		ChannelManager.ChannelListener, MessageRouter.PortListener {

	private static ChannelController instance = null;
	/**
	 * Static, so numbering carries on across close and a fresh instance; it is read and bumped
	 * only inside sendQuestion.
	 */
	private static int nextQuestionId = 1;
	private Session sessionContext;
	private StopTask stopTask;
	private MessageRouter router;
	private RetryingSubscription answerChannel;
	private RetryingSubscription questionChannel;

	public static synchronized ChannelController getInstance() {
		if (instance == null) {
			instance = new QAndAServiceImpl();
			// Runs only when a new instance is made, so the model is registered again after close
			// has cleared the singleton.
			QAndAModel.getInstance().register();
		}
		return instance;
	}

	private QAndAServiceImpl() {

	}

	@Override
	public void open() {
		JsonCodec documentBuilderFactory = new JsonDocument();
		sessionContext = MCSConnector.getInstance().getSession();

		stopTask = new StopTask();
		MCSConnector.getInstance().addListener(stopTask);

		router = new MessageRouter2(sessionContext, documentBuilderFactory);
		// Private answers sent to the "QandA" port arrive in onPortMessage.
		router.registerListener("QandA", this);

		questionChannel = new RetryingSubscription(sessionContext,
				30, 1000, this, documentBuilderFactory);
		// Both subscriptions use this object as listener, so answers on either channel reach
		// onPublicAnswer.
		answerChannel = new RetryingSubscription(sessionContext,
				31, 1000, this, documentBuilderFactory);
	}

	public void stopChannels() {
		if (questionChannel != null)
			questionChannel.stop();
		if (answerChannel != null)
			answerChannel.stop();

	}

	@Override
	public void close() {
		MCSConnector.getInstance().removeListener(stopTask);

		// The null checks let close run even when open never did.
		if (questionChannel != null)
			questionChannel.close();
		if (answerChannel != null)
			answerChannel.close();

		if (router != null)
			router.close();

		instance = null;
	}

	@Override
	public synchronized void sendQuestion(String questionText) {
		Logger2.debug("QAndAService: sending question  = " + questionText);
		FaqEntry question = new FaqEntry(questionText, null, nextQuestionId,
				buildQuestionId(nextQuestionId), false);
		// Bumped after the entry is built, so ids run 1, 2, 3 in the process even when a send
		// fails.
		nextQuestionId++;
		QAndAModel.getInstance().addMessage(question);

		// The entry is already in the model, so a failed send is only logged and not retried; this
		// includes a null questionChannel before open.
		try {
			questionChannel.sendMessage(toContainer(question));
		} catch (Exception e) {
			Logger2.error("QAndAservice: Question cannot be sent. Channels not available.\n"
					+ " Exception caught: " + e);
		}
	}

	private String buildQuestionId(int questionId) {
		// For user id "u7" and question 3 this gives "u7-3".
		return MeetingModelImpl.getInstance().getUserId() + "-"
				+ questionId;
	}

	public DataContainer toContainer(FaqEntry question) {
		DataContainer container = new DataContainer(new JsonDocument());
		container.put(
				"ID",
				buildQuestionId(question.getQuestionId()));
		container.put(
				"Question",
				question.getQuestionText());
		container.put(
				"TimeAsked",
				sessionContext.getTime());
		container.put(
				"AskerUserID",
				MeetingModelImpl.getInstance().getUserId());
		container.put(
				"AskerQID", question.getQuestionId());
		return container;
	}

	@Override
	public void onPublicAnswer(int senderId, int channelNumber,
			DataContainer ecContainer) {
		Logger2.debug("QAndAService: received public answer  = "
				+ ecContainer.getString(
						"AnswerText"));
		QAndAModel.getInstance().addMessage(fromContainer(ecContainer));
	}

	@Override
	public void onPortMessage(int senderId, String port,
			DataContainer ecContainer) {
		Logger2.debug("QAndAService: received private answer = "
				+ ecContainer.getString(
						"AnswerText"));
		// Public and private answers take the same path through fromContainer; only the log line
		// differs.
		FaqEntry privateAnswer = fromContainer(ecContainer);
		QAndAModel.getInstance().addMessage(privateAnswer);
	}

	private FaqEntry fromContainer(DataContainer ecContainer) {
		String questionText;
		// Answers without question text are matched back to a stored question by their "ID"
		// string, for example "u7-3".
		if (ecContainer.containsKey(
				"Question")) {
			questionText = ecContainer.getString(
					"Question");
		} else {
			questionText = QAndAModel.getInstance().findQuestionText(
					ecContainer.getString(
							"ID"));
		}
		return new FaqEntry(questionText,
				ecContainer.getString("AnswerText"),
				ecContainer.getInt(
						"AskerQID"),
				ecContainer.getString("ID"),
				ecContainer.getBoolean("ToAll"));
	}

	/**
	 * Once joined, the router opens, so that private answers can arrive; on leaving, both
	 * subscriptions are stopped.
	 */
	class StopTask extends ConnectorAdapter {
		private StopTask() {
		}

		@Override
		public void onJoined() {
			router.open();
		}

		@Override
		public void onLeftSession() {
			stopChannels();
		}
	}
	
}
