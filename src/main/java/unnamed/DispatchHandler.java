/*
 * Receives numbered voice events from native code as an event id plus a serialized argument
 * string, parses the string into a TContainer and routes it to one handler per id. Handlers read
 * named fields from the container and log them; association, drop, mute, connect and disconnect
 * events also call the matching method on the registered SessionCallbacks listeners. The listener
 * collection is shared between registration and dispatch, and notification loops hold its lock
 * while calling back. Handled events return CODE_2000, while bad ids and null arguments return
 * distinct server error codes.
 */
package unnamed;

import com.seltaren.android.gotomeeting.voice.IJNIDispatchHandler;
import com.seltaren.android.util.TContainer;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class DispatchHandler implements IJNIDispatchHandler {
	/**
	 * Created once in the constructor and never reassigned in this class, so synchronizing on it
	 * gives all dispatch threads one lock.
	 */
	private ListenerCollection<SessionCallbacks> listeners = null;

	public DispatchHandler() {
		listeners = new ListenerCollection<SessionCallbacks>();
	}

	/**
	 * "dispatch" response from JNI function
	 */
	public int handleDispatch( int eventId, String argumentString ) {
		// Only ids 1 through 12 reach the switch; anything else, e.g. 0 or 13, is logged and
		// answered with CODE_2005. Each case returns its handler's code as an int.
		ErrorCode errorCode;
		if( eventId > 0 && eventId < 13 ) {
			// We need a non-null args string to proceed.
			if( argumentString == null ) {
				// Checked before parsing, since a StringReader over null would throw; the caller
				// gets CODE_2002 instead of an exception.
				Logger2.error("Null args string passed in.");
				return ServerErrorCode.CODE_2002.getCode();
			}
			// Parse the string into an args container
			TContainer args = new TContainer();
			args.parse( new StringReader( argumentString ) );

			switch( eventId ) {
				case 1:
					errorCode = _handleResponse( args );
					return errorCode.getCode();
				case 2:
					errorCode = _handleVoiceConnections( args );
					return errorCode.getCode();
				case 0x3:
					errorCode = _handleVoiceAssociation(args);
					return errorCode.getCode();				
				case 0x4:
					errorCode = _handleDrop( args );
					return errorCode.getCode();
				case 5:
					errorCode = _handleSpeakers( args );
					return errorCode.getCode();			
				case 0x6:
					errorCode = _handleMute( args );
					return errorCode.getCode();
				case 0x7:
					errorCode = _handleDefaultMute( args );
					return errorCode.getCode();
				case 0x8:
					errorCode = _handleHold( args );
					return errorCode.getCode();
				case 0x9:
					errorCode = _handleDefaultHold( args );
					return errorCode.getCode();
				case 0xA:
					errorCode = _handleTone( args );
					return errorCode.getCode();
				case 0xB:
					errorCode = _handleConnect( args );
					return errorCode.getCode();
				case 0xC:
					errorCode = _handleDisconnect( args );
					return errorCode.getCode();
				default:
					return ServerErrorCode.CODE_2020.getCode();
			}
		}
		Logger2.error("Unexpected event ID " + eventId + " received.");
		return ServerErrorCode.CODE_2005.getCode();
	}
	
	/**
	 * Only logs the response fields; nothing is forwarded to listeners.
	 */
	private ErrorCode _handleResponse( TContainer args ) {
		Integer pipeId = (Integer)args.get( "pipeId" );
		Integer reqId = (Integer)args.get( "requestId" );
		Integer result = (Integer)args.get( "result" );

		Logger2.info("DISPATCH: _handleResponse"
				+ " pipeId:" + pipeId
				+ " reqId:" + reqId
				+ " result:" + result );
		return ServerErrorCode.CODE_2000;
	}
	
	/**
	 * Expects an integer size and nested containers keyed "0" up to size-1, each describing one
	 * connection; e.g. size 2 reads items "0" and "1". Each item is also passed to _handleMute, so
	 * listeners get one onMuteChanged per item that carries a connId.
	 */
	private ErrorCode _handleVoiceConnections( TContainer args ) {
		Integer pipeId = (Integer)args.get( "pipeId" );
		Integer size = (Integer)args.get( "size" );

		String parsed = "DISPATCH: _handleVoiceConnections"
				+ " pipeId:" + pipeId
				+ " size:" + size;

		for(Integer i = 0; i < size; i++ ) {

			parsed += "\n  DISPATCH(" + i + ")";
			TContainer connItem = (TContainer)args.get(i.toString());

			parsed += " connId:" + (connItem.get( "connId"));
			parsed += " type:" + (connItem.get( "type"));
			parsed += " role:" + (connItem.get( "role"));
			parsed += " orgState:" + (connItem.get( "orgState"));
			parsed += " selfState:" + (connItem.get( "selfState"));
			parsed += " hold:" + (connItem.get( "hold"));
			Logger2.debug("DISPATCH: Calling _handleMute");
			_handleMute(connItem);
		}
		Logger2.info(parsed);
		return ServerErrorCode.CODE_2000;
	}
	
	
	/**
	 * Missing connection ids are treated as 0. Listeners hear about the pair first; then the same
	 * container, which already holds orgState and selfState, becomes mute input with connId set to
	 * the VoIP id if nonzero, else the PSTN id. e.g. VoIP 0 and PSTN 42 give connId 42; with both
	 * 0 no connId is added.
	 */
	private ErrorCode _handleVoiceAssociation(TContainer args) {
		Integer pipeId = (Integer)args.get("pipeId");
		Integer VoipConnID = (Integer)args.get("VoIPConnID");
		Integer PstnConnID = (Integer)args.get("PSTNConnID");
		Integer conntype = (Integer)args.get("type");
		Integer selfState = (Integer)args.get("selfState");
		Integer orgState = (Integer)args.get("orgState");
		
		if (VoipConnID == null)
			VoipConnID = 0;
		
		if (PstnConnID == null) 
			PstnConnID = 0;
		
		Logger2.info("DISPATCH: _handleVoiceAssociation"
				+ " pipeId:" + pipeId
				+ " VoipID: "+ VoipConnID
				+ " pstnConnId: " + PstnConnID
				+ " conntype: " + conntype
				+ " selfState:" + selfState
				+ " orgState:" + orgState);
		
		synchronized(listeners) {
			for(SessionCallbacks l : listeners) {
				if(l != null) {
					l.onVoiceAssociation( VoipConnID, PstnConnID, conntype);
				}
			}
		}
		
		if (VoipConnID != 0) {
			args.put("connId", VoipConnID);
		}
		else if (PstnConnID != 0) {
			args.put("connId", PstnConnID);
		}
		return _handleMute(args);
	}
	
	/**
	 * Collects the dropped ids in index order from keys "0" to size-1 and hands each non-null
	 * listener the same list instance; size must be present.
	 */
	private ErrorCode _handleDrop( TContainer args ) {
		Integer pipeId = (Integer)args.get( "pipeId" );
		Integer size = (Integer)args.get( "size" );
		Integer connId;

		String parsed = "DISPATCH: _handleDrop"
				+ " pipeId:" + pipeId
				+ " size:" + size;
		
		List<Integer> selectedIds = new ArrayList<Integer>();

		for( Integer i = 0; i < size; i++ ) {
			connId = (Integer)args.get( i.toString() );
			selectedIds.add(connId);
			parsed += " connectionId(" + i + "):" + connId;
			
		}
		Logger2.info(parsed);
	
		synchronized(listeners) {
			for(SessionCallbacks l : listeners) {
				if(l != null) {
					l.onConnectionsDropped(selectedIds);
				}
			}
		}
		return ServerErrorCode.CODE_2000;
	}
	
	/**
	 * Unlike the other list handlers, a missing size is tolerated and the loop is skipped; no
	 * listener is notified.
	 */
	private ErrorCode _handleSpeakers( TContainer args ) {
		Integer pipeId = (Integer)args.get( "pipeId" );
		Integer size = (Integer)args.get( "size" );
		Integer connId;

		String parsed = "DISPATCH: _handleSpeakers"
				+ " pipeId:" + pipeId
				+ " size:" + size;

		if( size != null ) {
			for( Integer i = 0; i < size; i++ ) {
				connId = (Integer)args.get( i.toString() );
				parsed += " connectionId(" + i + "):" + connId;
			}
		}
		return ServerErrorCode.CODE_2000;
	}
	
	/**
	 * Derives one mute state from two codes: an organizer code of 1 or 2 wins as eForced,
	 * otherwise a self code of 1 or 2 gives eSelf, and anything else gives eUnmuted. e.g. orgState
	 * 0 and selfState 2 give eSelf; orgState 2 and selfState 0 give eForced. Both codes are
	 * unboxed, so orgState must be present whenever connId is, and selfState whenever orgState is
	 * not 1 or 2.
	 */
	private ErrorCode _handleMute( TContainer args ) {
		Logger2.debug("DISPATCH: inside _handleMute" );
		Integer pipeId = (Integer)args.get( "pipeId" );
		Integer connId = (Integer)args.get( "connId" );
		Integer orgState = (Integer)args.get( "orgState" );
		Integer selfState = (Integer)args.get( "selfState" );

		Logger2.info("DISPATCH: _handleMute"
				+ " pipeId:" + pipeId
				+ " connId:" + connId
				+ " orgState:" + orgState
				+ " selfState:" + selfState );

		// Without a connId nothing is reported, as happens when _handleVoiceAssociation finds both
		// ids 0 and args held no connId.
		if( connId != null ) {
			Participant.MuteState muteState;
			if( orgState == 1 || orgState == 2 ){
				muteState = Participant.MuteState.eForced;
			} else if( selfState == 1 || selfState == 2 ) {
				muteState = Participant.MuteState.eSelf;
			} else {
				muteState = Participant.MuteState.eUnmuted;
			}
			// Notify my listener
			Logger2.debug("DISPATCH: Muting " + connId + " to " + muteState.toString());
			synchronized(listeners) {
				for(SessionCallbacks l : listeners) {
					if(listeners != null) {
						l.onMuteChanged( connId, muteState);
					}
				}
			}
		}
		return ServerErrorCode.CODE_2000;
	}
	
	/**
	 * muteState is unboxed for fromValue, so it must be present; an out-of-range code is logged as
	 * eInvalidState. Nothing is forwarded to listeners.
	 */
	private ErrorCode _handleDefaultMute( TContainer args ) {
		Integer pipeId = (Integer)args.get( "pipeId" );
		Integer role = (Integer)args.get( "role" );
		DefaultMuteState muteState = DefaultMuteState.fromValue((Integer)args.get( "muteState" ));

		Logger2.info("DISPATCH: _handleDefaultMute"
				+ " pipeId:" + pipeId
				+ " role:" + role
				+ " muteState:" + muteState );
		return ServerErrorCode.CODE_2000;
	}
	
	/**
	 * size must be present; hold is true only when the flag's string form is exactly "1". Logs
	 * only.
	 */
	private ErrorCode _handleHold( TContainer args ) {
		Integer pipeId = (Integer)args.get( "pipeId" );
		Integer size = (Integer)args.get( "size" );
		
		Integer connId;
		String parsed = "DISPATCH: _handleHold" + " pipeId:" + pipeId + " size:" + size;

		for( Integer i = 0; i < size; i++ ) {
			connId = (Integer)args.get( i.toString() );
			parsed += " connectionId(" + i + "):" + connId;
		}
		
		boolean hold = ((TContainer.Boolean)args.get( "hold" )).toString().equals( "1" );
		Logger2.info(parsed + " hold:" + hold );
		return ServerErrorCode.CODE_2000;
	}
	
	/**
	 * Logs only; the hold flag is read the same way as in _handleHold.
	 */
	private ErrorCode _handleDefaultHold( TContainer args ) {
		Integer pipeId = (Integer)args.get( "pipeId" );
		Integer role = (Integer)args.get( "role" );
		boolean hold = ((TContainer.Boolean)args.get( "hold" )).toString().equals( "1" );

		Logger2.info("DISPATCH: _handleDefaultHold"
				+ " pipeId:" + pipeId
				+ " role:" + role
				+ " hold:" + hold );
		return ServerErrorCode.CODE_2000;
	}
	
	/**
	 * Logs the tone and its flag; the flag is true only for the string "1".
	 */
	private ErrorCode _handleTone( TContainer args ) {
		Integer pipeId = (Integer)args.get( "pipeId" );
		Integer tone = (Integer)args.get( "tone" );
		boolean flag = ((TContainer.Boolean)args.get( "flag" )).toString().equals( "1" );

		Logger2.info("DISPATCH: _handleTone"
				+ " pipeId:" + pipeId
				+ " tone:" + tone
				+ " flag:" + flag );
		return ServerErrorCode.CODE_2000;
	}
	
	/**
	 * currentState and channelId are only logged; listener notification does not depend on them.
	 */
	private ErrorCode _handleDisconnect( TContainer args ) {
		Integer currentState = (Integer)args.get( "currentState" );
		Integer channelId = (Integer)args.get( "channelId" );

		Logger2.info("DISPATCH: _handleDisconnect"
				+ " currentState:" + currentState
				+ " channelId:" + channelId );

		// Callbacks run while the collection's lock is held, so a slow callback delays any other
		// code synchronizing on listeners.
		synchronized(listeners) {
			for(SessionCallbacks l : listeners) {
				if(listeners != null) {
					// A disconnect event triggers onVoiceDisconnected() on every listener.
					l.onVoiceDisconnected();
				}
			}
		}
		return ServerErrorCode.CODE_2000;
	}

	/**
	 * Mirror of _handleDisconnect: state and channel are logged only, and listeners are told of
	 * the connection with no arguments.
	 */
	private ErrorCode _handleConnect( TContainer args ) {
		Integer currentState = (Integer)args.get( "currentState" );
		Integer channelId = (Integer)args.get( "channelId" );

		Logger2.info("DISPATCH: _handleConnect"
				+ " currentState:" + currentState
				+ " channelId:" + channelId );

		synchronized(listeners) {
			for(SessionCallbacks l : listeners) {
				if(listeners != null) {
					// A connect event triggers onVoiceConnected() on every listener.
					l.onVoiceConnected();
				}
			}
		}
		return ServerErrorCode.CODE_2000;
	}

	/**
	 * Adds the listener as given and reports CODE_2000.
	 */
	public ErrorCode registerListener( SessionCallbacks listener ) {
		Logger2.error("DIALER voipdispatchhandler register listener");
		listeners.add(listener);
		return ServerErrorCode.CODE_2000;
	}
	
	/**
	 * Returns CODE_2008 when remove reports the listener was not registered, otherwise CODE_2000.
	 */
	public ErrorCode unregisterListener( SessionCallbacks listener ) {
		Logger2.error("DIALER voipdispatchhandler unregister listener");
		if( !listeners.remove( listener ) ) {
			Logger2.error("Tried to unregister unknow listener");
			return ServerErrorCode.CODE_2008;
		}
		return ServerErrorCode.CODE_2000;
	}
}
