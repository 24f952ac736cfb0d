/*
 * Keeps one list of TypedListener per event name and hands an event to each listener under that
 * name, in the order they were added; adding the same listener twice delivers to it twice.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Hands each event to the listeners subscribed under its name.
 */
public class TopicRegistry implements Subscriptions {
  private Hashtable<String, Vector<TypedListener>> topics = new Hashtable<String, Vector<TypedListener>>();

  @Override
  public synchronized void addListener(String name, TypedListener listener) {
    Vector<TypedListener> listeners = topics.get(name);
    if (listeners == null) {
      listeners = new Vector<TypedListener>();
      topics.put(name, listeners);
    }
    listeners.addElement(listener);
  }

  @Override
  public synchronized void removeListener(String name, TypedListener listener) {
    Vector<TypedListener> listeners = topics.get(name);
    if (listeners != null) {
      listeners.removeElement(listener);
    }
  }

  public void notifyTopic(Event event) {
    Object[] listeners;
    synchronized (this) {
      Vector<TypedListener> subscribed = topics.get(event.getName());
      if (subscribed == null) {
        return;
      }
      // Copying under the lock lets the listeners run unlocked, so one of them may add or remove
      // listeners while an event is being delivered.
      listeners = subscribed.toArray();
    }
    for (Object listener : listeners) {
      ((TypedListener) listener).handle(event);
    }
  }
}
