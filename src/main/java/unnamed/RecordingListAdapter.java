/*
 * Backs a list of stored recordings with three display modes: 0 shows rows normally, 1 lets rows
 * be marked for deletion, and 2 shows an editable title field. Selections are kept as position
 * strings; in mode 1 getView copies them into each recording's selected flag, and deleteSelected()
 * removes the selected recordings from the list and deletes their summaries. The recording list is
 * loaded once, in the constructor.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.citrix.saas.revuu.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class RecordingListAdapter extends BaseAdapter {
    private static final String TAG = RecordingListAdapter.class.getName();

    private Context context;
    /**
     * Loaded from RecordingLoader in the constructor; every position used in this class is an
     * index into this list.
     */
    List<RecordingLoader.Recording> recordings;
    /**
     * Positions are stored as decimal strings, so position 3 is kept as "3"; toggleSelection
     * removes an entry that is already present instead of adding it twice.
     */
    List<String> selectedPositions;
    List items;
    /**
     * Row background in mode 1; HIGHLIGHT_COLOR is used in modes 0 and 2.
     */
    private final int DELETE_COLOR = Color.rgb(159, 0, 0);
    private final int HIGHLIGHT_COLOR = Color.rgb(15, 115, 111);

    private int mode = 0;

    public RecordingListAdapter(Context context) {
        this.context = context;
        recordings = RecordingLoader.loadRecordings();
        selectedPositions = new ArrayList<String>();
        items = new ArrayList();
    }

    public void setMode(int mode){

        // Only the switch from mode 1 to mode 0 drops the selection; moving to mode 2 keeps it.
        if(this.mode == 1 && mode == 0) {
            //leaving delete mode so clear selection
            selectedPositions = new ArrayList<String>();
        }

        this.mode = mode;
    }

    public void toggleSelection(int pos){
        if(selectedPositions != null && selectedPositions.contains("" + pos)) {
            // Because the argument is a String, remove(Object) deletes the matching value, not the
            // element at index pos.
            selectedPositions.remove("" + pos);
        }
        else{
            selectedPositions.add("" + pos);
        }
    }

    @Override
    public int getCount() {
        return recordings.size();
    }

    @Override
    public Object getItem(int position) {
        return recordings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row is inflated anew; convertView is not reused.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = inflater.inflate(R.layout.recording_row, parent, false);
        assert vi != null;
        ImageView preview = (ImageView) vi.findViewById(R.id.recordings_preview);
        TextView name = (TextView) vi.findViewById(R.id.meeting_name);
        TextView date = (TextView) vi.findViewById(R.id.meeting_date);
        TextView slides = (TextView) vi.findViewById(R.id.meeting_slides);

        if(mode == 0){
            name.setVisibility(View.VISIBLE);
            vi.findViewById(R.id.recordings_preview_delete).setVisibility(View.GONE);
            vi.findViewById(R.id.recordings_preview_greyout).setVisibility(View.GONE);
            vi.findViewById(R.id.edit_meeting_name).setVisibility(View.GONE);
            vi.findViewById(R.id.recording_row_layout).setBackgroundColor(HIGHLIGHT_COLOR);

            vi.findViewById(R.id.deleted_overlay_image).setVisibility(View.GONE);
            vi.findViewById(R.id.deleted_undo_image).setVisibility(View.GONE);

            vi.setVisibility(View.VISIBLE);
            vi.findViewById(R.id.recording_row_layout).setVisibility(View.VISIBLE);
            vi.findViewById(R.id.recording_row_container).setVisibility(View.VISIBLE);
        }

        if(mode == 1){
            // The flag is resynchronized with selectedPositions on each draw, so a toggle shows
            // the next time the row is rebuilt.
            if(selectedPositions != null && selectedPositions.contains("" + position)) {
                recordings.get(position).selected = true;
            }
            else if(recordings.get(position).selected){
                recordings.get(position).selected = false;
            }
            name.setVisibility(View.VISIBLE);
            vi.findViewById(R.id.edit_meeting_name).setVisibility(View.GONE);
            vi.findViewById(R.id.recording_row_layout).setBackgroundColor(DELETE_COLOR);
            // Unselected rows show the grey-out and delete marker; selected rows show the deleted
            // overlay and undo image instead.
            if(!recordings.get(position).selected) {
                vi.findViewById(R.id.deleted_overlay_image).setVisibility(View.GONE);
                vi.findViewById(R.id.deleted_undo_image).setVisibility(View.GONE);

                vi.findViewById(R.id.recordings_preview_greyout).setVisibility(View.VISIBLE);

                vi.findViewById(R.id.recordings_preview_delete).setVisibility(View.VISIBLE);
            }
            else{
                vi.findViewById(R.id.deleted_overlay_image).setVisibility(View.VISIBLE);
                vi.findViewById(R.id.deleted_undo_image).setVisibility(View.VISIBLE);

                vi.findViewById(R.id.recordings_preview_greyout).setVisibility(View.GONE);

                vi.findViewById(R.id.recordings_preview_delete).setVisibility(View.GONE);

            }
        }
        else if(mode == 2){
            // In mode 2 the name label is hidden and the edit field is filled with the current
            // title.
            name.setVisibility(View.GONE);
            vi.findViewById(R.id.recordings_preview_delete).setVisibility(View.GONE);
            vi.findViewById(R.id.recordings_preview_greyout).setVisibility(View.GONE);
            vi.findViewById(R.id.edit_meeting_name).setVisibility(View.VISIBLE);
            ((EditText) vi.findViewById(R.id.edit_meeting_name)).setText(recordings.get(position).title);
            vi.findViewById(R.id.recording_row_layout).setBackgroundColor(HIGHLIGHT_COLOR);

            vi.findViewById(R.id.deleted_overlay_image).setVisibility(View.GONE);
            vi.findViewById(R.id.deleted_undo_image).setVisibility(View.GONE);

        }
        // Failures while binding data, such as a recording without a thumbnail, are logged and the
        // partly filled row is still returned.
        try {
            name.setText(recordings.get(position).title);
            date.setText(recordings.get(position).date);
            slides.setText(recordings.get(position).slideInfo);
            preview.setImageBitmap(recordings.get(position).thumbnail.getFallbackBitmap());

        }
        catch(Exception e){
            Logger2.error("Error when drawing view at position: " + position);
            e.printStackTrace();
        }
        vi.setVisibility(View.VISIBLE);
        vi.findViewById(R.id.recording_row_layout).setVisibility(View.VISIBLE);
        vi.findViewById(R.id.recording_row_container).setVisibility(View.VISIBLE);

        return vi;
    }


    public void deleteSelected() {
        // Indexes are removed from highest to lowest so earlier removals do not shift the ones
        // still pending, and the set merges duplicates. Example: selections 1 and 4 remove index 4
        // then 1; removing 1 first would move the item at 4 to index 3.
        TreeSet<Integer> ints = new TreeSet<Integer>(Collections.reverseOrder());
        for (String pos : selectedPositions) {
            ints.add(Integer.parseInt(pos));
        }

        List<Summary> deleteSummaries = new ArrayList<Summary>();

        for (int i : ints) {
            deleteSummaries.add(recordings.get(i).summary);
            recordings.remove(i);
        }

        for (Summary s : deleteSummaries){
            s.delete();
        }

        // Cleared because the stored positions no longer match the shortened list.
        selectedPositions.clear();
    }
}
