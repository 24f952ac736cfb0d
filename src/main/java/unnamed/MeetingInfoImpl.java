/*
 * Holds one meeting's settings as plain fields behind the SessionSettings interface. The join and
 * meeting-info parsers fill it, and readers get it back through getters. Most getters return the
 * stored object as is, so Boolean and Integer values not yet set come back as null, while
 * inSession and webinar start as false. setWebinar is the one setter with a side effect: it copies
 * the flag into the shared MeetingSessionState. isHostEnabled and isPresenter return false
 * whatever was stored.
 */
package unnamed;

import java.util.Date;

public class MeetingInfoImpl implements SessionSettings {

    private Long meetingId;
    private Long organizerKey;
    private OrganizerToken authToken;
    private Date endTime;
    private Date startTime;
    private Boolean recurring;
    private String subject;
    private String organizerName;
    private Boolean inSession = false;
    /**
     * passwordRequired and impromptu are returned as stored and are null until set. Callers that
     * unbox them need a prior setter call.
     */
    private Boolean passwordRequired;
    private Boolean webinar = false;
    private Boolean buildCompatible;
    private Integer build;
    private Boolean impromptu;
    private String missingParams;
    private String errorMessage;
    private Integer status;
    private String registrationUrl;
    private WebinarRegistration.WebinarJoinError joinError;
    /**
     * Changed only through setErrorsPresent. hasError reads this flag alone, not errorMessage or
     * joinError.
     */
    private boolean errorsPresent;

    @Override
    public Long getMeetingId() {
        return meetingId;
    }

    @Override
    public void setMeetingId(Long meetingId) {
        this.meetingId = meetingId;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public Date getStartTime() {
        return startTime;
    }

    @Override
    public Date getEndTime() {
        return endTime;
    }


    /**
     * @param startTime the startTime to set
     */
    @Override
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }


    /**
     * @param endTime the endTime to set
     */
    @Override
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    @Override
    public boolean isRecurring() {
        // Returns false until setRecurring is called.
        return recurring != null && recurring;
    }

    @Override
    public void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    @Override
    public void setOrganizerKey(Long organizerKey) {
        this.organizerKey = organizerKey;
    }

    public Long getOrganizerKey() {
        return organizerKey;
    }

    @Override
    public Boolean getInSession() {
        // false until setInSession is called. A null passed to setInSession comes back as null,
        // and unboxing it then throws.
        return inSession;
    }

    @Override
    public Boolean getPasswordRequired() {
        return passwordRequired;
    }

    /**
     * @param passwordRequired the passwordRequired to set
     */
    @Override
    public void setPasswordRequired(boolean passwordRequired) {
        this.passwordRequired = passwordRequired;
    }

    @Override
    public void setAuthToken(OrganizerToken authToken) {
        this.authToken = authToken;
    }

    @Override
    public OrganizerToken getAuthToken() {
        return authToken;
    }


    @Override
    public String getOrganizerName() {
        return organizerName;
    }

    @Override
    public void setOrganizerName(String organizerName) {
        this.organizerName = organizerName;
    }

    /**
     * @param inSession the inSession to set
     */
    @Override
    public void setInSession(Boolean inSession) {
        this.inSession = inSession;
    }

    @Override
    public Boolean isImpromptu() {
        // null when setImpromptu was never called. Both parsers set it to false before reading
        // their own keys.
        return impromptu;
    }

    @Override
    public void setImpromptu(Boolean imPromptu) {
        this.impromptu = imPromptu;

    }



    /* (non-Javadoc)
     * @see unnamed.SessionSettings#isWebinar()
     */
    @Override
    public Boolean isWebinar() {
        return webinar;
    }



    /* (non-Javadoc)
     * @see unnamed.SessionSettings#setWebinar(java.lang.Boolean)
     */
    @Override
    public void setWebinar(Boolean bWebinar) {
        this.webinar = bWebinar;
        // Each call also updates the MeetingSessionState singleton with the same value, so setting
        // the flag here changes that shared state too.
        MeetingSessionState.getInstance().setWebinar(this.webinar);
    }

    /**
     * @return the build
     */
    @Override
    public Integer getBuild() {
        return build;
    }

    /**
     * @param build the build to set
     */
    @Override
    public void setBuild(Integer build) {
        this.build = build;
    }

    /**
     * @return the buildCompatible
     */
    @Override
    public Boolean getBuildCompatible() {
        return buildCompatible;
    }

    /**
     * @param buildCompatible the buildCompatible to set
     */
    @Override
    public void setBuildCompatible(Boolean buildCompatible) {
        // null until set. JoinResponseParser sets it only on its full join path.
        this.buildCompatible = buildCompatible;
    }

    @Override
    public void setMissingParams(String missingParams) {
        this.missingParams = missingParams;
    }

    @Override
    public String getMissingParams() {
        return this.missingParams;
    }

    @Override
    public void setRegistrationUrl(String registrationUrl) {
        this.registrationUrl = registrationUrl;
    }

    @Override
    public String getRegistrationUrl() {
        return registrationUrl;
    }

    @Override
    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public Integer getStatus() {
        return status;
    }

    @Override
    public void setErrorMessage(String error) {
        errorMessage = error;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void setJoinError(WebinarRegistration.WebinarJoinError joinErrorEnum) {
        this.joinError = joinErrorEnum;
    }

    @Override
    public WebinarRegistration.WebinarJoinError getJoinError() {
        return this.joinError;
    }


    @Override
    public void setErrorsPresent(boolean errorsPresent) {
        this.errorsPresent = errorsPresent;
    }

    @Override
    public boolean hasError() {
        return errorsPresent;
    }

    /**
     * A primitive, so isListener is false until setListener(true). JoinResponseParser sets it when
     * it falls back to ListenerInfo.
     */
    private boolean listener;

    public boolean isListener() {
        return listener;
    }

    public void setListener(boolean listener) {
        this.listener = listener;
    }

    /**
     * Both role checks return false for this settings type.
     */
    public boolean isHostEnabled() {
        return false;
    }

    public boolean isPresenter() {
        return false;
    }
}
