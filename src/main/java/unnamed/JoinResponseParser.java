/*
 * Reads a join response JSON object and splits it into meeting settings, audio settings and
 * session connection details, held in three fields. parse first replaces all three objects and
 * maps the Status string to a numeric code. It then reads further into the JSON the further that
 * code allows: 8 stops after the status, 25 and 42 after the meeting flags, and 44 reads only
 * error details. 9 adds subject, organizer and start time, 7 adds dial-in audio data, and 6 adds
 * session and audio connection parameters. Any exception inside parse is logged and rethrown as
 * IOException.
 */
package unnamed;

import android.util.Base64;
import android.webkit.URLUtil;

import com.seltaren.android.gotomeeting.net.rest.meeting.audio.AudioInfo;
import com.seltaren.android.gotomeeting.net.rest.meeting.audio.Codec;
import com.seltaren.android.gotomeeting.net.rest.meeting.audio.PhoneNumber;
import com.seltaren.android.gotomeeting.net.rest.meeting.audio.VGW;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a join response JSON object into a SessionSettings, an AudioSettings and a SessionInfo,
 * which getMeetingInfo, getAudioInfo and getSessionInfo return. Each call to parse replaces all
 * three objects.
 */
public class JoinResponseParser implements JoinResponseReader {

    /**
     * Results of the last parse call. Each call assigns new objects here before reading any JSON,
     * so after a failed parse these fields hold the partly filled new objects, not the previous
     * ones.
     */
    private SessionSettings meetingInfo;
    private AudioSettings audioInfo;
    private SessionInfo sessionInfo;

