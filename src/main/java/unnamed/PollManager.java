/*
 * Contract for registering with poll events, managing state listeners and submitting a PollInfo's
 * answers; listeners hear open, close, result and hide events.
 */
package unnamed;

public interface PollManager {
    void register();

    void addListener(PollStateListener listener);

    void removeListener(PollStateListener listener);

    void submitAnswers(PollInfo pollInfo);

    void unregister();

    interface PollStateListener {
        void onPollOpened();

        void onPollClosed();

        void onPollResult();

        void onPollHidden();
    }
}
