package unnamed;

/**
 * A channel as a stack element: the top of a transport stack under its id.
 */
public interface SharedChannel extends StackElement {
  int getId();

  void detach();
}
