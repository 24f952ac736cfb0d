package unnamed;

/**
 * An object to which observers can be added and from which they can be removed.
 * @param <E> The type of object to notify observes with.
 */
public interface Observable<E> 
{
	/**
	 * Adds an observer to this observable object.  The same observer may only be added once.
	 * @param observer The observer to add.
	 */
	void addObserver(Observer<E> observer);
	/**
	 * Removes an observer from this observable object.
	 * @param observer The observer to remove.
	 */
	void removeObserver(Observer<E> observer);
}
