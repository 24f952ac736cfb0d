/*
 * Mirrors the session's shared objects locally and passes their changes to listeners by object
 * name. The constructor registers for "sharedObject" events, and initialize subscribes to the
 * participant and session spaces. handle then caches each decoded value per owner and tells that
 * name's listeners whether the object was created, changed or deleted. An event with no name goes
 * to every listener as sharedSpaceEnabled. publish writes back through the session and picks the
 * space from the owner. This object's monitor guards both maps, but handle's callbacks run after
 * the lock is released.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The session's store of named objects, kept by the meeting server: each participant's own
 * objects in one space, the session's in another. Listeners hear each object published under
 * their name, those already known first.
 */
public class SettingsStoreImpl extends TypedListener implements SharedSpace {
  private Session session;
  private int participantSpace;
  private int sessionSpace;
  private JsonCodec participantFactory;
  private JsonCodec sessionFactory;
  private Hashtable<String, Vector<SharedSettingsListener>> listeners = new Hashtable<String, Vector<SharedSettingsListener>>();
  /**
   * Maps each name to its owners' latest values. A delete leaves an empty map under the name, and
   * clear empties the cache without telling listeners.
   */
  private Hashtable<String, ObjectMap> objects = new Hashtable<String, ObjectMap>();

  /**
   * @param enabled kept as given; the store always starts on initialize()
   */
  public SettingsStoreImpl(Session session, int participantSpace, int sessionSpace, boolean enabled,
                           JsonCodec participantFactory, JsonCodec sessionFactory) {
    this.session = session;
    this.participantSpace = participantSpace;
    this.sessionSpace = sessionSpace;
    this.participantFactory = participantFactory;
    this.sessionFactory = sessionFactory;
    // Registration happens before initialize subscribes, so the handler is already in place when
    // objects start arriving.
    session.addEventListener("sharedObject", this);
  }

  @Override
  public void initialize() {
    session.subscribeObjects(participantSpace);
    session.subscribeObjects(sessionSpace);
  }

  @Override
  public synchronized void addListener(String name, SharedSettingsListener listener) {
    Vector<SharedSettingsListener> named = listeners.get(name);
    if (named == null) {
      named = new Vector<SharedSettingsListener>();
      listeners.put(name, named);
    }
    named.addElement(listener);
    // A listener that joins late is replayed every cached owner as a create event while the lock
    // is held.
    ObjectMap known = objects.get(name);
    if (known != null) {
      for (Enumeration owners = known.keys(); owners.hasMoreElements(); ) {
        IntHolder owner = (IntHolder) owners.nextElement();
        listener.createSharedObjectEvent(name, owner.value, (DataContainer) known.get(owner));
      }
    }
  }

  @Override
  public synchronized void removeListener(String name, SharedSettingsListener listener) {
    Vector<SharedSettingsListener> named = listeners.get(name);
    if (named != null) {
      named.removeElement(listener);
    }
  }

  @Override
  public void publish(String name, DataContainer data) throws IOException {
    publish(name, session.getParticipantId(), data);
  }

  @Override
  public void publish(String name, int owner, DataContainer data) throws IOException {
    try {
      // Owner 0 goes to the session space and any other owner to the participant space. For
      // example, the one-argument publish uses this participant's id, while
      // SharedSettingsManagerImpl.set(name, value) passes 0.
      session.publishObject(owner == 0 ? sessionSpace : participantSpace, name, owner, data.getContent());
    } catch (IllegalStateException e) {
      // Only the message is carried over, which turns the session's runtime failure into the
      // checked IOException the interface declares.
      throw new IOException(e.getMessage());
    }
  }

  @Override
  public synchronized void clear() {
    objects.clear();
  }

  @Override
  public void handle(Event event) {
    Session.ObjectEvent object = (Session.ObjectEvent) event;
    Object[] named;
    boolean created = false;
    DataContainer data = null;
    synchronized (this) {
      // The listeners are copied under the lock so the callbacks below run without it, and a
      // listener added or removed meanwhile does not disturb the loop.
      Vector<SharedSettingsListener> registered = object.objectName == null ? null : listeners.get(object.objectName);
      named = registered == null ? new Object[0] : registered.toArray();
      if (object.objectName != null) {
        ObjectMap known = objects.get(object.objectName);
        if (known == null) {
          known = new ObjectMap();
          objects.put(object.objectName, known);
        }
        // A null value means the owner's object was removed. data stays null, which selects the
        // delete callback below.
        if (object.value == null) {
          known.remove(object.owner);
        } else {
          // The decoder follows the space the event came from: the session space uses
          // sessionFactory, and any other space uses participantFactory.
          JsonCodec factory = object.space == sessionSpace ? sessionFactory : participantFactory;
          data = new DataContainer(factory, object.value);
          // If put returns null, this owner had no earlier value, so the event is a create and
          // otherwise a change. For example, the first value from owner 7 is a create and the
          // second is a change.
          created = known.put(object.owner, data) == null;
        }
      }
    }
    // An event without a name changes no cache entry and reaches the listeners of every name.
    if (object.objectName == null) {
      for (Object listener : allListeners()) {
        ((SharedSettingsListener) listener).sharedSpaceEnabled();
      }
      return;
    }
    for (Object listener : named) {
      SharedSettingsListener l = (SharedSettingsListener) listener;
      if (data == null) {
        l.deleteSharedObjectEvent(object.objectName, object.owner);
      } else if (created) {
        l.createSharedObjectEvent(object.objectName, object.owner, data);
      } else {
        l.changeSharedObjectEvent(object.objectName, object.owner, data);
      }
    }
  }

  /**
   * A listener registered under several names appears once per name, so it hears
   * sharedSpaceEnabled that many times.
   */
  private synchronized Object[] allListeners() {
    Vector<SharedSettingsListener> all = new Vector<SharedSettingsListener>();
    for (Vector<SharedSettingsListener> named : listeners.values()) {
      all.addAll(named);
    }
    return all.toArray();
  }
}
