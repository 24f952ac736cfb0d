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
     * Gets the refresh token as a string.
     */
    public String getRefreshToken();

    /**
     * Sets the authentication token
     * 
     * @param token
     *            The authentication token
     */
    public void setToken(String token) throws Exception;

    /**
     * Returns true if the token is expired.
     */
    public boolean isExpired();

    /**
     * Gets the number of seconds that this token is valid for.
     */
    public int getExpiresIn();
}
