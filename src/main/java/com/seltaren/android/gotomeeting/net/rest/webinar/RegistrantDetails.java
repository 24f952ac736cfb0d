/*
 * Carries one webinar registrant as a mutable bean behind the Registrant interface. Every field is
 * a String that stays null until its setter is called, and every getter returns exactly what was
 * stored, with no check on the email or join URL format.
 */
package com.seltaren.android.gotomeeting.net.rest.webinar;

import unnamed.Registrant;

/**
 * A webinar registrant as the registrants service describes it.
 */
public class RegistrantDetails implements Registrant {
    /**
     * registrantKey and attendeeId are separate identifiers, set independently; nothing here links
     * or checks them against each other.
     */
    private String registrantKey;
    private String attendeeId;
    private String firstName;
    private String lastName;
    private String status;
    private String email;
    private String joinUrl;

    @Override
    public String getRegistrantKey() {
        return registrantKey;
    }

    @Override
    public void setRegistrantKey(String registrantKey) {
        this.registrantKey = registrantKey;
    }

    @Override
    public String getAttendeeId() {
        return attendeeId;
    }

    @Override
    public void setAttendeeId(String attendeeId) {
        this.attendeeId = attendeeId;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getJoinUrl() {
        return joinUrl;
    }

    @Override
    public void setJoinUrl(String joinUrl) {
        this.joinUrl = joinUrl;
    }
}
