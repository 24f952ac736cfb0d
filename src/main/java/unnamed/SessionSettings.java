package unnamed;

import java.util.Date;

/**
 * A meeting's or webinar's details as the join and meeting services read them.
 */
public interface SessionSettings {
    Long getMeetingId();
    void setMeetingId(Long meetingId);
    String getSubject();
    void setSubject(String subject);
    Date getStartTime();
    Date getEndTime();
    void setStartTime(Date startTime);
    void setEndTime(Date endTime);
    boolean isRecurring();
    void setRecurring(boolean recurring);
    void setOrganizerKey(Long organizerKey);
    Long getOrganizerKey();
    Boolean getInSession();
    Boolean getPasswordRequired();
    void setPasswordRequired(boolean passwordRequired);
    void setAuthToken(OrganizerToken authToken);
    OrganizerToken getAuthToken();
    String getOrganizerName();
    void setOrganizerName(String organizerName);
    void setInSession(Boolean inSession);
    Boolean isImpromptu();
    void setImpromptu(Boolean imPromptu);
    Boolean isWebinar();
    void setWebinar(Boolean bWebinar);
    Integer getBuild();
    void setBuild(Integer build);
    Boolean getBuildCompatible();
    void setBuildCompatible(Boolean buildCompatible);
    void setMissingParams(String missingParams);
    String getMissingParams();
    void setRegistrationUrl(String registrationUrl);
    String getRegistrationUrl();
    void setStatus(Integer status);
    Integer getStatus();
    void setErrorMessage(String error);
    String getErrorMessage();
    void setJoinError(WebinarRegistration.WebinarJoinError joinErrorEnum);
    WebinarRegistration.WebinarJoinError getJoinError();
    void setErrorsPresent(boolean errorsPresent);
    boolean hasError();
    /** True when the join gave this user listener audio only (ListenerInfo). */
    boolean isListener();
    void setListener(boolean listener);
    /** The join details carry no host flag, so this is false and the dial string adds the "1". */
    boolean isHostEnabled();
    /** No answer names the user a presenter of a listed webinar, so this is false. */
    boolean isPresenter();
}
