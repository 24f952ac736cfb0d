package unnamed;

import java.io.IOException;

public interface RestConnection {
	public SessionSettings getRequest();
	public void write(Object object) throws IOException;
	public AudioSettings getEntity();
	public SessionInfo getResponse();
}
