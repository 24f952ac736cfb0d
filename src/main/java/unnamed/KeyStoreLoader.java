package unnamed;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Utility class that will look up the correct keystore location and read it into memory
 */
public class KeyStoreLoader
{
	private static boolean loaded = false;
	
	private static String passphrase = "";

	private static TrustManager[] trustManagers = null;
	
	private static KeyStore liveKeyStore = null;
	
	private static KeyStore testKeyStore = null;
	
	static TrustManager[] getTrustManagers()
	{
		return trustManagers;
	}
	
	/** 
	 * Process the Binary Keystore file
	 **/
	public static void load(int testKeyStoreResourceIndex, int liveKeyStoreResourceIndex, int propertiesResourceIndex) throws Exception
	{

		loadPassphrase(propertiesResourceIndex);
		KeyStoreLoader.loadKeyStores(testKeyStoreResourceIndex, liveKeyStoreResourceIndex);
		loadTrustManager();
	}
	
	/**
	 * Load the trust managers with the certificates required by the client for trust verification.
	 * It combines the default trust manager with the one of the selected keystore.
	 */
	public static void loadTrustManager() throws Exception
	{

		Logger2.info("KeyStoreLoader.loadTrustManager(): CertificateType to use: " + CloudConfig.getCertType());

		{	
			KeyStore trustedKeyStore = selectKeyStore();
		
			try
			{
				X509TrustManager keyStoreManager;
				if (CloudConfig.getCertType().equals(CloudConfig.CertType.TRUST_ALL.toString()))
				{
					// accept the certificates of both the test and the live keystore
					keyStoreManager = new MultiTrustStoreManager(getDefaultTrustManager(KeyStoreLoader.testKeyStore), getDefaultTrustManager(KeyStoreLoader.liveKeyStore));
				}
				else
				{
					keyStoreManager = getDefaultTrustManager(trustedKeyStore);
				}
				MultiTrustStoreManager multiTrustStoreManager = new MultiTrustStoreManager(getDefaultTrustManager(null), keyStoreManager);
				trustManagers = new TrustManager[] { multiTrustStoreManager };
			}
			catch (Resources.NotFoundException e)
			{
				Logger2.error("Error: Unable to find keystore file");
				throw new Exception(e);
			} 
			catch (IllegalArgumentException e)
			{
				Logger2.error("Error: Unable to create MultiTrustStoreManager");
				throw new Exception(e);
			}
			catch (KeyStoreException e)
			{
				Logger2.error("Error: Unable to load keystore");
				throw new Exception(e);
			} 
			catch (NoSuchAlgorithmException e)
			{
				Logger2.error("Error: Unable to find a suitable algorithm");
				throw new Exception(e);
			}
		}

		
	}

	/**
	 * Select the correct keystore, depending on the certificate type
	 * @return the keystore to use based on cloudconfig data
	 */
	private static KeyStore selectKeyStore() {
		return CloudConfig.getCertType().equals(CloudConfig.CertType.TEST.toString()) ? KeyStoreLoader.testKeyStore : KeyStoreLoader.liveKeyStore;
	}
	
	/**
	 * Load the keystores to memory for access later on
	 * @param testKeyStoreResourceIndex
	 * @param liveKeyStoreResourceIndex 
	 * @throws Exception
	 */
	private static void loadKeyStores(int testKeyStoreResourceIndex, int liveKeyStoreResourceIndex) throws Exception
	{

		try
		{
			// Load the Live Keystore
			KeyStoreLoader.liveKeyStore = KeyStore.getInstance("BKS");
			InputStream liveStream = AppContext.getInstance().getContext().getResources().openRawResource(liveKeyStoreResourceIndex);
			try
			{
				KeyStoreLoader.liveKeyStore.load(liveStream, passphrase.toCharArray());
			}
			finally
			{
				liveStream.close();
			}
			
			// Load the Test Keystore
			KeyStoreLoader.testKeyStore = KeyStore.getInstance("BKS");
			InputStream testStream = AppContext.getInstance().getContext().getResources().openRawResource(testKeyStoreResourceIndex);
			try
			{
				KeyStoreLoader.testKeyStore.load(testStream, passphrase.toCharArray());
			}
			finally
			{
				testStream.close();
			}
			
			KeyStoreLoader.loaded = true;
		}
		catch (KeyStoreException e)
		{
			Logger2.error("Error: Unable to load keystore");
			throw new Exception(e);
		} 
		catch (NoSuchAlgorithmException e)
		{
			Logger2.error("Error: Unable to find a suitable algorithm");
			throw new Exception(e);
		} 
		catch (CertificateException e)
		{
			Logger2.error("Error: Unable to load keystore");
			throw new Exception(e);
		}
		catch (IOException e)
		{
			Logger2.error("Error: Unable to open/read keystore file");
			throw new Exception(e);
		}
	}

