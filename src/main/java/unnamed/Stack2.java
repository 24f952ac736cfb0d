package unnamed;

/**
 * A whole transport stack, from the channels down to the connection.
 */
public interface Stack2 extends StackElement {
  void setSettings(Settings2 settings);

  void connect(ConnectionOptions options);

  void wire();

  void unwire();

  void close();

  void registerChannel(SharedChannel channel);

  void setInitialData(Object initialData);

  /**
   * Takes an event raised inside the stack.
   */
  void handleOutBoundEvent(int eventCode);
}