    /**
     * Expects a JSONObject, and any other argument fails the cast and ends as IOException.
     * Required keys are read with getX, which throws when a key is missing or has the wrong type,
     * so one missing required key aborts the whole parse. Optional keys are guarded with has.
     */
    @Override
    public void parse(Object meetingSessionInfo) throws IOException {

        try {

            // Initialize domain objects.
            this.meetingInfo = new MeetingInfoImpl();
            this.audioInfo = new AudioInfo();
            this.sessionInfo = new SessionInfoImpl();

            JSONObject json = (JSONObject) meetingSessionInfo;
            // 10 stays when Status matches none of the strings below. Such a code is not tested
            // anywhere else, so it takes the same full path as 6.
            int successstatus = 10;

            // Set on the shared singleton before any status check, so even a NoSuchMeeting
            // response turns the legacy flag on.
            UserRoleManager.getInstance().setLegacy(true);
            final MeetingModel meetingModel = MeetingModelImpl.getInstance();

            // Map the server status onto the join status code.
            String status = json.getString("Status");
            // Matching ignores case, so "OK" and "ok" both give 6. NoSuchMeeting and
            // InvalidMeetingId share code 8.
            if (status.equalsIgnoreCase("Ok")) {
                successstatus = 6;
            } else if (status.equalsIgnoreCase("MeetingNotStarted")) {
                successstatus = 7;
            } else if (status.equalsIgnoreCase("NoSuchMeeting") ||
                    status.equalsIgnoreCase("InvalidMeetingId")) {
                successstatus = 8;
            } else if (status.equalsIgnoreCase("MeetingExpired")) {
                successstatus = 9;
            } else if (status.equalsIgnoreCase("ServerError")) {
                successstatus = 25;
            } else if (status.equalsIgnoreCase("GlobalBrokerSession")) {
                successstatus = 42;
            } else if (status.equalsIgnoreCase("UnableToProcess")) {
                successstatus = 44;
            }

            this.meetingInfo.setStatus(successstatus);

            // Code 8 stops after the status, so MeetingId is not required for a missing meeting.
            if (successstatus != 8) {
                meetingInfo.setMeetingId(json.getLong("MeetingId"));

                // setWebinar also updates MeetingSessionState. Name and email are copied to the
                // shared MeetingModel only for webinars, and the name only when both First and
                // Last exist, joined with one space.
                if (json.has("IsWebinar")) {
                    this.meetingInfo.setWebinar(json.getBoolean("IsWebinar"));
                    if (json.getBoolean("IsWebinar")) {
                        if (json.has("First") && json.has("Last")) {
                            String name = json.getString("First") + " " + json.getString("Last");
                            meetingModel.setUserName(name);
                        }
                        if (json.has("Email")) {
                            meetingModel.setUserEmail(json.getString("Email"));
                        }
                    }
                }
                if (json.has("WebinarRegistrationURL")) {
                    this.meetingInfo.setRegistrationUrl(json.getString("WebinarRegistrationURL"));
                }
                // Both flags are reset to false first, so they have a value even when the keys are
                // absent and isImpromptu does not return null.
                this.meetingInfo.setRecurring(false);
                this.meetingInfo.setImpromptu(false);
                if (json.has("IsRecurring")) {
                    this.meetingInfo.setRecurring(json.getBoolean("IsRecurring"));
                }
                if (json.has("IsImpromptu")) {
                    this.meetingInfo.setImpromptu(json.getBoolean("IsImpromptu"));
                }

                // Codes 25 and 42 stop after the meeting id and flags.
                if (successstatus != 25 && successstatus != 42) {
                    if (successstatus == 44) {
                        // Error is required on this path, while MissingParam is optional. The
                        // array is joined into a plain comma list, so ["Email","First"] becomes
                        // Email,First once the quotes are removed. mapJoinError reads that string
                        // back from meetingInfo, so it must run after setMissingParams.
                        this.meetingInfo.setErrorMessage(json.getString("Error"));
                        if (json.has("MissingParam")) {
                            JSONArray missingParams = json.getJSONArray("MissingParam");
                            this.meetingInfo.setMissingParams(missingParams.join(",").replace("\"", ""));
                        }
                        mapJoinError(json.getString("Error"));
                    } else {

                        // Set meeting info.
                        meetingInfo.setSubject(json.getString("Subject"));
                        this.meetingInfo.setOrganizerName(json.getString("OrganizerName"));
                        // StartTime is taken directly as milliseconds since the epoch, with no
                        // seconds check.
                        meetingInfo.setStartTime(new Date(json.getLong("StartTime")));

                        // Code 9 stops after subject, organizer and start time.
                        if (successstatus != 9) {

                            // A pin of 0 remains for private-only responses and for code 7. On the
                            // full path, audioKey overwrites it further down.
                            this.audioInfo.setAudioPin(new Integer(0));

                            // Set audio params.
                            JSONObject audioParameters = json.getJSONObject("AudioParameters");
                            JSONObject confParams = audioParameters.getJSONObject("ConferenceParams");
                            String supportedModes = confParams.getString("supportedModes");
                            audioInfo.setSupportedModes(supportedModes);
                            this.audioInfo.setInitialMode(confParams.getString("initialMode"));
                            String privateMessage = confParams.getString("privateMessage").trim();
                            this.audioInfo.setPrivateMessage(privateMessage);

                            boolean isPrivateOnly = false;
                            // compareTo is 0 only for the exact, case-sensitive string "Private".
                            // Any other value, including "private", goes on to read dial-in data.
                            if (supportedModes.compareTo("Private") == 0) {
                                isPrivateOnly = true;
                            }

                            if (!isPrivateOnly) {

                                JSONObject speakerInfo;
                                // Takes the first present of SpeakerInfo, ModeratorInfo and
                                // ListenerInfo. Only the ListenerInfo fallback marks meetingInfo
                                // as a listener. If none is present, getJSONObject throws and the
                                // parse fails.
                                if (confParams.has("SpeakerInfo"))
                                    speakerInfo = confParams.getJSONObject("SpeakerInfo");
                                else if (confParams.has("ModeratorInfo"))
                                    speakerInfo = confParams.getJSONObject("ModeratorInfo");
                                else {
                                    speakerInfo = confParams.getJSONObject("ListenerInfo");
                                    this.meetingInfo.setListener(true);
                                }

                                // PhoneInfo holds a JSON array encoded as a string, so it is
                                // parsed a second time.
                                JSONArray phoneInfo = new JSONArray(speakerInfo.getString("PhoneInfo"));
                                List<PhoneNumber> phoneNumbers = new LinkedList<PhoneNumber>();
                                NetworkStatus.getInstance().getCountryName();
                                int plen = phoneInfo.length();
                                for (int i=0;i<plen;++i) {
                                    PhoneNumber phone = new PhoneNumber();
                                    JSONObject phoneObj = phoneInfo.getJSONObject(i);
                                    // The number loses any " (0)" marker. The description gives
                                    // the other three values: for "X (toll-free)" the country code
                                    // is "X" and toll-free is true, while the display name keeps
                                    // the full text.
                                    phone.setNumber(phoneObj.getString("number").replace(" (0)", ""));
                                    phone.setCountryCode(phoneObj.getString("description").replace(" (toll-free)", ""));
                                    phone.setCountryDisplayName(phoneObj.getString("description"));
                                    phone.setTollFree(phoneObj.getString("description").contains(" (toll-free)"));
                                    // contains and indexOf rely on PhoneNumber.equals. When an
                                    // equal number is already listed, the existing entry is
                                    // updated instead of adding a second one. A code containing
                                    // Default marks that entry default; otherwise its country code
                                    // and toll-free flag take the newer values.
                                    if(phoneNumbers.contains(phone)){
                                        PhoneNumber p = phoneNumbers.get(phoneNumbers.indexOf(phone));
                                        if (phone.getCountryCode().contains("Default")) {
                                            p.setDefault();
                                        } else {
                                            p.setCountryCode(phone.getCountryCode());
                                            p.setTollFree(phone.isTollFree());
                                        }
                                    } else {
                                        if (phone.getCountryCode().contains("Default")) {
                                            phone.setDefault();
                                            phoneNumbers.add(phone);
                                        } else {
                                            phoneNumbers.add(phone);
                                        }
                                    }
                                }
                                // The order comes from PhoneNumber's own compareTo.
                                Collections.sort(phoneNumbers);
                                this.audioInfo.setPhoneNumbers(phoneNumbers);
                                audioInfo.setSpeakerAuthToken(speakerInfo.getString("authToken"));
                                audioInfo.setAccessCode(speakerInfo.getString("accessCode"));
                            }
                            // Set for code 7 as well, even though that meeting has not started,
                            // and for every other code that reaches this point.
                            this.meetingInfo.setInSession(true);

                            // Code 7 stops here with dial-in data but no session details, build or
                            // connection parameters.
                            if (successstatus != 7) {

                                this.meetingInfo.setBuild(json.getInt("Build"));

                                // Set session info.
                                JSONObject sessionInfo = json.getJSONObject("SessionInfo");
                                this.sessionInfo.setSessionId(sessionInfo.getString("SessionId"));
                                // RoleToken is URL-decoded, then Base64-decoded, and the first
                                // decoded byte is dropped: a token decoding to 5 bytes yields a
                                // 4-byte role token. A token decoding to no bytes gives a negative
                                // array size, and the parse fails.
                                byte[] byteString = Base64.decode(
                                        URLUtil.decode(sessionInfo.getString("RoleToken").getBytes()), Base64.DEFAULT);
                                byte[] roleToken = new byte[byteString.length - 1];
                                System.arraycopy(byteString, 1, roleToken, 0, roleToken.length);
                                this.sessionInfo.setRoleToken(roleToken);
                                this.sessionInfo.setSessionKey(sessionInfo.getLong("SessionKey"));
                                this.sessionInfo.setServerPort(sessionInfo.getString("ServerPort"));
                                // NativeEndpoint and PasswordRequired are true only for the string
                                // "true" in any case, and LinkSecParam only for "1". Role must be
                                // a decimal integer string, or the parse fails.
                                this.sessionInfo.setNativeEP(Boolean.parseBoolean(sessionInfo.getString("NativeEndpoint")));
                                this.sessionInfo.setAmid(sessionInfo.getString("Amid"));
                                this.sessionInfo.setLinkSec(sessionInfo.getString("LinkSecParam").equalsIgnoreCase("1"));
                                this.sessionInfo.setSessionSecret(sessionInfo.getString("SessionSecret"));
                                this.sessionInfo.setServerIP(sessionInfo.getString("ServerIp"));
                                this.sessionInfo.setParticipantId(sessionInfo.getInt("ParticipantId"));
                                this.meetingInfo.setPasswordRequired(new Boolean(sessionInfo.getString("PasswordRequired")).booleanValue());
                                this.sessionInfo.setRole(new Integer(sessionInfo.getString("Role")));

                                // DT is optional, and the delegation token stays unset without it.
                                if (sessionInfo.has("DT")) {
                                    this.sessionInfo.setDelegationToken(new DelegationAuthToken(sessionInfo.getString("DT"), true));
                                }
                                // 15 is used when the response carries no CommProtocolVersion.
                                if (json.has("CommProtocolVersion")) {
                                    this.sessionInfo.setCommProtocolVersion(json.getInt("CommProtocolVersion"));
                                } else {
                                    this.sessionInfo.setCommProtocolVersion(15);
                                }

                                // Private-only responses skip every audio connection parameter, so
                                // vgws, codecs and the VCB address stay unset and the pin stays 0.
                                if (!isPrivateOnly) {
                                    // Set audio details from communication parameters.
                                    JSONObject commParams = audioParameters.getJSONObject("CommParams");
                                    // For each vgwList entry, the ipIspList pairs become VGW
                                    // objects holding an ip and an isp name, and the ports become
                                    // a list of integers. Both lists are handed to audioInfo.
                                    JSONArray vgws = commParams.getJSONArray("vgwList");
                                    for (int i = 0; i < vgws.length(); ++i) {
                                        JSONObject vgw = vgws.getJSONObject(i);
                                        JSONArray ipIspList = vgw.getJSONArray("ipIspList");
                                        List<VGW> vgwList = new ArrayList<VGW>();
                                        for (int j = 0; j < ipIspList.length(); ++j) {
                                            JSONObject ipisp = ipIspList.getJSONObject(j);
                                            VGW vgwObj = new VGW();
                                            vgwObj.setIp(ipisp.getString("ip"));
                                            vgwObj.setName(ipisp.getString("isp"));
                                            vgwList.add(vgwObj);
                                        }
                                        this.audioInfo.setVgws(vgwList);
                                        JSONArray ports = vgw.getJSONArray("ports");
                                        List<Integer> portList = new ArrayList<Integer>();
                                        for (int j = 0; j < ports.length(); ++j) {
                                            portList.add(ports.getInt(j));
                                        }
                                        this.audioInfo.setVgwPorts(portList);
                                    }
                                    this.audioInfo.setDisableUdp(commParams.getBoolean("disableUdp"));
                                    this.audioInfo.setSessionCorrelationKey(confParams.getString("sessionCorrelationKey"));
                                    this.sessionInfo.setUserId(confParams.getString("userId"));
                                    this.sessionInfo.setAuthToken(confParams.getString("authToken"));
                                    // audioKey replaces the pin of 0 set earlier.
                                    audioInfo.setAudioPin(confParams.getInt("audioKey"));

                                    // Set audio details from VCB parameters.
                                    JSONObject vcbParams = confParams.getJSONObject("VCBParams");
                                    JSONArray codecs = vcbParams.getJSONArray("Codec");

                                    List<Codec> codecList = new ArrayList<Codec>();
                                    /* Codec parsing errors are logged and do not abort the join;
                                     * codecs read before the error are kept. */
                                    try {
                                        for (int i = 0; i < codecs.length(); ++i) {
                                            JSONObject codec = codecs.getJSONObject(i);
                                            Codec codec1 = new Codec();
                                            codec1.setBitrate(codec.getInt("bitrate"));
                                            codec1.setChannels(codec.getInt("channels"));
                                            codec1.setFrameLength(codec.getInt("frameLength"));
                                            codec1.setName(codec.getString("name"));
                                            codec1.setPayloadType(codec.getInt("payloadType"));
                                            codec1.setSamplingRate(codec.getInt("samplingRate"));
                                            codecList.add(codec1);
                                        }
                                    } catch (Exception ex) {
                                        Logger2.error("Error constructing codec JSON array", ex);
                                    }
                                    this.audioInfo.setCodecs(codecList);
                                    // VCB and Options are still required after a codec error, so a
                                    // missing VCB address aborts the parse.
                                    JSONObject vcb = vcbParams.getJSONObject("VCB");
                                    audioInfo.setVCBPort(vcb.getInt("port"));
                                    audioInfo.setVCBIP(vcb.getString("ipAddr"));
                                    JSONObject options = vcbParams.getJSONObject("Options");
                                    audioInfo.setAsUpdates(options.getBoolean("asUpdates"));
                                    audioInfo.setRtUpdates(options.getBoolean("rtUpdates"));
                                    audioInfo.setDtx(options.getBoolean("dtx"));
                                }

                                // Derived from the same Build value stored earlier and set only on
                                // the full path, so for every other code getBuildCompatible stays
                                // null.
                                this.meetingInfo.setBuildCompatible(VersionCheck.getInstance()
                                        .isNativeVersionCompatible(json.getInt("Build")));
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            // Every failure ends here, whether a JSONException, a ClassCastException or a
            // NumberFormatException. The cause is logged but not attached to the IOException.
            Logger2.error("Could not construct Domain objects", ex);
            throw new IOException("Could not construct Domain objects");
        }
        return;
    }

    /**
     * Maps the Error string to a WebinarJoinError and stores it, or stores null for an unknown
     * string. For MissingParam the checks are not exclusive, and each match overwrites the one
     * before. The last matching name in the order Email, First, Last, UserID, MachineID therefore
     * wins: "Email,Last" gives WebinarMissingLastName. If the response had no MissingParam array,
     * getMissingParams is null here, and the NullPointerException makes parse fail.
     */
    private void mapJoinError(final String ErrorString) {
        WebinarRegistration.WebinarJoinError joinErrorEnum = null;

        if (ErrorString.equals("MissingParam")){
            String missingParams = this.meetingInfo.getMissingParams();
            if (missingParams.contains("Email")) {
                joinErrorEnum = WebinarRegistration.WebinarJoinError.WebinarMissingEmail;
            }
            if (missingParams.contains("First")) {
                joinErrorEnum = WebinarRegistration.WebinarJoinError.WebinarMissingFirstName;
            }
            if (missingParams.contains("Last")) {
                joinErrorEnum = WebinarRegistration.WebinarJoinError.WebinarMissingLastName;
            }
            if (missingParams.contains("UserID")) {
                joinErrorEnum = WebinarRegistration.WebinarJoinError.WebinarMissingUserId;
            }
            if (missingParams.contains("MachineID")) {
                joinErrorEnum = WebinarRegistration.WebinarJoinError.WebinarMissingMachineId;
            }
        }
        else if (ErrorString.equals("UserNotRegistered") ||
                 ErrorString.contains("UserNotFound")) {
            joinErrorEnum = WebinarRegistration.WebinarJoinError.WebinarNotRegistered;
        }
        else if (ErrorString.equals("DuplicateAttendee")) {
            joinErrorEnum = WebinarRegistration.WebinarJoinError.WebinarDuplicateAttendee;
        }
        else if (ErrorString.equals("NotSupported")) {
            joinErrorEnum = WebinarRegistration.WebinarJoinError.WebinarNotSupported;
        }
        this.meetingInfo.setJoinError(joinErrorEnum);
    }

    /**
     * These getters return the objects built by the last parse call, or null before the first
     * call.
     */
    @Override
    public SessionSettings getMeetingInfo() {
        return this.meetingInfo;
    }

    @Override
    public AudioSettings getAudioInfo() {
        return this.audioInfo;
    }

    @Override
    public SessionInfo getSessionInfo() {
        return this.sessionInfo;
    }

}
