/*
 * Turns "PollsOrTestsOperation" setting changes into poll-state callbacks and sends the attendee's
 * answers back over a retrying subscription. register hooks into the connector, the poll channel
 * and the shared setting. Each setting event is normalized for the meeting build; open and result
 * events are parsed into a PollInfo kept in PollSession, and each non-null listener is told.
 * Answers go the other way: they are stored in PollSession, encoded with a build-reverted
 * operation 5 and sent. unregister undoes register and clears the singleton.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Singleton poll manager. register must run before submitAnswers or the stop task, because both use
 * the pollSubscription that register creates.
 */
public class WebinarPollService implements PollManager, ChannelManager.ChannelListener, EventListener {

    private static PollManager instance;
    private RetryingSubscription pollSubscription;
    private PollStopTask stopTask;
    /**
     * addListener, removeListener and dispatchPollEvent all take this object's lock, so these
     * methods cannot change the collection during a dispatch loop.
     */
    private final ListenerCollection<PollManager.PollStateListener> listeners = new ListenerCollection<PollManager.PollStateListener>();

    private WebinarPollService() {

    }

    public static synchronized PollManager getInstance() {
        if (instance == null) {
            instance = new WebinarPollService();
        }
        return instance;
    }

    @Override
    public void register() {
        stopTask = new PollStopTask();
        MCSConnector.getInstance().addListener(stopTask);
        JsonCodec documentBuilderFactory = new JsonDocument();
        pollSubscription = new RetryingSubscription(MCSConnector.getInstance().getSession(),
                41, 2000, this, documentBuilderFactory);
        // Setting events for "PollsOrTestsOperation" arrive through onParticipantSettingChanged and
        // onGlobalSettingChanged.
        SharedSettingsHolder.getSharedSettings().addListener("PollsOrTestsOperation", this);
    }

    private void stopPolling() {
        pollSubscription.stop();
    }

