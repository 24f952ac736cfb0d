/*
 * Drives DispatchHandler directly with dispatch ids and events built as TContainer strings,
 * checking the result codes it returns. A registered SessionCallbacks notes each mute state and
 * voice association the handler reports in heard, so the order of dispatches is the order of the
 * asserted list, and unregistering answers differently once the callbacks are gone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.seltaren.android.util.TContainer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The voice engine's events as the app reads them: result codes and the mute states. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceDispatchTest {
    private final List<String> heard = new ArrayList<String>();
    private final DispatchHandler handler = new DispatchHandler();

    @Test
    public void resultCodesAnswerTheEngine() {
        // No listener is registered in this test, yet a complete mute event on dispatch 6 still
        // answers 2000, while a missing event answers 2002.
        assertEquals(2005, handler.handleDispatch(13, event("connId", 4)));
        assertEquals(2002, handler.handleDispatch(6, null));
        assertEquals(2000, handler.handleDispatch(6, event("connId", 4, "orgState", 0, "selfState", 0)));
    }

    /** An organizer's mute outranks a self mute; without either the connection is unmuted. */
    @Test
    public void muteEventsGiveTheMuteState() {
        handler.registerListener(callbacks);
        // orgState 1 gives eForced even with selfState 1; orgState 0 with selfState 1 gives eSelf;
        // both 0 give eUnmuted.
        handler.handleDispatch(6, event("connId", 4, "orgState", 1, "selfState", 1));
        handler.handleDispatch(6, event("connId", 4, "orgState", 0, "selfState", 1));
        handler.handleDispatch(6, event("connId", 4, "orgState", 0, "selfState", 0));
        // Dispatch 3 reports the association first, then the mute state under the VoIP id, 7.
        handler.handleDispatch(3, event("VoIPConnID", 7, "PSTNConnID", 0, "type", 1, "orgState", 0, "selfState", 1));
        assertEquals("[4 eForced, 4 eSelf, 4 eUnmuted, voip 7 pstn 0 type 1, 7 eSelf]", heard.toString());
        assertEquals(2000, handler.unregisterListener(callbacks).getCode());
        // A second unregister of the same callbacks answers 2008 instead of 2000.
        assertEquals(2008, handler.unregisterListener(callbacks).getCode());
    }

    private static String event(Object... namesAndValues) {
        TContainer args = new TContainer();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // Arguments are taken in pairs, a name followed by its value.
            args.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        // The handler is given the container's string form.
        return args.toString();
    }

    private final SessionCallbacks callbacks = new SessionCallbacks() {
        public void onVoiceConnected() {
        }

        public void onVoiceDisconnected() {
        }

        public ErrorCode onVoiceAssociation(int voip, int pstn, int type) {
            heard.add("voip " + voip + " pstn " + pstn + " type " + type);
            return ServerErrorCode.CODE_2000;
        }

        public ErrorCode onMuteChanged(int connId, Participant.MuteState state) {
            heard.add(connId + " " + state);
            return ServerErrorCode.CODE_2000;
        }

        public void onConnectionsDropped(List<Integer> ids) {
        }
    };
}
