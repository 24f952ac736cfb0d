/*
 * Holds one voice gateway's address and name; the adapter reads the address from ipAddress or from
 * ip, depending on the section.
 */
package com.seltaren.android.gotomeeting.net.rest.meeting.audio;

public class VGW
{
    private String _ip;
    private String _name;

    public String getIp()
    {
        return _ip;
    }

    public void setIp(String ip)
    {
        _ip = ip;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }
}
