package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A thread-safe collection of listeners.  The iterator is a weakly consistent iterator.  
 * @param <T> The listener type
 */
public class ListenerCollection<T> implements Iterable<T>
{
	private CopyOnWriteArrayList<WeakListenerRef<T>> refs = new CopyOnWriteArrayList<WeakListenerRef<T>>();
	private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
	
	/**
	 * Adds a listener to this collection
	 * @param listener The listener to add
	 * @return <code>true</code> if the listener was added; <code>false</code>, otherwise.
	 */
    public synchronized boolean add(T listener)
    {
    	WeakListenerRef<T> ref = new WeakListenerRef<T>(listener);
    	return ( !refs.contains(ref) && refs.add(ref) );
    }

	/**
	 * Removes a listener from this collection
	 * @param listener The listener to remove.
	 * @return <code>true</code> if the listener was removed; <code>false</code>, otherwise.
	 */
    public synchronized boolean remove(T listener)
    {
    	boolean result;
    	int index = refs.indexOf(new WeakListenerRef<T>(listener));
    	if(index > -1)
    	{
    		WeakListenerRef<T> ref = refs.get(index);
    		ref.clear();
    		
    		refs.remove(index);
    		result = true;
    	}
    	else
    		result = false;
    	
    	return result;
    }

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean result = false;

		if( obj != null && obj instanceof ListenerCollection<?> )
		{
			if( obj == this )
				result = true;
			else
			{
				@SuppressWarnings("unchecked")
				ListenerCollection<T> other = (ListenerCollection<T>)obj;
				
				Iterator<T> thisIter = iterator();
				Iterator<T> otherIter = other.iterator();
				
				// first, make sure they're both either empty or non-empty 
				result = (thisIter.hasNext() == otherIter.hasNext());
				
				while(result == true && thisIter.hasNext() && otherIter.hasNext())
				{
					T thisListener = thisIter.next();
					T otherListener = otherIter.next();
					
					result = 
						thisListener.equals(otherListener) && 
						(thisIter.hasNext() == otherIter.hasNext());
				}
			}
		}
		
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public Iterator<T> iterator()
	{
		return new ListenerIterator(refs);
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	@SuppressWarnings("unused")
	protected void finalize() throws Throwable
	{
		super.finalize();
	}

	/**
	 * A weakly consistent iterator
	 */
	class ListenerIterator implements Iterator<T>
	{
		private Iterator<WeakListenerRef<T>> refIterator = null;		
		
		/**
		 * Creates a new ListenerIterator object.
		 * @param list The listener list.
		 */
		public ListenerIterator(CopyOnWriteArrayList<WeakListenerRef<T>> list)
		{
			refIterator = list.iterator();
		}
		
		private T nextListener = null;
		
		/*
		 * (non-Javadoc)
		 * @see java.util.Iterator#hasNext()
		 */
		@Override
		public boolean hasNext()
		{
			while(nextListener == null && refIterator.hasNext())
				nextListener = refIterator.next().get();
			
			return nextListener != null;
		}

		/*
		 * (non-Javadoc)
		 * @see java.util.Iterator#next()
		 */
		@Override
		public T next()
		{
			if(!hasNext())
				throw new NoSuchElementException();
			
			T result = nextListener;
			nextListener = null;
			return result;
		}

		/*
		 * (non-Javadoc)
		 * @see java.util.Iterator#remove()
		 */
		@Override
		public void remove()
		{
			throw new UnsupportedOperationException();
		}
	}
}
