/*
 * Checked I/O exception that carries, besides its message, a list of JSON objects given at
 * construction.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class BadDeliveryException extends IOException
{
	private final List<JSONObject> badDeliveries;
	public BadDeliveryException(String message, List<JSONObject> badDelivery)
	{
		super(message);
		this.badDeliveries = badDelivery;
	}		
}
