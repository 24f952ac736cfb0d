package com.seltaren.android.gotomeeting.voice;

/**
 * Called back by the native voice engine with an event id (1 to 12) and its arguments as
 * TContainer XML; returns a server error code.
 */
public interface IJNIDispatchHandler {
    int handleDispatch(int eventId, String argumentString);
}
