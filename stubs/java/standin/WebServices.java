/*
 * Stand-in for the web services the app talks to (sign-in, the global meeting and webinar
 * services, the legacy broker, the service resolver, video and logging): one HTTP server on
 * 127.0.0.1 at a port chosen at start, serving all of them under one base URL. It keeps accounts,
 * organizer settings, meetings, webinars and registrants in memory and answers from what it holds
 * and what it was sent. A running session points at the stand-in meeting server given to the
 * constructor; once handed that server (meetingServer), it has it shut a session down when it ends a
 * running meeting. Not the real services.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.MeetingServer;

public class WebServices implements HttpHandler {

    /** An organizer account; lock is "", "LOCKOUT_SOFT" or "LOCKOUT_HARD". */
    public static class Account {
        public final String email;
        public final String password;
        public final String firstName;
        public final String lastName;
        public String lock = "";
        public boolean legacy;
        /** Without an organizer plan the account is granted no organizer authority. */
        public boolean organizerPlan = true;
        public final long organizerKey;
        public final JSONObject settings = new JSONObject();
        /** The token of the account's last sign-in; null once the service no longer takes it. */
        public String token;

        Account(String email, String password, String firstName, String lastName, long organizerKey) {
            this.email = email;
            this.password = password;
            this.firstName = firstName;
            this.lastName = lastName;
            this.organizerKey = organizerKey;
        }
    }

    /** A meeting as scheduled; session is null while it is not running. */
    public static class Meeting {
        public final long id;
        public final Account organizer;
        public JSONObject details;
        public JSONObject session;

        Meeting(long id, Account organizer, JSONObject details) {
            this.id = id;
            this.organizer = organizer;
            this.details = details;
        }
    }

    public static class Registrant {
        public final String key;
        public final String attendeeId;
        public final JSONObject details;
        public final List<String> machines = new ArrayList<>();

        Registrant(String key, String attendeeId, JSONObject details) {
            this.key = key;
            this.attendeeId = attendeeId;
            this.details = details;
        }
    }

    public static class Webinar {
        public final String key;
        public final long id;
        public final JSONObject details;
        /** Internet audio, with dial-in numbers as a meeting's. */
        public final JSONObject audio = new JSONObject();
        public JSONObject session;
        public final List<Registrant> registrants = new ArrayList<>();

        Webinar(String key, long id, JSONObject details) {
            this.key = key;
            this.id = id;
            this.details = details;
        }
    }

    private final String meetingHost;
    private final int meetingPort;
    /** The meeting server that sessions run on, told when a running meeting ends; null if none is given. */
    public MeetingServer meetingServer;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<Long, Meeting> meetings = new LinkedHashMap<>();
    private final Map<String, Webinar> webinars = new LinkedHashMap<>();
    public final Map<String, JSONObject> videoSessions = new LinkedHashMap<>();
    private final JSONArray buildMappings = new JSONArray();
    /** The countries a meeting or webinar gets its dial-in numbers for when none were chosen for it. */
    public final List<String> dialInCountries = new ArrayList<>(List.of("US"));
    /** The usage logs and attendee registrations received, in order. */
    public final List<JSONObject> logs = new ArrayList<>();
    public final List<JSONObject> attendees = new ArrayList<>();
    private HttpServer server;
    private long nextId = 100000001L;

    /**
     * @param meetingHost host of the stand-in meeting server that sessions point at
     * @param meetingPort its port
     */
    public WebServices(String meetingHost, int meetingPort) {
        this.meetingHost = meetingHost;
        this.meetingPort = meetingPort;
    }

    /** Starts on 127.0.0.1 at a free port and returns the base URL of every service. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        return getBaseUrl();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Account addAccount(String email, String password, String firstName, String lastName) {
        Account account = new Account(email, password, firstName, lastName, nextId++);
        accounts.put(email, account);
        return account;
    }

    /** Schedules a meeting for the organizer from 'start' to 'end' (ISO times). */
    public synchronized Meeting addMeeting(Account organizer, String subject, String start, String end) {
        JSONObject details = new JSONObject();
        put(details, "meetingType", "scheduled");
        put(details, "subject", subject);
        put(details, "scheduledStartTime", start);
        put(details, "scheduledEndTime", end);
        put(details, "audio", new JSONObject());
        return addMeeting(organizer, details);
    }

    public synchronized Meeting getMeeting(long id) {
        return meetings.get(id);
    }

    /** Adds a webinar with one time slot; times are "yyyy-MM-dd'T'HH:mm:ss" GMT. */
    public synchronized Webinar addWebinar(String organizerName, String subject, Date start, Date end) {
        long id = nextId++;
        String key = Long.toString(nextId++);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        JSONObject details = new JSONObject();
        put(details, "webinarKey", key);
        put(details, "webinarID", Long.toString(id));
        put(details, "subject", subject);
        put(details, "organizerKey", nextId++);
        put(details, "organizerName", organizerName);
        put(details, "impromptu", false);
        put(details, "isPasswordProtected", false);
        put(details, "times", new JSONArray().put(new JSONObject(Map.of(
                "startTime", format.format(start), "endTime", format.format(end)))));
        Webinar webinar = new Webinar(key, id, details);
        completeAudio(webinar.audio);
        webinars.put(key, webinar);
        return webinar;
    }

    /** Registers an attendee; status is APPROVED, WAITING or DENIED. */
    public synchronized Registrant addRegistrant(Webinar webinar, String firstName, String lastName,
            String email, String status) {
        String key = Long.toString(nextId++);
        String attendeeId = Long.toString(nextId++);
        JSONObject details = new JSONObject(Map.of("registrantKey", key, "attendeeId", attendeeId,
                "firstName", firstName, "lastName", lastName, "email", email, "status", status,
                "joinUrl", getBaseUrl() + "/join/" + webinar.key + "/" + key));
        Registrant registrant = new Registrant(key, attendeeId, details);
        webinar.registrants.add(registrant);
        return registrant;
    }

    /** Maps the app builds from start to end to the given protocol versions. */
    public synchronized void addBuildMapping(int startBuild, int endBuild, int commVersion, int videoVersion) {
        buildMappings.put(new JSONObject(Map.of("startBuildNumber", startBuild, "endBuildNumber", endBuild,
                "commProtocolVersion", commVersion, "videoProtocolVersion", videoVersion)));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int status;
        String body;
        try {
            JSONObject request = readBody(exchange.getRequestBody());
            Object[] answer;
            synchronized (this) {
                answer = route(method, path, query, request, caller(exchange),
                        exchange.getRequestHeaders().getFirst("Authorization"));
            }
            status = (Integer) answer[0];
            body = answer.length > 1 ? answer[1].toString() : status >= 400 ? error("HTTP_" + status, path) : "";
        } catch (JSONException e) {
            status = 400;
            body = error("BAD_REQUEST", e.getMessage());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Object[] route(String method, String path, Map<String, String> query, JSONObject request,
            Account caller, String authorization) throws JSONException {
        Matcher m;
        // sign-in
        if (method.equals("POST") && path.equals("/authentication-service/tokens")) {
            return globalSignIn(request.optString("username"), request.optString("password"));
        }
        if (path.equals("/user/rest/user/authToken")) {
            if (method.equals("POST")) {
                return legacySignIn(request.optString("email"), request.optString("password"));
            }
            if (method.equals("DELETE") && caller != null) {
                caller.token = null;
                return new Object[] {200};
            }
            return new Object[] {401};
        }
        // global meetings
        if (path.equals("/meeting/rest/2/settings/")) {
            return caller == null ? new Object[] {403} : new Object[] {200, caller.settings};
        }
        if (path.equals("/meeting/rest/2/meetings/")) {
            if (caller == null) {
                return new Object[] {403};
            }
            if (method.equals("POST")) {
                return createMeeting(caller, request);
            }
            JSONArray list = new JSONArray();
            for (Meeting meeting : meetings.values()) {
                if (meeting.organizer == caller) {
                    list.put(meetingJson(meeting, false));
                }
            }
            return new Object[] {200, list};
        }
        if ((m = match("/meeting/rest/2/meetings/(\\d+)(/|/session)?", path)) != null) {
            Meeting meeting = meetings.get(Long.parseLong(m.group(1)));
            String rest = m.group(2) == null ? "" : m.group(2);
            if (meeting == null && method.equals("DELETE") && rest.equals("/session")) {
                Account owner = caller != null ? caller : delegator(authorization);
                if (owner != null && owner.organizerKey == Long.parseLong(m.group(1))) {
                    // by the caller's own organizer key: each of its running meetings ends
                    for (Meeting own : meetings.values()) {
                        if (own.organizer == owner && own.session != null) {
                            meetingSession(method, own);
                        }
                    }
                    return new Object[] {202};
                }
            }
            if (meeting == null) {
                return new Object[] {404, error("NOT_FOUND", "meeting " + m.group(1))};
            }
            if (rest.isEmpty() && method.equals("GET")) {
                return new Object[] {200, meeting.organizer == caller ? organizerJson(meeting) : meetingJson(meeting, true)};
            }
            if (meeting.organizer != caller) {
                return new Object[] {403};
            }
            if (rest.equals("/")) {
                return ownMeeting(method, meeting, request);
            }
            return meetingSession(method, meeting);
        }
        if ((m = match("/meeting/rest/sessions/(\\d+)/attendees", path)) != null) {
            attendees.add(put(request.has("attendee") ? request.getJSONObject("attendee") : request,
                    "sessionKey", m.group(1)));
            return new Object[] {method.equals("PUT") ? 200 : 201};
        }
        // legacy broker: it holds no legacy meetings
        if (match("/meeting/getInfo/(.*)", path) != null) {
            return new Object[] {200, new JSONObject().put("Status", "NoSuchMeeting")};
        }
        // resolver and build mapping
        if ((m = match("/g2m/sessioninfo/(\\d+)", path)) != null) {
            long id = Long.parseLong(m.group(1));
            if (meetings.containsKey(id)) {
                return new Object[] {200, new JSONObject().put("type", "ISL1")};
            }
            return findWebinar(String.valueOf(id), null) != null
                    ? new Object[] {200, new JSONObject().put("type", "G2W1")} : new Object[] {404};
        }
        if (path.equals("/g2m/androidEPMarketInfo")) {
            return new Object[] {200, buildMappings};
        }
        // webinars
        if ((m = match("/api/webinars(?:/(\\d+))?(/.*)?", path)) != null) {
            Webinar webinar = findWebinar(query.get("id"), m.group(1));
            return webinar == null ? new Object[] {404} : webinar(method, webinar, m.group(2), query, request);
        }
        // video
        if (method.equals("POST") && path.equals("/video-service/api/video/session")) {
            if (caller == null) {
                return new Object[] {403};
            }
            if (!request.has("ModeratorToken") || !request.has("ParticipantToken")) {
                return new Object[] {405};
            }
            String id = Long.toString(nextId++);
            JSONObject session = new JSONObject().put("sessionId", id)
                    .put("logonServers", new JSONArray().put(meetingHost + ":" + meetingPort))
                    .put("moderatorToken", request.getString("ModeratorToken"))
                    .put("participantToken", request.getString("ParticipantToken"));
            videoSessions.put(id, session);
            return new Object[] {201, session};
        }
        if ((m = match("/video-service/api/video/session/reference/(.+)", path)) != null) {
            JSONObject session = videoSessions.get(m.group(1));
            if (session == null) {
                return new Object[] {500};
            }
            if (!("Token " + session.getString("moderatorToken")).equals(authorization)) {
                return new Object[] {403};
            }
            videoSessions.remove(m.group(1));
            return new Object[] {202};
        }
        // logging
        if (method.equals("POST") && path.equals("/log")) {
            if (!request.has("entries")) {
                return new Object[] {400};
            }
            logs.add(request);
            return new Object[] {200};
        }
        return new Object[] {404};
    }

    private Object[] globalSignIn(String email, String password) throws JSONException {
        Account account = accounts.get(email);
        if (account == null || account.legacy) {
            return new Object[] {401};
        }
        if (!account.password.equals(password)) {
            return new Object[] {400, error("INVALID_PASSWORD", email)};
        }
        if (!account.lock.isEmpty()) {
            return new Object[] {400, error(account.lock, email)};
        }
        account.token = newToken();
        return new Object[] {201, new JSONObject().put("token", account.token).put("userId", account.organizerKey)
                .put("grantedAuthorities", account.organizerPlan ? new JSONArray().put("ROLE_G2M_ORGANIZER") : new JSONArray())};
    }

    private Object[] legacySignIn(String email, String password) throws JSONException {
        Account account = accounts.get(email);
        if (account == null || !account.legacy || !account.password.equals(password)) {
            return new Object[] {401};
        }
        account.token = newToken();
        return new Object[] {200, new JSONObject().put("user", new JSONObject().put("authMethod", "User")
                .put("token", account.token).put("userId", account.organizerKey).put("code", account.lock.isEmpty() ? 0 : 1))};
    }

    private Object[] createMeeting(Account caller, JSONObject request) throws JSONException {
        Object[] invalid = validate(request);
        if (invalid != null) {
            return invalid;
        }
        if (!request.has("audio")) {
            request.put("audio", new JSONObject());
        }
        // the protocol versions that meet now sends are no part of the meeting
        request.remove("screenSharing");
        request.remove("video");
        Meeting meeting = addMeeting(caller, request);
        if (request.optString("meetingType").equals("impromptu")) {
            meeting.session = newSession();
        }
        return new Object[] {201, organizerJson(meeting)};
    }

    private Object[] ownMeeting(String method, Meeting meeting, JSONObject request) throws JSONException {
        if (method.equals("GET")) {
            return new Object[] {200, meetingJson(meeting, true)};
        }
        if (method.equals("DELETE")) {
            meetings.remove(meeting.id);
            return new Object[] {204};
        }
        Object[] invalid = validate(request);
        if (invalid != null) {
            return invalid;
        }
        JSONObject audio = request.optJSONObject("audio");
        if (audio != null) {
            // the access code stays; the numbers follow the countries sent
            put(audio, "accessCode", meeting.details.getJSONObject("audio").optString("accessCode"));
            completeAudio(audio);
        }
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String key = keys.next();
            meeting.details.put(key, request.get(key));
        }
        return new Object[] {204};
    }

    private Object[] meetingSession(String method, Meeting meeting) throws JSONException {
        if (method.equals("DELETE")) {
            if (meeting.session == null) {
                return new Object[] {404};
            }
            shutDown(meeting.session);
            meeting.session = null;
            return new Object[] {202};
        }
        if (meeting.session != null) {
            return new Object[] {303};
        }
        for (Meeting other : meetings.values()) {
            if (other.organizer == meeting.organizer && other.session != null) {
                return new Object[] {409};
            }
        }
        meeting.session = newSession();
        return new Object[] {201, organizerJson(meeting)};
    }

    private Object[] webinar(String method, Webinar webinar, String rest, Map<String, String> query,
            JSONObject request) throws JSONException {
        Matcher m;
        if (rest == null) {
            return new Object[] {200, new JSONObject(webinar.details.toString()).put("inSession", webinar.session != null)};
        }
        if (rest.equals("/registrants")) {
            for (Registrant registrant : webinar.registrants) {
                String id = query.get("registrantId");
                if (registrant.attendeeId.equals(id) || registrant.key.equals(id)
                        || registrant.details.getString("email").equalsIgnoreCase(String.valueOf(query.get("email")))) {
                    return new Object[] {200, registrant.details};
                }
            }
            return new Object[] {404};
        }
        if (rest.equals("/audioConnection")) {
            // the attendee dials in with the listener's access code
            JSONObject audio = new JSONObject(webinar.audio.toString());
            return new Object[] {200, audio.put("accessCodes", new JSONObject().put("listener", audio.remove("accessCode")))};
        }
        if ((m = match("/attendees/(\\d+)/machines/(.+)", rest)) != null) {
            for (Registrant registrant : webinar.registrants) {
                if (registrant.attendeeId.equals(m.group(1))) {
                    // An attendee attends from one machine; that machine may register again.
                    if (!registrant.machines.isEmpty() && !registrant.machines.contains(m.group(2))) {
                        return new Object[] {409};
                    }
                    registrant.machines.add(m.group(2));
                    return new Object[] {201};
                }
            }
            return new Object[] {404};
        }
        if (rest.equals("/sessionInfo")) {
            return webinar.session == null ? new Object[] {404} : new Object[] {200, webinar.session};
        }
        if (rest.equals("/attendees") && method.equals("POST")) {
            attendees.add(put(request, "webinarKey", webinar.key));
            return new Object[] {201};
        }
        return new Object[] {404};
    }

    /** Starts or ends a meeting's session, as its organizer would from another device. */
    public synchronized void setMeetingRunning(Meeting meeting, boolean running) {
        if (!running && meeting.session != null) {
            shutDown(meeting.session);
        }
        meeting.session = running ? newSession() : null;
    }

    /** Starts or ends a webinar's session. */
    public synchronized void setWebinarRunning(Webinar webinar, boolean running) {
        webinar.session = running ? newSession() : null;
    }

    private Object[] validate(JSONObject request) throws JSONException {
        JSONArray errors = new JSONArray();
        if (request.has("subject") && request.getString("subject").trim().isEmpty()) {
            errors.put(new JSONObject().put("field", "subject"));
        }
        String start = request.optString("scheduledStartTime", null);
        String end = request.optString("scheduledEndTime", null);
        if (start != null && end != null && end.compareTo(start) <= 0) {
            errors.put(new JSONObject().put("field", "scheduledEndTime"));
        }
        return errors.length() == 0 ? null : new Object[] {400, new JSONObject().put("errors", errors)};
    }

    private Meeting addMeeting(Account organizer, JSONObject details) {
        Meeting meeting = new Meeting(nextId++, organizer, details);
        JSONObject audio = details.optJSONObject("audio");
        if (audio != null) {
            completeAudio(audio);
        }
        meetings.put(meeting.id, meeting);
        return meeting;
    }

    /**
     * Completes a new meeting's or webinar's audio: internet audio unless sent otherwise, an access
     * code, dial-in numbers, and its conference bridge.
     */
    private void completeAudio(JSONObject audio) {
        if (!audio.has("audioType")) {
            put(audio, "audioType", "voip");
        }
        if (!audio.has("accessCode")) {
            put(audio, "accessCode", Integer.toString(100000000 + random.nextInt(900000000)));
        }
        if (!audio.has("phoneNumbers")) {
            assignNumbers(audio);
        }
        if (!audio.has("connectionParameters")) {
            // internet and phone audio go through a conference bridge; the voice engine stand-in reaches none
            JSONObject bridge = new JSONObject(Map.of("activeSpeakerUpdates", true, "realTimeUpdates", true,
                    "discontinuousTransmission", false, "frontEndProcessors", new JSONArray().put(new JSONObject(Map.of(
                            "ipAddress", meetingHost, "ports", new JSONArray().put(meetingPort)))),
                    "codecs", new JSONArray().put(new JSONObject(Map.of("name", "SPEEX-WB", "payloadType", 107,
                            "frameLength", 20, "samplingRate", 16000, "bitrate", 24000, "channels", 1)))));
            put(audio, "connectionParameters", new JSONObject(Map.of("audioPin", 1 + random.nextInt(999999),
                    "voiceConferenceBridge", bridge)));
        }
    }

    /**
     * Gives a meeting one dial-in number for each toll and toll-free country it was sent with, or,
     * sent none, one toll number for each of dialInCountries.
     */
    private void assignNumbers(JSONObject audio) {
        JSONArray numbers = new JSONArray();
        for (String kind : new String[] {"tollCountries", "tollFreeCountries"}) {
            JSONArray countries = audio.optJSONArray(kind);
            if (countries == null && kind.equals("tollCountries") && !audio.has("tollFreeCountries")) {
                countries = new JSONArray(dialInCountries);
            }
            for (int i = 0; countries != null && i < countries.length(); i++) {
                numbers.put(new JSONObject(Map.of("country", countries.optString(i), "tollFree", kind.equals("tollFreeCountries"),
                        "number", "+" + (1 + random.nextInt(98)) + " 555 " + (1000 + random.nextInt(9000)))));
            }
        }
        put(audio, "phoneNumbers", numbers);
    }

    /** The session details of a running meeting or webinar, pointing at the meeting server. */
    private JSONObject newSession() {
        long participantId = 1 + random.nextInt(1 << 20);
        JSONObject server = new JSONObject();
        put(server, "ipAddress", meetingHost);
        put(server, "name", "meeting");
        put(server, "dnsName", meetingHost);
        put(server, "ports", new JSONArray().put(meetingPort));
        JSONObject session = new JSONObject();
        put(session, "sessionId", Long.toString(nextId++));
        put(session, "sessionSecret", newToken());
        put(session, "attendeeRoleToken", roleToken(1));
        put(session, "delegationToken", newToken());
        put(session, "commProtocolVersion", 18);
        put(session, "nativeEPVersion", 1);
        put(session, "groupFlags", 0);
        put(session, "trackingId", newToken());
        put(session, "stripeMembers", new JSONArray().put(new JSONObject(Map.of(
                "participantId", participantId, "servers", new JSONArray().put(server)))));
        return session;
    }

    /** Has the meeting server, if one is given, shut a running session down for its participants. */
    private void shutDown(JSONObject session) {
        if (meetingServer != null) {
            meetingServer.shutDown(Long.parseLong(session.optString("sessionId")));
        }
    }

    /** A role token: the role's byte, then 16 random bytes, in URL-encoded base64. */
    private String roleToken(int role) {
        byte[] token = new byte[17];
        random.nextBytes(token);
        token[0] = (byte) role;
        return URLEncoder.encode(Base64.getEncoder().encodeToString(token), StandardCharsets.UTF_8);
    }

    /** A meeting as its organizer gets it: a running session also carries the organizer's role token. */
    private JSONObject organizerJson(Meeting meeting) throws JSONException {
        JSONObject json = meetingJson(meeting, true);
        if (meeting.session != null) {
            json.put("screenSharing", new JSONObject(meeting.session.toString()).put("organizerToken", roleToken(2)));
        }
        return json;
    }

    private JSONObject meetingJson(Meeting meeting, boolean full) throws JSONException {
        JSONObject json = new JSONObject(meeting.details.toString());
        json.put("meetingId", meeting.id);
        json.put("organizerKey", meeting.organizer.organizerKey);
        json.put("organizerName", meeting.organizer.firstName + " " + meeting.organizer.lastName);
        json.put("inSession", meeting.session != null);
        json.put("passwordRequired", false);
        if (!full) {
            json.remove("audio");
        }
        if (meeting.session != null) {
            json.put("screenSharing", full ? meeting.session
                    : new JSONObject().put("delegationToken", meeting.session.getString("delegationToken")));
        }
        return json;
    }

    private Webinar findWebinar(String id, String key) {
        for (Webinar webinar : webinars.values()) {
            if (webinar.key.equals(key) || String.valueOf(webinar.id).equals(id)) {
                return webinar;
            }
        }
        return null;
    }

    /** The account whose token the request carries ("Authorization: Token ..."), or null. */
    private synchronized Account caller(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        for (Account account : accounts.values()) {
            if (account.token != null && ("Token " + account.token).equals(header)) {
                return account;
            }
        }
        return null;
    }

    /** The organizer of the running meeting whose delegation token the call carries; null if none. */
    private Account delegator(String authorization) {
        for (Meeting meeting : meetings.values()) {
            if (meeting.session != null && ("Token " + meeting.session.optString("delegationToken")).equals(authorization)) {
                return meeting.organizer;
            }
        }
        return null;
    }

    private String newToken() {
        // Always 32 hex digits: a session secret is read as base-64, which refuses some lengths.
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }

    private static String error(String code, String detail) {
        return put(put(new JSONObject(), "code", code), "description", detail).toString();
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static JSONObject readBody(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        String text = bytes.toString(StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
