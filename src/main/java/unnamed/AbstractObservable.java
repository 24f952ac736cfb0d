package unnamed;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * An implementation of an Observable that uses weak references for its observers.
 * - Supports thread-safe subscribers being added/removed with reentrant read/write locks
 * - Cleans up dead references when observers are subscribed or unsubscribed
 * - Ensures that dead references are cleaned up before new observers are added
 */
public abstract class AbstractObservable<E> implements Observable<E>
{
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	
	private Lock readLock = lock.readLock();
	private Lock writeLock = lock.writeLock();
	
	private ArrayList<WeakReference<Observer<E>>> observers = new ArrayList<WeakReference<Observer<E>>>();

	/// This is the queue from which dead references are purged in purgeDeadReferences()
	private ReferenceQueue<Observer<E>> deadRefs = new ReferenceQueue<Observer<E>>();

	/*
	 * Purges all staged reference objects in the queue from the observers list.  It is SAFE to call this
	 * method from add() and remove().  The write lock is acquired during this procedure.
	 */
	private void purgeDeadReferences()
	{
        try
        {
            writeLock.lockInterruptibly();
        }
        catch(InterruptedException e)
        {
	        Logger2.debug(String.format("%s::checkForDeadReferences() - write lock acquisition interrupted; abandoning check...", getClass().getName()));
	        return;
        }
        
        try
        {
			Reference<? extends Observer<E>> ref = null;
			while( ( ref = deadRefs.poll() ) != null )
				observers.remove(ref);
        } finally {
        	writeLock.unlock();
        }
	}
	
	/**
	 * Adds the observer to the list of observers interested in this observable.
	 * 
	 * @param observer A non-<code>null</code> observer reference.
	 */
	@Override
	public void addObserver(Observer<E> observer)
	{
		// fail-fast
		if(observer == null)
			throw new IllegalArgumentException("observer must not be null");
		
        try
        {
            writeLock.lockInterruptibly();
        }
        catch(InterruptedException e)
        {
	        Logger2.debug(String.format("%s::addObserver() - write lock acquisition interrupted; abandoning add...", getClass().getName()));
	        return;
        }
        
        try
        {
        	purgeDeadReferences();
        	
    		int len = observers.size();
    		for(int i=0;i<len;i++)
    		{
    			// already added
    			if(observers.get(i).get() == observer)
    				return;
    		}
    		
    		observers.add(new WeakReference<Observer<E>>(observer, deadRefs));
        } 
        finally 
        {
        	writeLock.unlock();
        }
	}
	
	@Override
	public void removeObserver(Observer<E> observer)
	{
		// fail-fast
		if(observer == null)
			throw new IllegalArgumentException("observer must not be null");

        try
        {
            writeLock.lockInterruptibly();
        }
        catch(InterruptedException e)
        {
	        Logger2.debug(String.format("%s::removeObserver() - write lock acquisition interrupted; abandoning remove...", getClass().getName()));
	        return;
        }
        
        try
        {
        	purgeDeadReferences();
        	
    		int len = observers.size();
    		for(int i=0;i<len;i++)
    		{
    			if(observers.get(i).get() == observer)
    			{
    				observers.remove(i);
    				return;
    			}
    		}
        } finally {
        	writeLock.unlock();
        }
        
		Logger2.debug(String.format("%s::removeObserver() - observer wasn't found (%d)", getClass().getName(), observer.hashCode()));		
	}

	/**
	 * Returns the number of observers for this observable instance.
	 * 
	 * @return (int) The number of observers.
	 */
	public int countObservers() 
	{
		return observers.size();
	}
	
	/**
	 * notifyObservers
	 * 
	 * Loop through the observers and call update(this, data) on each.
	 * 
	 * @param data Data which explains the observable event.
	 */
    protected void notifyObservers(E data)
    {
        try
        {
            readLock.lockInterruptibly();
        }
        catch(InterruptedException e)
        {
	        Logger2.debug(String.format("%s::notifyObservers() - read lock acquisition interrupted; abandoning notify...", getClass().getName()));
	        return;
        }
        
    	ArrayList<WeakReference<Observer<E>>> snapshot;
    	try
        {
    	    snapshot = new ArrayList<WeakReference<Observer<E>>>(observers);
    	} finally {
    		readLock.unlock();
    	}

		// notify any/all observers of event, logging any exceptions with Logger2.error
	    int len = snapshot.size();
	    for(int i=0;i<len;i++)
	    {
	    	Observer<E> observer = snapshot.get(i).get();
	    	if(observer != null)
	    	{
	    		try
	    		{
	    			observer.update(this, data);
	    		}
	    		catch(Exception ex)
	    		{
	    			Logger2.error("Observable.notifyObservers()", ex);
	    			Logger2.error(String.format("%s::notifyObservers() - uncaught exception from observer %s (%d): %s", 
	    					getClass().getName(), observer.getClass().getName(), observer.hashCode(), ex.toString()));
	    		}
	    	}
	    }
	}
}
