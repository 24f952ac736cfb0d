/*
 * Pairs a selected flag and a supported flag for one audio mode; both are boxed Booleans that stay
 * null until set, so callers that unbox them must handle null.
 */
package com.seltaren.android.gotomeeting.net.rest.meeting.audio;

public class Mode
{
    private Boolean _selected;
    private Boolean _supported;

    public Boolean getSelected()
    {
        return _selected;
    }

    public void setSelected(Boolean selected)
    {
        _selected = selected;
    }

    public Boolean isSupported()
    {
        return _supported;
    }

    public void setSupported(Boolean supported)
    {
        _supported = supported;
    }
}
