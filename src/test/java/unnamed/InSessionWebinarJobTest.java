/*
 * Drives a registrant's webinar screen under Robolectric while the organizer acts over its own
 * connection to the meeting server. Before each test the app joins the running webinar and waits
 * until the body shows the waiting room. The organizer then publishes settings, channel messages
 * or routed messages. Each test waits until the screen shows the result, idling the main looper on
 * every check so that posted UI work runs. Whatever the app sends back is caught by listeners and
 * subscriptions on the organizer's session, so each job is checked at both ends.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.Peer.await;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.citrix.saas.revuu.R;
import com.seltaren.android.gotomeeting.AppStart;
import com.seltaren.android.presentation.InSessionActivityPhone;
import com.seltaren.android.presentation.WaitingRoomFragment;
import com.seltaren.android.presentation.presession.RunningMeetingJoin;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A registrant's jobs in a webinar joined from the app's start, on the webinar's screen: raise hand,
 * Q&A and polls. The organizer is a second connection to the stand-in meeting server.
 */
@RunWith(RobolectricTestRunner.class)
public class InSessionWebinarJobTest extends RunningMeetingJoin {
  /**
   * Set in inTheWebinar before each test and used by the test and its helpers.
   */
  private InSessionActivityPhone screen;

  @Before
  public void inTheWebinar() throws Exception {
    joinById(runningWebinar().id);
    screen = opened(InSessionActivityPhone.class);
    awaitScreen("in the webinar", () ->
        screen.getSupportFragmentManager().findFragmentById(R.id.insession_body) instanceof WaitingRoomFragment);
  }

  @Test
  public void raisedHandReachesTheOrganizerAndComesBack() throws Exception {
    final Vector<Integer> seen = new Vector<Integer>();
    // The organizer records the Value of every RaisedHand participant setting it hears, so both
    // raising and lowering show up in order.
    organizer.settings.addListener("RaisedHand", new EventListener() {
      public void onParticipantSettingChanged(String name, int participantId, DataContainer setting) {
        seen.add(setting.getInt("Value"));
      }

      public void onGlobalSettingChanged(String name, DataContainer setting) {
      }

      public void onReset() {
      }
    });
    DataContainer allCanRaiseHand = new DataContainer(new JsonDocument());
    allCanRaiseHand.put("Value", true);
    // The hand button only appears once the organizer allows everyone to raise a hand.
    organizer.settings.set("AllCanRaiseHand", allCanRaiseHand);
    final View hand = screen.findViewById(R.id.insession_footer_hand);
    awaitScreen("hand shown", () -> hand.isShown());
    hand.performClick();
    // Raised means the button is selected on the screen and the organizer's last heard value is
    // non-zero; lowered, on the next line, needs the last value to be back at 0.
    awaitScreen("raised", () -> hand.isSelected() && !seen.isEmpty() && seen.lastElement() != 0);
    hand.performClick();
    awaitScreen("lowered", () -> !hand.isSelected() && seen.lastElement() == 0);
  }

  @Test
  public void questionsAreAnsweredInPublicAndInPrivate() throws Exception {
    final Vector<DataContainer> asked = new Vector<DataContainer>();
    final Vector<Integer> askers = new Vector<Integer>();
    // The organizer subscribes on channel 30 to catch each question the app sends, together with
    // the asker's id.
    new RetryingSubscription(organizer.session, 30, 500, new ChannelManager.ChannelListener() {
      public void onPublicAnswer(int senderId, int channel, DataContainer question) {
        askers.add(senderId);
        asked.add(question);
      }
    }, new JsonDocument());
    Thread.sleep(1500); // the app's question channel opens on its subscription's next retry (1 s) after the join
    View tab = screen.findViewById(R.id.insession_footer_qanda);
    assertTrue(tab.isShown());
    tab.performClick();
    // Questions arrive in the order they were asked, so asked.get(0) is "Lunch?" and asked.get(1)
    // is "Where?".
    ask("Lunch?");
    ask("Where?");
    await("questions asked", () -> asked.size() == 2);

    DataContainer answer = answer(asked.get(0), "at noon", true);
    // The public answer goes out on channel 31, a separate channel from the one the questions
    // arrive on.
    new RetryingSubscription(organizer.session, 31, 500, null, new JsonDocument()).sendMessage(answer);
    answer = answer(asked.get(1), "for you, in the hall", false);
    MessageRouter router = new MessageRouter2(organizer.session, new JsonDocument());
    router.open();
    // The private answer is routed to the asker's participant id on the QandA port rather than
    // sent on the channel.
    router.deliverMessage(askers.get(1), "QandA", answer);
    final View body = screen.findViewById(R.id.insession_body);
    awaitScreen("answers under their questions", () -> {
      String shown = AppStart.shownText(body);
      // With (?s), .* spans line breaks, so the pattern only requires each answer to follow its
      // own question, in the order asked.
      return shown.matches("(?s).*Lunch\\?\n.*at noon\n.*Where\\?\n.*for you, in the hall\n.*");
    });
  }

