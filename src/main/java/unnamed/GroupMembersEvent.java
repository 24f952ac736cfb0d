package unnamed;

/**
 * "groupMembers": the members of one participant group, in the server's order.
 */
public class GroupMembersEvent extends Event {
  public String groupName;
  public int groupType;
  public IntSet members;

  public GroupMembersEvent(String groupName, int groupType, IntSet members) {
    super("groupMembers");
    this.groupName = groupName;
    this.groupType = groupType;
    this.members = members;
  }
}
