package unnamed;

/**
 * Defines an organizer authentication token.
 */
public interface OrganizerToken {
	
    /**
     * Gets the token as a string.
     */
    public String getToken();

    /**
     * Gets the user ID that is associated with this authentication token.
     */
    public String getUserId();
    
    /**
     * Gets the stored form of this token as a string.
     */
    public String toStoredForm();

    /**
     * Restores the authentication token from its stored form
     * 
     * @param stored
     *            The stored form, as toStoredForm gives it
     */
    public void restoreFromStoredForm(String stored) throws Exception;

    /**
     * Returns true if the token is expired.
     */
    public boolean isExpired();

    /**
     * Gets the number of seconds that this token is valid for.
     */
    public int getExpiresIn();
}
