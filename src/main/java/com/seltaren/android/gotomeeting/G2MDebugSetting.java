/*
 * Keeps process-wide static settings for the certificate type and a debug environment value,
 * forwarding both to CloudConfig. initCertificate records the new type, reloads the trust manager
 * and SSL socket factories, and then passes a live-or-not flag to native code through
 * applyLiveCert. Environment selection is separate: setDebugValue caches the value locally and in
 * CloudConfig, while getStoredCert reads it back from CloudConfig.
 */
package com.seltaren.android.gotomeeting;

import unnamed.CloudConfig;
import unnamed.KeyStoreLoader;
import unnamed.Logger2;
import unnamed.SslSocketFactories;

public class G2MDebugSetting {

	public static void applyLiveCert(boolean live) {
		_useLiveCert(live);		
	}
	
	public static void initCertificate(String targetCertType) {
		// The reload runs only when the type changes. lastCertType is cleared when loading fails,
		// so a failed load is retried on the next call.
		if (!lastCertType.equals(targetCertType)) {
			CloudConfig.setCertType(targetCertType);
			lastCertType = targetCertType;
			try {
				KeyStoreLoader.loadTrustManager();
				SslSocketFactories.init();
				String certType=CloudConfig.getCertType();
				String liveType=CloudConfig.CertType.LIVE.toString();
				// An empty type or the LIVE enum's string both select live certificates, so ""
				// gives true and any other type gives false.
				boolean useLiveCert = certType.equals("") || certType.equals(liveType);
				applyLiveCert(useLiveCert);
				Logger2.info("certType = " + certType + " liveCert = " + liveType + " useLive = " + useLiveCert);
	        } catch (Exception e) {
	        	Logger2.error("Unable to initialize KeyStoreLoader, will not be able to authenticate ssl connections. KeyStore loaded="+KeyStoreLoader.isLoaded());
	        	lastCertType = "";
	        }
		}
	}
	
	public static String getCertType() {
		return lastCertType;
	}
	
	public static String getDebugValue(){
		return debugValue;
	}
	
	public static void setDebugValue(String val){
		debugValue = val;
		CloudConfig.setSelectedEnvironment(val);
	}
	
	public static String getStoredCert(){		
		return CloudConfig.getSelectedEnvironment();
	}
	
	private static native void _useLiveCert(boolean yesNo);
	
	private static String lastCertType="";	
	private static String debugValue = "";		

}
