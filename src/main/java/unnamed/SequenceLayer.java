package unnamed;

import java.io.DataOutput;

/**
 * The layer under the retransmit layer; packets pass it unchanged.
 */
public class SequenceLayer extends StackLayer {
  public SequenceLayer(StackElement system, ScheduleSet context) {
    super(0, system);
  }

  @Override
  protected void writeHeader(DataOutput stream, Object header) {
  }
}
