/*
 * Keeps the stored communication and video protocol versions in line with a build number.
 * updateBuildMapping does nothing when the stored organizer build already equals the requested
 * one; otherwise it starts fetchBuildMappings and blocks on a one-count latch until the callback
 * fires. fetchBuildMappings picks the matching range from the mapping service's JSON array and
 * writes both versions and the build number into CloudConfig, which the getters then read back.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the communication and video protocol versions for a
 * build number.
 */
public class BuildMappingFetcher {
	private static CountDownLatch latch;
	
	private static BuildMappingFetcher instance = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static BuildMappingFetcher getInstance()
	{
		if (instance == null)
		{
			instance = new BuildMappingFetcher();
		}
		
		return instance;
	}

	
	/**
	 * 
	 * @param buildNumber - build number of the application which we are currently using.
	 */
	public void updateBuildMapping(final int buildNumber) {
		// This is the build number stored after a successful match; if it equals the requested
		// one, the mappings are already in CloudConfig and no fetch happens.
		int currentBuildNumber = CloudConfig.getOrganizerNativeBuildVersion();
		if (currentBuildNumber != buildNumber) {
			try {
				final CountDownLatch callLatch = new CountDownLatch(1);
				latch = callLatch;
				Logger2.debug("build mappings fetch complete");
				fetchBuildMappings(buildNumber, new ServiceResponseListener() {
					@Override
					public void onResponse(final int responseCode,
							final Object responseObject) {
						switch (responseCode) {
						case 1:
							Logger2.debug("BuildNumber Mapping: New Mapping got : CPV -->" + getCommVersion()
									+ "for build :" + buildNumber + " VPV -->  "+ getVideoVersion() );
							break;
						}
						callLatch.countDown();
					}
				});
				Logger2.debug("Awaiting the completion of the  build version to BuildNumber Mapping  fetch process");
				// Waits with no timeout until the callback above counts down; if
				// fetchBuildMappings throws, the catch is reached first and no wait happens.
				callLatch.await();
				
			} catch (final Exception e) {
				Logger2.error("NativeEPBuildMapping: Error updating build mapping", e);
			}
		} else {
			Logger2.debug("BuildNumber Mapping: We already have the mappings for "
							+ buildNumber);
		}
	}
	
	public int getCommVersion() {
		return CloudConfig.getCommProtocolVersion();
	}
	
	public int getVideoVersion() {
		int value = CloudConfig.getVideoProtocolVersion();
		// Zero or negative means no video version has been stored, so the general config version
		// is used instead.
		if (value <= 0) {
			value = CloudConfig.getConfigVersion();
		}
		
		return value;
	}

	/**
	 * 
	 * @param buildNumber - build number of the application which we are currently using.
	 * @param responseListener - The caller of this function shall provide a callback which will be
	 * triggered based on success/failure    
	 * @throws Exception - if the mappings could not be requested.
	 */
	private void fetchBuildMappings(final int buildNumber, final ServiceResponseListener responseListener) throws Exception {
		try {
			BuildNumberMappingServiceImpl.getInstance().fetchBuildNumberMapping(new ServiceResponseListener() {
				
				@Override
				public void onResponse(int responseCode, Object responseObject) {
					switch(responseCode) {
						case 1:
							try {
								JSONArray json = (JSONArray) responseObject;
								int commProtocoVersion = -1;
								int videoProtocoVersion = CloudConfig.getConfigVersion();
								
								// Walks from the last entry to the first and stops at the first
								// match, so a later entry wins when ranges overlap.
								for (int i = json.length() - 1; i >= 0; i--) {
									JSONObject organizerBuildMapping = json.getJSONObject(i);
									
									// An entry whose end is below its start is open-ended: with
									// start 500 and end 0, build 700 matches while build 400 does
									// not.
									int endBuildNumber = organizerBuildMapping.getInt("endBuildNumber");
									int startBuildNumber = organizerBuildMapping.getInt("startBuildNumber");
									
									// matches a closed range, or a range whose end is below its start
									if ((buildNumber <= endBuildNumber && buildNumber >= startBuildNumber)
											|| (buildNumber >= startBuildNumber && endBuildNumber < startBuildNumber)) {
										commProtocoVersion = organizerBuildMapping.getInt("commProtocolVersion");
										if (organizerBuildMapping.has("videoProtocolVersion")) {
											videoProtocoVersion = organizerBuildMapping.getInt("videoProtocolVersion");
											Logger2.debug("VPV for build number :" + buildNumber + "is :" +  videoProtocoVersion);
										}
										break;
									}
								}
								
								// Only a match stores the versions and the build number. With no
								// match nothing is stored and code 1 is still reported, so the
								// next update for this build fetches again.
								if (commProtocoVersion != -1) {
									CloudConfig.setCommProtocolVersion(commProtocoVersion);
									CloudConfig.setVideoProtocolVersion(videoProtocoVersion);
									CloudConfig.setOrganizerNativeBuildVersion(buildNumber);
								} else {
									Logger2.error("no mapping found for buildNumber so the default  protocols will be used " + buildNumber);
									// We will use the default protocol versions
									responseCode = 1;
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								Logger2.error("Unable to unmarshall build number Mappings");
								// A failed cast or a missing key while reading the array is
								// reported as code 2.
								responseCode = 2;
							}
						break;
						default:
							Logger2.error("Unable to get build mumber mappings");
							responseCode = 2;
					}
					// The listener gets only the code, never the parsed data, so callers read the
					// results back through CloudConfig.
					responseListener.onResponse(responseCode, null);
				}
			});
		} catch (Exception e) {
			Logger2.error("Unable to get build mumber mappings");
			throw new Exception("Could not fetch build number mappings", e);
		}
	}
}
