package unnamed;

import java.util.List;

/**
 * Queries take a type with either a page and page size or a mute state.
 */
public interface SessionCallbacks {
    public abstract void clear();

    public abstract void refresh();

    ErrorCode queryPage(int queryType, int page, int pageSize);

    ErrorCode queryByType(int queryType, Participant.MuteState state);

    void selectIds(List<Integer> selectedIds);
}
