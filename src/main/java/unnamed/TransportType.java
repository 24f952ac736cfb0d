/*
 * Wraps an integer transport type; toString names 0 and 1 and returns null for any other value.
 */
package unnamed;

public class TransportType
{
	public int type;

	public TransportType(int type)
	{
		this.type = type;
	}

	@Override
	public String toString()
	{

		String s = null;

		switch (type)
		{
			case 0 :
				s = "DirectTCP";
				break;
			case 1 :
				s = "HTTP";
				break;
			default :
				break;
		}
		return s;
	}
}
