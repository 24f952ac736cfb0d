package com.seltaren.android.gotomeeting.net.rest.meeting.audio;

/**
 * Audio access codes per role. Each role stays null unless the JSON supplied it.
 */
public class AccessCodes {
    private String _moderator;
    private String _speaker;
    private String _listener;

    public String getModerator()
    {
        return _moderator;
    }

    public void setModerator(String moderator)
    {
        _moderator = moderator;
    }

    public String getSpeaker()
    {
        return _speaker;
    }

    public void setSpeaker(String speaker)
    {
        _speaker = speaker;
    }

    public String getListener()
    {
        return _listener;
    }

    public void setListener(String listener)
    {
        _listener = listener;
    }
}
