/*
 * Holds three base64-encoded VoIP tickets as strings, one each for the moderator, speaker and
 * listener roles. Each role has two setters that write the same field. It also has two getters:
 * the ...Base64 getter returns the stored string, which may be null, while the plain getter
 * decodes it with Base64.DEFAULT and returns an empty array instead of null when the ticket is
 * unset.
 */
package com.seltaren.android.gotomeeting.net.rest.meeting.audio;

import android.util.Base64;

public class VoipTickets {
	
	private String _moderatorBase64 = null;
	private String _speakerBase64 = null;
	private String _listenerBase64 = null;
	
	public VoipTickets() {}
	
	public byte[] getModerator() {
		if (_moderatorBase64 == null) return new byte[0];
		// The string is decoded on every call, so each call returns a new array; input that is not
		// valid base64 makes android.util.Base64 throw IllegalArgumentException.
		return Base64.decode(_moderatorBase64, Base64.DEFAULT);
	}
	
	public byte[] getSpeaker() {
		if (_speakerBase64 == null) return new byte[0];
		return Base64.decode(_speakerBase64, Base64.DEFAULT);
	}
	
	public byte[] getListener() {
		if (_listenerBase64 == null) return new byte[0];
		return Base64.decode(_listenerBase64, Base64.DEFAULT);
	}

	public String getModeratorBase64() {
		return _moderatorBase64;
	}

	public String getSpeakerBase64() {
		return _speakerBase64;
	}

	public String getListenerBase64() {
		return _listenerBase64;
	}

	public void setModerator(String _moderatorBase64) {
		this._moderatorBase64 = _moderatorBase64;
	}

	public void setSpeaker(String _speakerBase64) {
		this._speakerBase64 = _speakerBase64;
	}

	public void setListener(String _listenerBase64) {
		this._listenerBase64 = _listenerBase64;
	}

	public void setModeratorBase64(String _moderatorBase64) {
		this._moderatorBase64 = _moderatorBase64;
	}

	public void setSpeakerBase64(String _speakerBase64) {
		this._speakerBase64 = _speakerBase64;
	}

	public void setListenerBase64(String _listenerBase64) {
		this._listenerBase64 = _listenerBase64;
	}
}
