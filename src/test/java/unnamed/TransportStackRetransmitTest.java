/*
 * Builds a transport stack over a fake connection whose receive hands out queued frames, and
 * registers channel 0, which records the body character of each delivered packet. Frames with
 * sequence 1, 1 and 2 are queued and the scheduled work run: the repeat is dropped, a and b are
 * delivered, and no stack event is raised. A frame with sequence 7 then leaves a gap; it is not
 * delivered and the stack reports event 5 to the connection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.seltaren.android.gotomeeting.NativeLibraryLoader;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The retransmit rules of the session's transport stack, on frames as the server sends them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransportStackRetransmitTest {
  /**
   * Frames waiting for receive, taken from the front; receive returns null once it is empty.
   */
  private final Vector<byte[]> arriving = new Vector<byte[]>();
  private final Vector<String> delivered = new Vector<String>();
  private final Vector<Integer> stackEvents = new Vector<Integer>();

  @Test
  public void repeatedFrameIsDroppedAndGapFailsConnection() throws Exception {
    NativeLibraryLoader.load();
    DefaultItemRegistry schedules = new DefaultItemRegistry();
    TransportStackFactory factory = new TransportStackFactory(true, true);
    Stack2 stack = factory.createStack(new Connection() {
      public void handleStackEvent(int eventCode) {
        stackEvents.add(eventCode);
      }

      public byte[] receive() {
        return arriving.isEmpty() ? null : arriving.remove(0);
      }

      public void write(byte[] frame) {
      }
    }, schedules);
    stack.setSettings(factory.createSettings());
    stack.wire();
    stack.registerChannel(new SharedChannel() {
      public int getId() {
        return 0;
      }

      public void detach() {
      }

      public void setUpper(StackElement upper) {
      }

      public void setLower(StackElement lower) {
      }

      public StackElement getLower() {
        return null;
      }

      public void push(PacketQueue queue) {
        while (!queue.isEmpty()) {
          // Offset 8 is where arrive puts the body character, after eight header bytes.
          delivered.add(new String(queue.removeFirst().body.toByteArray(), 8, 1));
        }
      }

      public void pull(PacketQueue queue) {
      }

      public void handleEvent(int eventCode) {
      }
    });
    stack.connect(new ConnectionOptions());

    arrive(1, "a");
    arrive(1, "a");
    arrive(2, "b");
    // Nothing is delivered until the items the stack scheduled in the registry are run here.
    schedules.runAll(null);
    assertEquals("[a, b]", delivered.toString());
    assertEquals(0, stackEvents.size());

    arrive(7, "c");
    schedules.runAll(null);
    assertEquals("[a, b]", delivered.toString());
    assertEquals("[5]", stackEvents.toString());
  }

  private void arrive(int seq, String body) {
    // Nine bytes: two zeros, the sequence as a big-endian short, four zeros, then the body
    // character; sequence 7 gives bytes 0x00 and 0x07.
    arriving.add(new byte[] {0, 0, (byte) (seq >> 8), (byte) seq, 0, 0, 0, 0, (byte) body.charAt(0)});
  }
}
