package unnamed;

/**
 * Runs the join flow: start, retry, pause, resume or cancel the join, with listeners told of
 * attempts that did not join.
 */
public interface JoinMeetingFlow {
    void startJoin();

    void addJoinListener(MeetingListener listener);

    void retryJoin();

    void resumeJoin();

    void pauseJoin();

    void cancelJoin();

    WebinarRegistration getRegistration();
}