	/**
	 * Allows for the combination of multiple certificate authorities.
	 */
	static class MultiTrustStoreManager implements X509TrustManager {

		// this is the regular certificate trust manager.
		private X509TrustManager defaultManager = null;

		// This is the trust manager of the application's keystore
		private X509TrustManager colManager = null;
		
		// a collection of both certificates.
		private X509Certificate[] acceptedIssuers = null;

		/**
		 * Constructor, It will create a certificate vector out of both certificates
		 * @param defaultTrustManager
		 * @param colTrustManager
		 * @throws IllegalArgumentException
		 */
		private MultiTrustStoreManager(X509TrustManager defaultTrustManager,
				X509TrustManager colTrustManager)
				throws IllegalArgumentException {
			if (colTrustManager == null){
				throw new IllegalArgumentException(
						"The COL trustManager cannot be null");
			}

			List<X509Certificate> certificates = new ArrayList<X509Certificate>();
			
			if (defaultTrustManager == null){
				defaultManager = colTrustManager;				
			}
			else {
				defaultManager = defaultTrustManager;
				
				// add the default certificates to the collection
				Collections.addAll(certificates, defaultTrustManager.getAcceptedIssuers());
			}
			colManager = colTrustManager;
			
			// add the keystore's certificates to the collection
			Collections.addAll(certificates, colTrustManager.getAcceptedIssuers());

			acceptedIssuers = certificates.toArray(new X509Certificate[certificates.size()]);
		}

		/**
		 * The client trust manager just delegates to the internal certificates
		 */
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

			try {
				defaultManager.checkClientTrusted(chain, authType);
			} catch (CertificateException e) {
				colManager.checkClientTrusted(chain, authType);
			}
		}

		/**
		 * The server trust manager just delegates to the internal certificates
		 */
		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

			try {
				defaultManager.checkServerTrusted(chain, authType);
			} catch (CertificateException e) {
				colManager.checkServerTrusted(chain, authType);
			}
		}
		
		/**
		 * Accepted issuers - the certificates of both trust managers. 
		 */
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return acceptedIssuers;
		}
	}
	
	/**
	 * Get the X509 trust manager for the keystore
	 * @param keystore
	 * @return
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 */
	private static X509TrustManager getDefaultTrustManager(KeyStore keystore) throws KeyStoreException, NoSuchAlgorithmException {

		TrustManagerFactory factory = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keystore);
		TrustManager[] mgrs = factory.getTrustManagers();
		for (TrustManager trustmgr : mgrs) {
			if (trustmgr instanceof X509TrustManager) {
				return (X509TrustManager) trustmgr;
			}
		}

		// Gave it our best shot, but didn't get the certificates we want.
		return null;
	}
	
	/*
	 * Import the passphrase (from properties)
	 */
	private static void loadPassphrase(int propertiesResourceIndex) throws Exception
	{

		try
		{
			// Read the passphrase from the properties file
			
			InputStream rawResource = AppContext.getInstance().getContext().getResources().openRawResource(propertiesResourceIndex);
			
			Properties properties = new Properties();
			try
			{
				properties.load(rawResource);
			}
			finally
			{
				rawResource.close();
			}
			passphrase = properties.getProperty("passphrase");
		}
		catch (Resources.NotFoundException e)
		{
			System.out.println("Error: Unable to find the keystore properties file, cannot retrieve keystore's passphrase");
			throw new Exception(e);
		}
		catch (IOException e)
		{
			System.out.println("Error: Unable to open/read the keystore properties file, cannot retrieve keystore's passphrase");
			throw new Exception(e);
		}
	}

	/**
	 * Returns a flag indicating whether or not the keystores have been successfully loaded
	 */
	public static boolean isLoaded()
	{
		return loaded;
	}
}
