package unnamed;

/**
 * An observer of an Observable.
 * @param <E> The type of object to notify observes with.
 */
public interface Observer<E> 
{
	/**
	 * This method is called when information about an Observable object
	 * which this Observer was registered for changes.
	 *        
	 * @param observable the Observable object.
	 * @param arg an argument passed to the notifyObservers method.
	 */ 
   public abstract void update(Observable<E> observable, E arg);
}
