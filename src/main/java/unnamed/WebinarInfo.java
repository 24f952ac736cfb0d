/*
 * Holds one webinar's details behind the SessionSettings interface, filled by setters such as
 * those WebinarInfoParser calls. Most members store and return a field. setWebinar also pushes its
 * flag into the shared MeetingSessionState singleton. The meeting id lives in the string field
 * webinarId, which the webinar-id and meeting-id accessors share. The auth token is not kept, and
 * isHostEnabled and isPresenter are constant false.
 */
package unnamed;

import java.util.Date;

import unnamed.WebinarRegistration.WebinarJoinError;

/**
 * This class defines the data used by WebinarInfoParser to return a WebinarInfo object.
 */
public class WebinarInfo implements SessionSettings {
    /**
     * webinarKey and webinarId are separate values; only webinarId backs getMeetingId.
     */
    private String webinarKey;
    private String subject;

    private String description;
    private Long organizerKey;

    /**
     * inSession, impromptu and passwordRequired start false, so their getters return false before
     * any set, whereas build, buildCompatible and bWebinar return null until set.
     */
    private Boolean inSession = false;

    private Boolean impromptu = false;

    private Boolean passwordRequired = false;

    private Integer build;
    private Boolean buildCompatible;
    private String missingParams;
    private String registrationUrl;
    private String webinarId;
    private Integer status;
    private String error;
    private Date startTime;
    private Date endTime;
    private Boolean bWebinar;
    /**
     * Kept boxed so an unset value stays null; isRecurring maps null to false.
     */
    private Boolean recurring;
    private WebinarJoinError joinError;
    /**
     * Independent of joinError and error: hasError reports only this flag, so setting a join error
     * or message does not change it.
     */
    private boolean errorsPresent;
    private String organizerName;

    public String getWebinarKey() {
        return this.webinarKey;
    }

    public void setWebinarKey(String webinarKey) {
        this.webinarKey = webinarKey;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Description is stored here without a getter in this class.
     */
    public void setDescription(String description) {
        this.description = description;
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
        return this.inSession;
    }

    @Override
    public void setInSession(Boolean inSession) {
        this.inSession = inSession;
    }

    @Override
    public Boolean isWebinar() {
        return bWebinar;
    }

    @Override
    public void setWebinar(Boolean webinar) {
        bWebinar = webinar;
        // Each call also overwrites the shared MeetingSessionState flag, so the most recent call
        // on any WebinarInfo decides its value.
        MeetingSessionState.getInstance().setWebinar(this.bWebinar);
    }

    @Override
    public Integer getBuild() {
        return build;
    }

    @Override
    public void setBuild(Integer build) {
        this.build = build;
    }

    @Override
    public Boolean isImpromptu() {
        return impromptu;
    }

    @Override
    public void setImpromptu(Boolean impromptu) {
        this.impromptu = impromptu;
    }

    @Override
    public Date getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public Date getEndTime() {
        return endTime;
    }

    @Override
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getWebinarId() {
        return webinarId;
    }

    public void setWebinarId(String webinarId) {
        this.webinarId = webinarId;
    }

    @Override
    public Long getMeetingId() {
        // Throws NumberFormatException if webinarId is null or not a decimal number, including the
        // "null" text from setMeetingId(null).
        return Long.parseLong(this.webinarId);
    }

    @Override
    public String getOrganizerName() {
        return this.organizerName;
    }

    @Override
    public void setOrganizerName(String organizerName) {
        this.organizerName = organizerName;
    }

    @Override
    public Boolean getPasswordRequired() {
        return this.passwordRequired;
    }

    @Override
    public void setPasswordRequired(boolean passwordRequired) {
        // The primitive argument is boxed, so after this call getPasswordRequired never returns
        // null.
        this.passwordRequired = passwordRequired;
    }

    @Override
    public void setAuthToken(OrganizerToken authToken) {
    }

    @Override
    public OrganizerToken getAuthToken() {
        return null;
    }

    @Override
    public void setMeetingId(Long webinarId) {
        // Stores the id as decimal text: setMeetingId(123L) makes getWebinarId return "123" and
        // getMeetingId return 123.
        this.webinarId = String.valueOf(webinarId);
    }

    @Override
    public Boolean getBuildCompatible() {
        return this.buildCompatible;
    }

    @Override
    public void setBuildCompatible(Boolean buildCompatible) {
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
    public void setRegistrationUrl(String url) {
        this.registrationUrl = url;
    }

    @Override
    public String getRegistrationUrl() {
        return this.registrationUrl;
    }

    @Override
    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public Integer getStatus() {
        return this.status;
    }

    @Override
    public void setErrorMessage(String error) {
        this.error = error;
    }

    @Override
    public String getErrorMessage() {
        return this.error;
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
    public void setJoinError(WebinarJoinError joinErrorEnum) {
        this.joinError = joinErrorEnum;
    }

    @Override
    public WebinarJoinError getJoinError() {
        return joinError;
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
     * Plain flag with no link to the other fields.
     */
    private boolean listener;

    public boolean isListener() {
        return listener;
    }

    public void setListener(boolean listener) {
        this.listener = listener;
    }

    /**
     * Ignores all stored fields and always returns false, as does isPresenter.
     */
    public boolean isHostEnabled() {
        return false;
    }

    public boolean isPresenter() {
        return false;
    }
}
