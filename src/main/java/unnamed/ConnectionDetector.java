/*
 * Background thread that checks whether the server named in the meeting model's session info is
 * reachable by opening a socket from the SSL factory. Each pass rereads host and port and connects
 * within connectTimeout. On success it notifies the listener and ends; on failure it sleeps
 * retryDelay milliseconds and repeats. Any exception that escapes a pass, such as an interrupt
 * during the sleep, logs an error and stops the thread.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLSocketFactory;

/*
 * Repeatedly tries to open a socket to the meeting server until it succeeds or is stopped
 */
public class ConnectionDetector extends Thread {
	
	private final int retryDelay = 5000;

	private int connectTimeout = 5000;

	private ConnectionListener listener = null;

	/**
	 * Volatile so that requestStop() from another thread is seen by the loop, which checks it
	 * before each attempt.
	 */
	private volatile boolean running = true;

	public ConnectionDetector(ConnectionListener listener) {
		this.listener = listener;
	}

	public void requestStop() {
		this.running = false;
	}

	@Override
	public void run() {
		boolean connected = false;
		Socket socket = null;

		try {

			while (running && connected == false) {

				SSLSocketFactory socketFactory = SslSocketFactories.getSocketFactory();

				// Read on each pass, so a changed server address or port is picked up on retry.
				MeetingModel meetingModel = MeetingModelImpl.getInstance();
				String server = meetingModel.getSessionInfo().getServerIP();
				int port = meetingModel.getSessionInfo().getServerPort();

				Logger2.info("ConnectionDetector.run(): Trying to connect to " + server + ":" + port);

				try {
					socket = socketFactory.createSocket();
					socket.connect(new InetSocketAddress(server, port), connectTimeout);
					connected = true;
				}
				catch (SocketTimeoutException e) {
					connected = false;
					Logger2.error("SocketTimeoutException occured ",e);
				}
				catch (IOException e)
				{
					connected = false;
				}
				finally {

					// Closed even after a successful connect, since the socket only tests
					// reachability.
					if (socket != null && socket.isClosed() == false)
					{
						try
						{
							socket.close();
						}
						catch (IOException e)
						{
							Logger2.error("ConnectionDetector.run(): Error closing socket used to test connection.");
						}
					}
				}

				if (connected)
				{
					Logger2.info("ConnectionDetector.run(): Connection successful to " + server + ":" + port);
					if (listener != null)
					{
						listener.onConnectionEstablished();
					}
				}
				else
				{
					Logger2.info("ConnectionDetector.run(): Unable to connect to " + server + ":" + port);
					Logger2.debug("ConnectionDetector.run(): Will try again in " + retryDelay);
					
					sleep(retryDelay);
				}

			}

		}
		catch (Exception e) {
			Logger2.error("ConnectionDetector.run(): Error while trying to detect connection ", e);
			running = false;
		}
	}
}