    @Override
    public synchronized void addListener(PollManager.PollStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void removeListener(PollManager.PollStateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onParticipantSettingChanged(String name, int owner, DataContainer settingData) {
        // The owner is dropped, so participant and global changes are handled alike.
        onGlobalSettingChanged(name, settingData);
    }

    @Override
    public void onGlobalSettingChanged(String name, DataContainer settingData) {
        Logger2
                .debug("newGlobalSettingEvent:: PollsOrTestsOperation:  " + settingData.toText());
        dispatchPollEvent(name, settingData);
    }

    @Override
    public void onReset() {
    }

    private synchronized void dispatchPollEvent(String name, DataContainer settingData) {
        int pollOperationEvent = 0;
        pollOperationEvent = settingData
                .getInt("PollsOrTestsOperation");
        Logger2
                .debug("WebinarPollService : pollOperationEvent received from ecContainer : " + pollOperationEvent);
        // Switches on the adjusted value. On build 1009 or older a raw 0 becomes 1 and opens a
        // poll, while on newer builds a raw 1 does.
        switch (adjustForBuild(pollOperationEvent)) {

            case 1:
                // The poll info is stored before listeners run, so they can read it from
                // PollSession; it is null if parsing failed.
                PollSession.getInstance().setPollInfo(fromContainer(settingData));
                for (PollManager.PollStateListener listener : listeners) {
                    if (listener != null) {
                        listener.onPollOpened();
                    }
                }
                break;
            case 2:
                // Close and hide events carry no poll data and leave PollSession unchanged.
                for (PollManager.PollStateListener listener : listeners) {
                    if (listener != null) {
                        listener.onPollClosed();
                    }
                }
                break;
            case 3:
                PollSession.getInstance().setPollInfo(fromContainer(settingData));
                for (PollManager.PollStateListener listener : listeners) {
                    if (listener != null) {
                        listener.onPollResult();
                    }
                }
                break;
            case 4:
                for (PollManager.PollStateListener listener : listeners) {
                    if (listener != null) {
                        listener.onPollHidden();
                    }
                }
                break;
            default:
                // Any other adjusted value is only logged.
                Logger2.debug("notifyListersOnPollEvent:: reached default case : "
                        + pollOperationEvent);
                break;
        }
    }

    public PollInfo fromContainer(DataContainer settingData) {
        PollInfo pollInfo = null;
        try {
            // A failure reading any field, here or in the helpers, is logged and yields null.
            String pollID = settingData.getString("pollID");
            String question = settingData.getString("Question");
            int noOfAns = settingData.getInt("NumAnswers");
            boolean isMultiChoice = settingData.getBoolean("IsMultipleChoice");
            // These branches test the build-adjusted value, as dispatchPollEvent does. Any other
            // value leaves pollInfo null.
            if (adjustForBuild(settingData.getInt("PollsOrTestsOperation")) == 3) {
                int numOfPossibleVoters = settingData
                        .getInt("NumPossibleVoters");
                int numOfActualVoters = settingData
                        .getInt("NumActualVoters");
                // A results event also carries voter counts and a vote tally for each answer.
                ArrayList<PollInfo.Answer> answers = readAnswersWithVotes(noOfAns, settingData);
                pollInfo = new PollInfo(pollID, question, answers, isMultiChoice, numOfPossibleVoters,
                        numOfActualVoters);
            } else if (adjustForBuild(settingData
                    .getInt("PollsOrTestsOperation")) == 1) {
                ArrayList<String> ansList = readAnswerNames(noOfAns, settingData);
                pollInfo = new PollInfo(pollID, question, ansList, isMultiChoice);
            }
        } catch (Exception e) {
            Logger2.error("WebinarPollService:: fromContainer Exception: " + e);
        }
        return pollInfo;
    }

    private ArrayList<String> readAnswerNames(int noOfAns, DataContainer settingData) {
        // Answers are keyed Answer1 to AnswerN, so NumAnswers 3 reads Answer1, Answer2 and
        // Answer3. A count of zero gives an empty list, and a negative count makes the ArrayList
        // constructor throw, which fromContainer catches.
        ArrayList<String> ansArray = new ArrayList<String>(noOfAns);
        for (int ansCnt = 1; ansCnt <= noOfAns; ansCnt++) {
            ansArray.add(settingData.getString("Answer"
                    + ansCnt));
        }
        return ansArray;
    }

    private ArrayList<PollInfo.Answer> readAnswersWithVotes(int noOfAns,
                                                            DataContainer settingData) {
        ArrayList<PollInfo.Answer> answersAlongVotes = new ArrayList<PollInfo.Answer>(noOfAns);
        for (int ansCnt = 1; ansCnt <= noOfAns; ansCnt++) {
            // A missing NumVotesAnswerK counts as 0 votes: with NumAnswers 2 and only
            // NumVotesAnswer1 = 5, the tallies are 5 and 0.
            PollInfo.Answer answer = new PollInfo.Answer(
                    settingData.getString("Answer"
                            + ansCnt),
                    settingData
                            .containsKey("NumVotesAnswer"
                                    + ansCnt) ? settingData
                            .getInt("NumVotesAnswer"
                                    + ansCnt)
                            : 0);
            answersAlongVotes.add(answer);
        }
        return answersAlongVotes;
    }

    public DataContainer toContainer(PollInfo pollQuestionInfo) {
        DataContainer ansContainer = new DataContainer(new JsonDocument());
        try {
            // Answers go out as operation 5, lowered to 4 on build 1009 or older.
            ansContainer.put("PollsOrTestsOperation",
                    revertForBuild(5));
            // The chosen answers go as a single bitmask value taken from PollInfo, sent alongside
            // the poll id.
            ansContainer.put("Answers",
                    pollQuestionInfo.getAnswerBitmask());
            ansContainer.put("pollID",
                    pollQuestionInfo.getPollId());
        } catch (Exception e) {
            Logger2.error("WebinarPollService:: toContainer Exception: " + e);
        }
        return ansContainer;
    }

    @Override
    public void submitAnswers(final PollInfo pollInfo) {
        // Stored before sending, so PollSession holds these answers even if the send throws.
        PollSession.getInstance().setPollInfo(pollInfo);
        pollSubscription.sendMessage(toContainer(pollInfo));
    }

    @Override
    public void unregister() {
        // Undoes register in the same order: connector listener, setting listener, then the
        // subscription, which is null if register never ran.
        MCSConnector.getInstance().removeListener(stopTask);
        SharedSettingsHolder.getSharedSettings().removeListener(
                "PollsOrTestsOperation");
        if (pollSubscription != null) {
            pollSubscription.close();
        }
        pollSubscription = null;
        stopTask = null;
        // The next getInstance builds a fresh object, which needs register again before use.
        instance = null;
    }

    // Meetings on build 1009 or older number the poll operations one lower.
    private int adjustForBuild(int operationEvent) {
        int build = MeetingModelImpl.getInstance().getMeetingInfo().getBuild();
        // For example, build 1009 with a raw 2 gives 3, a results event, while build 1010 keeps 2,
        // a close.
        if (build <= 1009) {
            operationEvent++;
        }
        Logger2.debug("Build No : " + build + "  OperationEvent Returned : "
                + operationEvent);
        return operationEvent;
    }

    /**
     * The inverse of adjustForBuild, used only for outgoing answers.
     */
    private int revertForBuild(int operationEvent) {
        int build = MeetingModelImpl.getInstance().getMeetingInfo().getBuild();
        if (build <= 1009) {
            operationEvent--;
        }
        Logger2.debug("BUild No : " + build + "  OperationEvent Returned : "
                + operationEvent);
        return operationEvent;
    }

    class PollStopTask extends ConnectorAdapter {
        private PollStopTask() {

        }

        @Override
        public void onLeftSession() {
            // Leaving the session stops the subscription but does not close it; unregister is what
            // closes it.
            stopPolling();
        }
    }

    @Override
    public void onPublicAnswer(int owner, int name, DataContainer args) {

    }

}
