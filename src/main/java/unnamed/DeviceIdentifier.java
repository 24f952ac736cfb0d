package unnamed;

import android.content.ContentResolver;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceIdentifier {
	private static String deviceIdHash = null;
	
	/**
	 * The id is computed only while unset. Later calls keep the first value whatever arguments
	 * they pass.
	 */
	public static void initialize(TelephonyManager m, ContentResolver c) {
		// we only need to compute the device id once, 
       	// after which, we will keep it for the duration of the
        // application
		if (deviceIdHash == null) {
			generateId(m, c);
		}
	}
	
	private static void generateId(TelephonyManager m, ContentResolver c) {
	    String tmDevice = "", tmSerial = "", androidId = "";
	    if (m.getDeviceId() != null) 
	        tmDevice = m.getDeviceId();
	    if (m.getSimSerialNumber() != null)
	        tmSerial = m.getSimSerialNumber();
	    if (Settings.Secure.getString(c, Settings.Secure.ANDROID_ID)  != null)
	        androidId = Settings.Secure.getString(c, Settings.Secure.ANDROID_ID);
	    
	    UUID physicalId;
	    // Only when all three sources are empty is the id random. Nothing here stores it, so it
	    // then differs on each process start.
	    if (tmDevice.equals("") && tmSerial.equals("") && androidId.equals("")) {
	    	//this is a random id and not deterministic. Ugh.
	    	physicalId = UUID.randomUUID();	    	
	    } else {
		    // The high 64 bits are the Android id's hash sign-extended. The low 64 bits hold the
		    // device hash in the upper half, OR'd with the serial hash.
		    physicalId = new UUID(
		    		androidId.hashCode(), 
		    		(((long)tmDevice.hashCode())<<32) | tmSerial.hashCode());
	    }
		deviceIdHash = encodeId(physicalId.toString());
	}
	
	public static String getDeviceId() {
		// this holds the hash of the physical device id
		return deviceIdHash;
	}
	
	/**
	 * This hashes the UUID text, folds the hash text in half with XOR and Base64-encodes the first
	 * half. For example, 32 hex chars become 16 bytes, which become 24 Base64 chars.
	 */
	private static String encodeId(String physicalId) {
		// this is the scheme for converting the physical device id
		// into the device id
		
		byte[] hashValue = computeMd5(physicalId).getBytes();
		
		// xor the first half of the hash with the second half and keep
		// only the first half
		int halfLength = hashValue.length / 2;
		
		// If the length is odd, the last byte takes no part.
		for(int i = 0; i < halfLength; i++) {
			hashValue[i] = (byte) (hashValue[i] ^ hashValue[i + halfLength]);
		}
		
		return new String(Base64.encode(hashValue, 0, halfLength, Base64.NO_WRAP));
	}
	
	private static String computeMd5(String input)
	{
		// If MD5 is unavailable, the input comes back unchanged. The 36-char UUID string is then
		// folded to 18 bytes, giving 24 chars.
		String md5 = input;
		
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");      
			m.update(input.getBytes(),0,input.length());
			// Leading zeros are dropped, so the hex text can be shorter than 32 chars.
			md5 = new BigInteger(1,m.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			Logger2.error("Could not create md5.", e);
		}
		
		return md5;
	}
}
