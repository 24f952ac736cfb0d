package unnamed;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session whose participants share an end-to-end key: the salt that the key is derived with
 * is published by one participant and fetched from the server by the others.
 */
public class E2ESession extends Session {
  public E2ESession(ScheduleSet schedules) {
    super(schedules);
  }

  /**
   * Publishes this participant's salt with the signature that proves the key it was made with.
   */
  public void publishSalt(byte[] salt, byte[] signature, int spi) {
    try {
      send(op("publishSalt").put("salt", Base64.encodeToString(salt, Base64.NO_WRAP))
              .put("signature", Base64.encodeToString(signature, Base64.NO_WRAP)).put("spi", spi));
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Asks for the salt that anchor published; it arrives as a "salt" SaltEvent.
   */
  public void subscribeSalt(int anchor, int spi) {
    try {
      send(op("subscribeSalt").put("anchor", anchor).put("spi", spi));
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  @Override
  protected void dispatch(String name, JSONObject frame) throws JSONException {
    if (name.equals("salt")) {
      fire(new SaltEvent(frame.getInt("anchor"), Base64.decode(frame.getString("salt"), Base64.NO_WRAP),
              Base64.decode(frame.getString("signature"), Base64.NO_WRAP)));
    } else {
      super.dispatch(name, frame);
    }
  }

  static class SaltEvent extends Event {
    int anchor;
    byte[] salt;
    byte[] signature;

    SaltEvent(int anchor, byte[] salt, byte[] signature) {
      super("salt");
      this.anchor = anchor;
      this.salt = salt;
      this.signature = signature;
    }
  }
}
