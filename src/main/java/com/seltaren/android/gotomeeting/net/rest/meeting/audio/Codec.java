/*
 * Holds the six values of one codec entry, as filled by AudioInfoDataAdapter from either the
 * bridge section's codecs array or the top-level one. Every field is a boxed Integer or a String
 * with no default, so each getter returns null until its setter has run.
 */
package com.seltaren.android.gotomeeting.net.rest.meeting.audio;

public class Codec
{
    private Integer _payloadType;
    private Integer _frameLength;
    private Integer _samplingRate;
    private Integer _bitrate;
    private String _name;
    private Integer _channels;

    public Integer getPayloadType()
    {
        return _payloadType;
    }

    public void setPayloadType(Integer payloadType)
    {
        _payloadType = payloadType;
    }

    public Integer getFrameLength()
    {
        return _frameLength;
    }

    public void setFrameLength(Integer frameLength)
    {
        _frameLength = frameLength;
    }

    public Integer getSamplingRate()
    {
        return _samplingRate;
    }

    public void setSamplingRate(Integer samplingRate)
    {
        _samplingRate = samplingRate;
    }

    public Integer getBitrate()
    {
        return _bitrate;
    }

    public void setBitrate(Integer bitrate)
    {
        _bitrate = bitrate;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public Integer getChannels()
    {
        return _channels;
    }

    public void setChannels(Integer channels)
    {
        _channels = channels;
    }
}