  @Test
  public void aPollShowsAndItsAnswerReachesTheOrganizer() throws Exception {
    final Vector<DataContainer> answers = new Vector<DataContainer>();
    // Channel 41 carries the app's poll answers to the organizer.
    new RetryingSubscription(organizer.session, 41, 500, new ChannelManager.ChannelListener() {
      public void onPublicAnswer(int senderId, int channel, DataContainer message) {
        answers.add(message);
      }
    }, new JsonDocument());
    Thread.sleep(2500); // the app's poll channel opens on its subscription's next retry (2 s) after the join
    // The stand-in's sessions run build 1, on which the operations count from 0: 0 opens a poll.
    organizer.settings.set("PollsOrTestsOperation", InSessionRulesTest.pollOperation(0));
    awaitScreen("poll shown", () -> {
      TextView question = (TextView) screen.findViewById(R.id.poll_question);
      return question != null && question.isShown() && question.getText().toString().equals("Lunch?");
    });
    ListView choices = (ListView) screen.findViewById(R.id.pollList);
    assertTrue(choices.isShown());
    // Clicking position 1, the second row, is heard by the organizer below as Answers 2 with
    // operation 4.
    choices.performItemClick(choices.getChildAt(1), 1, 1);
    View submit = screen.findViewById(R.id.poll_submit_button);
    assertTrue(submit.isShown() && submit.isEnabled());
    submit.performClick();
    await("answer heard", () -> !answers.isEmpty() && "p1".equals(answers.get(0).getString("pollID"))
        && answers.get(0).getInt("PollsOrTestsOperation") == 4 && answers.get(0).getInt("Answers") == 2);
    awaitScreen("answered", () -> screen.findViewById(R.id.poll_answered).isShown());
  }

  @Test
  public void sixResultsShowAndAPollOpenedAfterThemCanBeAnswered() throws Exception {
    Thread.sleep(2500); // the app's poll channel opens on its subscription's next retry (2 s) after the join
    // On build 1, operation 2 shows a poll's results and 0 opens a poll.
    DataContainer results = InSessionRulesTest.pollOperation(2);
    // The results grow to six answers: Answer1 and Answer2 come from pollOperation, and the loop
    // adds "option 3" to "option 6".
    results.put("NumAnswers", 6);
    for (int i = 3; i <= 6; i++) {
      results.put("Answer" + i, "option " + i);
    }
    organizer.settings.set("PollsOrTestsOperation", results);
    awaitScreen("results shown", () -> {
      View footer = screen.findViewById(R.id.poll_footer);
      ListView list = (ListView) screen.findViewById(R.id.pollList);
      // Results show as the footer gone and one list row for each of the six answers.
      return footer != null && footer.getVisibility() == View.GONE && list.getCount() == 6;
    });
    final ListView resultList = (ListView) screen.findViewById(R.id.pollList);
    // Position 5 is the last of the zero-based rows 0 to 5.
    resultList.setSelection(5); // the user scrolls to the last result
    awaitScreen("the sixth result shown", () -> resultList.getLastVisiblePosition() == 5);
    DataContainer next = InSessionRulesTest.pollOperation(0);
    // A new pollID makes this a different poll from p1, whose results are on screen.
    next.put("pollID", "p2");
    organizer.settings.set("PollsOrTestsOperation", next);
    awaitScreen("the new poll can be answered", () -> screen.findViewById(R.id.poll_submit_button).isShown());
  }

  /** Types the question and sends it. */
  private void ask(String question) {
    ((EditText) screen.findViewById(R.id.InputQuestion)).setText(question);
    // With the text entered, the send button has to be both shown and enabled before it is
    // clicked.
    View send = screen.findViewById(R.id.SendQuestion);
    assertTrue(send.isShown() && send.isEnabled());
    send.performClick();
  }

  /** The organizer's answer to the question, to everyone or to the asker alone. */
  private static DataContainer answer(DataContainer question, String text, boolean toAll) {
    // ID, AskerQID and Question are copied from the question so the app can place the answer under
    // it, and ToAll chooses between public and private.
    DataContainer answer = new DataContainer(new JsonDocument());
    answer.put("ID", question.getString("ID"));
    answer.put("AskerQID", question.getInt("AskerQID"));
    answer.put("Question", question.getString("Question"));
    answer.put("AnswerText", text);
    answer.put("ToAll", toAll);
    return answer;
  }

  /** Runs the main looper until the condition holds. */
  private static void awaitScreen(String what, Callable<Boolean> condition) throws Exception {
    // Peer.await checks once, then up to 400 more times, 50 ms apart, which gives about 20 s; each
    // check here first runs any pending main-looper tasks.
    await(what, () -> {
      shadowOf(Looper.getMainLooper()).idle();
      return condition.call();
    });
  }
}
