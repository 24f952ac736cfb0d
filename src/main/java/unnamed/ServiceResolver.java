/*
 * Resolves a meeting id to a ColServiceConfigApi and hands it to the listener with a numeric code.
 * Each lookup starts at the legacy broker. A legacy parse failure, 404, 500 or any other unlisted
 * status hands the same listener to the global resolver, which never falls back further, so one
 * lookup makes at most two requests. A legacy 302 is settled from the response body alone, either
 * through hostToServiceType or as code 22 for one pattern.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class  ServiceResolver implements SessionLookupApi {

    /* (non-Javadoc)
     * @see unnamed.SessionLookupApi#lookupSession(java.lang.String, unnamed.ServiceResponseListener)
     */
    @Override
    public void lookupSession(String meetingId, final ServiceResponseListener responseListener) {
        //Resolve using the legacy API.
        resolveLegacy(meetingId, responseListener);
    }

    private void resolveGlobal(final String meetingId, final ServiceResponseListener responseListener) {
      SessionResolverResource sessionResolverResource = new SessionResolverResource();
      Map<String, String> params = new HashMap<String, String>();
      params.put(SessionResolverResource.MeetingIdParam.MeetingId.name(), meetingId);
      // The meeting id travels as the MeetingId parameter against the mobile URL.
      sessionResolverResource.initialize(ServiceUrls.getInstance().getMobileUrl(), params);
    
      RestRequest request = new RestRequest();
    
      request.execute(sessionResolverResource, new RestResponseListener() {
        @Override
        public void onResponse(RestResponse restResponse) {
          ColServiceConfigApi colService = null;
          boolean errors = false;
    
          switch (restResponse.statusCode) {
            case 200:
              try {
                // The body must be JSON whose "type" names a MeetingProductType constant exactly;
                // valueOf throws for any other name, which lands in the catch.
                JSONObject jsonObject = new JSONObject(restResponse.body);
                String type = jsonObject.getString("type");
          
                colService = ColServiceFactory.create(SessionResolverResource.MeetingProductType.valueOf(type));
              }
              catch (Exception e) {
                Logger2.debug("ServiceResolver: unexpected error");
                // Code 2 with no service; the return skips the code 1 call below, so the listener
                // is told once.
                responseListener.onResponse(2, null);
                return;
              }
              responseListener.onResponse(1, colService);
              break;
            default:
              // Set only so that the success log below is skipped.
              errors = true;
              Logger2.error("ServiceResolver: Unexpected service response has received ");
              responseListener.onResponse(2, null);
              break;
          }
    
          if (!errors) {
            Logger2.debug("ServiceResolver: " + colService);
          }
        }
      });
    }

    /**
     * Each outcome here either reports to the listener directly or passes the same listener on to
     * resolveGlobal.
     */
    private void resolveLegacy(final String meetingId, final ServiceResponseListener responseListener) {
        Logger2.debug("ServiceResolver: Resolving using legacy API");
        
        LegacyMeetingInfoResource legacyResource = new LegacyMeetingInfoResource();
        Map<String, String> params = new HashMap<String, String>();
        params.put(LegacyMeetingInfoResource.AttendeeInfoParam.MeetingID.name(), meetingId);
        legacyResource.initialize(ServiceUrls.getInstance().getBrokerUrl(), params);
        
        LegacyJsonResource request = new LegacyJsonResource();
        
        request.execute(legacyResource, new RestResponseListener() {
            @Override
            public void onResponse(RestResponse restResponse) {
                ColServiceConfigApi colService  = null;
                
                switch (restResponse.statusCode) {
                    case 200:
                        try {
                            // A 200 yields a G2MP1 service; the body only decides whether it is
                            // flagged as a webinar.
                            colService = ColServiceFactory.create(SessionResolverResource.MeetingProductType.G2MP1);
                            JSONObject json = new JSONObject(restResponse.body);
                            //Flag the service as a webinar when the response says the meeting ID belongs to one.
                            if (json.has("IsWebinar") && json.getBoolean("IsWebinar")) {
                                ((ColServiceConfig) colService).setWebinar(true);
                            }
                        }
                        catch (Exception e) {
                            // Any failure in this block, such as bad JSON, a non-boolean IsWebinar
                            // or a failed cast, drops the service and retries globally.
                            Logger2.debug("ServiceResolver: could not determine service. Trying global service resolver", e);
                            resolveGlobal(meetingId, responseListener);
                            return;
                        }
                        break;
                    case 302:
                        //The redirect target determines which service to use.
                        Logger2.error("ServiceResolverService 302");

                        // A match reports code 22 with no service and does not try the global
                        // resolver.
                        if (restResponse.body.matches(".*gototraining.*")) {
                            Logger2.error("ServiceResolverService redirect is for GoToTraining");
                            responseListener.onResponse(22, null);
                            return;
                        }
                        // The 302 body itself is read as the redirect host; a host not listed in
                        // hostToServiceType gives a null type.
                        SessionResolverResource.MeetingProductType service = hostToServiceType(restResponse.body);
                        colService = ColServiceFactory.create(service);
                        break;
                    case 404:
                        Logger2.debug("ServiceResolver: meeting not found on legacy.");
                        //Try the global resolver
                        resolveGlobal(meetingId, responseListener);
                        return;
                    case 500:                    
                        Logger2.debug("ServiceResolver: unexpected error");
                        //Try the global resolver
                        resolveGlobal(meetingId, responseListener); 
                        return;
                    default:
                        Logger2.error("ServiceResolver: Unexpected error. Could not determine service! Falling back to global");
                        //Try the global resolver
                        resolveGlobal(meetingId, responseListener);
                        return;
                }
                // Reached only from the 200 and 302 paths, since every other branch has returned.
                responseListener.onResponse(1, colService);
                Logger2.debug("ServiceResolver: " + colService);
            }
        });
    }

    //Maps a redirect host to a service type; unknown hosts give null.
    private SessionResolverResource.MeetingProductType hostToServiceType(String redirectHost) {

        // matches needs the whole string: "global", an optional run of letters and digits, then
        // the domain. So "globalx1" plus the domain gives ISL1, while any extra prefix or trailing
        // text does not match.
        if (redirectHost.matches("global([a-zA-Z0-9]+)?\\.confhost\\.example")) {
            return SessionResolverResource.MeetingProductType.ISL1;
        }
        else if (redirectHost.matches("global([a-zA-Z0-9]+)?\\.webcasthost\\.example")) {
            return SessionResolverResource.MeetingProductType.G2W1;
        }
        else if (redirectHost.equals("www1.confhost.example")) {
            return SessionResolverResource.MeetingProductType.G2MP1;
        }
        else if (redirectHost.equals("www2.confhost.example")) {
            return SessionResolverResource.MeetingProductType.G2MP2;
        }
        else if (redirectHost.equals("www3.confhost.example")) {
            return SessionResolverResource.MeetingProductType.G2MP3;
        }
        else if (redirectHost.equals("www4.confhost.example")) {
            return SessionResolverResource.MeetingProductType.G2MP4;
        }
        else {
            return null;
        }
    }
}
