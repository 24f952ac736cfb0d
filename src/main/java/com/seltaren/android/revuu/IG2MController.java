/*
 * Declares the controller operations the app calls: event handling, service and handler wiring,
 * starting and leaving a meeting, publishing the business card and starting services.
 */
package com.seltaren.android.revuu;

import android.os.Handler;

public interface IG2MController {
	public void handleEvent(int event, Object data);

	public void setService(G2MService service);

	public void setHandler(Handler handler);

	public void leaveMeeting(boolean organizerEndsMeeting);

	public void startMeeting();

	public void clearHandler();

	public void publishMyBusinessCard();

	public void startServices();
}
