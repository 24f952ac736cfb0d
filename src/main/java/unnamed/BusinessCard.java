/*
 * Holds one participant's card details and converts them to and from a DataContainer keyed by
 * fixed strings. getValue writes ten fields into a container backed by a new JsonDocument, and
 * setValue reads them back, so both sides must use the same key constants. The id, role and state
 * fields change only through their setters and never enter the container. isJoined combines id,
 * name, join time and organization to decide whether the card is complete, and the class is also
 * its own factory through createCard.
 */
package unnamed;

public class BusinessCard implements BusinessCardInfo, BusinessCardFactory {
    /**
     * Container keys shared by getValue and setValue; renaming one means cards written under the
     * old key no longer load that field.
     */
    private final static String nameKey = "BizCardName";
    private final static String emailKey = "BizCardEmail";
    private final static String userIdKey = "UserID";
    private final static String organizationKey = "Organization";
    private final static String locationKey = "Location";
    private final static String voipConnIdKey = "VoIPConnID";
    private final static String pstnConnIdKey = "PstnConnID";
    private final static String connTypeKey = "ConnType";
    private final static String audioKeyName = "BizCardAudioKey";
    private final static String joinTimeKey = "JoinTime";
    private String role;
    private int id;
    private long userId;
    private String name;
    /**
     * The three optional text fields start as empty strings, and setValue replaces them only when
     * their keys are present, so a missing key keeps the current value.
     */
    private String email = "";
    private String organization = "";
    private String location = "";
    private int voipConnectionId;
    private int pstnConnectionId;
    private long joinTime;
    private int connectionType;
    /**
     * Starts as UNINITIALIZED and changes only through setState.
     */
    private ParticipantState state = ParticipantState.UNINITIALIZED;
    private int audioKey;

    /**
     * Returns a fresh, empty card typed as BusinessCard2, which BusinessCard satisfies through
     * BusinessCardInfo.
     */
    @Override
    public BusinessCard2 createCard() {
        return new BusinessCard();
    }

    @Override
    public void setParticipantId(final int participantId) {
        this.id = participantId;
    }

    public int getId() {
        return this.id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public String getEmail() {
        return this.email;
    }

    public void setUserId(final long userId) {
        this.userId = userId;
    }

    public void setVoipConnectionId(final int voipConnectionId) {
        this.voipConnectionId = voipConnectionId;
    }

    public int getVoipConnectionId() {
        return this.voipConnectionId;
    }

    public void setPstnConnectionId(final int pstnConnectionId) {
        this.pstnConnectionId = pstnConnectionId;
    }

    public int getPstnConnectionId() {
        return this.pstnConnectionId;
    }

    public void setConnectionType(final int connectionType) {
        this.connectionType = connectionType;
    }

    public int getConnectionType() {
        return this.connectionType;
    }

    public void setAudioKey(final int audioKey) {
        this.audioKey = audioKey;
    }

    public void setJoinTime(final long joinTime) {
        this.joinTime = joinTime;
    }

    @Override
    public void setState(final ParticipantState state) {
        this.state = state;
    }

    public ParticipantState getState() {
        return this.state;
    }

    @Override
    public void setRole(final String role) {
        this.role = role;
    }

    public String getRole() {
        return this.role;
    }

    @Override
    public boolean isJoined() {
        // All four checks must pass: a fresh card fails at once because id starts at 0, and it
        // also needs a name, a nonzero join time and an organization that is not null.
        return this.id != 0 && this.name != null && this.joinTime != 0L && this.organization != null;
    }

    @Override
    public DataContainer getValue() {
        // userId and joinTime go in as longs and the connection ids, type and audio key as ints,
        // matching the getters setValue uses.
        final DataContainer container = new DataContainer(new JsonDocument());
        container.put(BusinessCard.nameKey, this.name);
        container.put(BusinessCard.emailKey, this.email);
        container.put(BusinessCard.userIdKey, this.userId);
        container.put(BusinessCard.organizationKey, this.organization);
        container.put(BusinessCard.locationKey, this.location);
        container.put(BusinessCard.voipConnIdKey, this.voipConnectionId);
        container.put(BusinessCard.pstnConnIdKey, this.pstnConnectionId);
        container.put(BusinessCard.connTypeKey, this.connectionType);
        container.put(BusinessCard.audioKeyName, this.audioKey);
        container.put(BusinessCard.joinTimeKey, this.joinTime);
        return container;
    }


    @Override
    public void setValue(final DataContainer container) {
        // Name, user id, both connection ids, connection type, audio key and join time are read
        // unconditionally; only email, organization and location are guarded by containsKey.
        this.name = container.getString(BusinessCard.nameKey);
        this.userId = container.getLong(BusinessCard.userIdKey);
        this.voipConnectionId = container.getInt(BusinessCard.voipConnIdKey);
        this.pstnConnectionId = container.getInt(BusinessCard.pstnConnIdKey);
        this.connectionType = container.getInt(BusinessCard.connTypeKey);
        this.audioKey = container.getInt(BusinessCard.audioKeyName);
        this.joinTime = container.getLong(BusinessCard.joinTimeKey);
        if (container.containsKey(BusinessCard.emailKey)) {
            this.email = container.getString(BusinessCard.emailKey);
        }
        if (container.containsKey(BusinessCard.organizationKey)) {
            this.organization = container.getString(BusinessCard.organizationKey);
        }
        if (container.containsKey(BusinessCard.locationKey)) {
            this.location = container.getString(BusinessCard.locationKey);
        }
        // Each load ends by logging at error level; the id it prints is whatever setParticipantId
        // set, since setValue does not load one.
        this.logDetails();
    }

    @Override
    public String toString() {
        return "G2MBusinessCard: id " + this.id + " name " + this.name + " state " + this.state + " role " + this.role + " pstnConnId: " + this.pstnConnectionId + " voipConnId: " + this.voipConnectionId + " type " + this.connectionType + " audiokey: " + this.audioKey;
    }

    public void logDetails() {
        Logger2.error("1DIALER G2MBusinessCard: id " + this.id + " name " + this.name + " pstn: " + this.pstnConnectionId + " voip: " + this.voipConnectionId + " type " + this.connectionType + " audiokey: " + this.audioKey);
    }
}
