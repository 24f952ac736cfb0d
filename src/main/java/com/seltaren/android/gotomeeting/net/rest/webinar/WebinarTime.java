/*
 * Pairs a webinar's start and end Date and orders them by start time only. compareTo returns -1, 1
 * or 0 from the start dates alone, so two times with equal starts but different ends compare as 0,
 * while equals and hashCode use both dates.
 */
package com.seltaren.android.gotomeeting.net.rest.webinar;

import java.util.Date;

public class WebinarTime implements Comparable {
	private Date _startTime;
	private Date _endTime;
	
	public WebinarTime(final Date startTime, final Date endTime) {
		_startTime = startTime;
		_endTime   = endTime;
	}	

	public Date getStartTime() {
		return _startTime;
	}

	public void setStartTime(Date startTime) {
		_startTime = startTime;
	}

	public Date getEndTime() {
		return _endTime;
	}

	public void setEndTime(Date endTime) {
		_endTime = endTime;
	}

	public int compareTo(Object arg0) {
		WebinarTime at = (WebinarTime)arg0;
		if (_startTime.before(at._startTime)) return -1;
		if (_startTime.after(at._startTime))  return 1;
		return 0;
	}
	
	public boolean equals(Object arg0) {
		WebinarTime at = (WebinarTime)arg0;
		return (_startTime.equals(at._startTime) && _endTime.equals(at._endTime));
	}
	
	public int hashCode() {
		return _startTime.hashCode() + _endTime.hashCode();
	}

}
