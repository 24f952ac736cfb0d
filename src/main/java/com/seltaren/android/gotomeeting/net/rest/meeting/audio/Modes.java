/*
 * Groups four Mode slots, one for each dial-in style, behind plain getters and setters. No slot is
 * created here, so each getter returns null until its setter has run, and a caller must check for
 * that before reading the inner flags.
 */
package com.seltaren.android.gotomeeting.net.rest.meeting.audio;

public class Modes
{
    private Mode _voipMode;
    private Mode _tollMode;
    private Mode _tollFreeMode;
    private Mode _privateMode;

    public Mode getVoipMode()
    {
        return _voipMode;
    }

    public void setVoipMode(Mode voipMode)
    {
        _voipMode = voipMode;
    }

    public Mode getTollMode()
    {
        return _tollMode;
    }

    public void setTollMode(Mode tollMode)
    {
        _tollMode = tollMode;
    }

    public Mode getTollFreeMode()
    {
        return _tollFreeMode;
    }

    public void setTollFreeMode(Mode tollFreeMode)
    {
        _tollFreeMode = tollFreeMode;
    }

    public Mode getPrivateMode()
    {
        return _privateMode;
    }

    public void setPrivateMode(Mode privateMode)
    {
        _privateMode = privateMode;
    }
}
