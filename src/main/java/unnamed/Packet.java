package unnamed;

import com.seltaren.foundation.utils.DataBuffer;

/**
 * A channel packet: its id within its sender's stream, a type and the data.
 */
public class Packet {
  public int id;
  public DataBuffer data;
  private int type;

  public Packet(int id, int type, DataBuffer data) {
    this.id = id;
    this.type = type;
    this.data = data;
  }

  public int getType() {
    return type;
  }
}
