package unnamed;

import java.io.DataOutput;

/**
 * Joins the stack's upper layers to its protocol layer; packets pass it unchanged.
 */
public class StackBridge extends StackLayer {
  public StackBridge(StackElement system) {
    super(0, system);
  }

  @Override
  protected void writeHeader(DataOutput stream, Object header) {
  }
}
