package unnamed;

/**
 * A generic reference wrapper that holds a reference to the referent.
 * The reference to the referent must only be accessed through the get() method.  This allows
 * multiple threads to safely access the reference. A call to the clear() method will invalidate the reference itself.
 * @param <T> The referent type.
 */
public class WeakListenerRef<T>
{
	private boolean valid = true;
	private T referent;

	/**
	 * Creates a new WeakListenerRef object.
	 * @param ref The referent.  <b>Must not be null</b>.
	 */
	public WeakListenerRef(T ref)
	{
		if(ref == null)
			Logger2.error("ListenerReference object constructed with null reference parameter");
		
		this.referent = ref;
	}
	
	/**
	 * 'Clears' this reference's reference to the referent.
	 */
	public synchronized void clear()
	{
		valid = false;
		referent = null;
	}
	
	/**
	 * Accessor for the reference to the referent
	 * @return The referent or null if the reference has been cleared.
	 */
	public synchronized T get()
	{
		return valid ? referent : null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean result = false;
		if(obj != null && obj instanceof WeakListenerRef<?>)
		{
			if( obj == this )
				result = true;
			else
			{
				@SuppressWarnings("unchecked")
				WeakListenerRef<T> otherRef = (WeakListenerRef<T>)obj;
				result = get() == otherRef.get();
			}
			
		}
		
		return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		T ref = get();
		return ref == null ? -1 : ref.hashCode();
	}
}
