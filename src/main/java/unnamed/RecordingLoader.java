/*
 * Builds the list of recordings from the summaries in SummaryStore: one entry for each summary
 * that has at least one snapshot, holding its title, formatted start date and first snapshot as
 * thumbnail.
 */
package unnamed;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordingLoader {

    /**
     * One list row's data; selected is set and cleared by the list adapter in delete mode.
     */
    public static class Recording {
        public String title;
        public String date;
        public BitmapSource thumbnail;
        public String slideInfo;
        public Summary summary;
        public boolean selected;
    }

    public static final String TAG = RecordingLoader.class.getName();

    public static List<Recording> loadRecordings() {
        List<Recording> recList = new ArrayList<Recording>();

        Summary[] summaries;
        try {
            summaries = SummaryStore.getInstance().listSummaries();
        }
        catch(Exception e){
            Logger2.error("Cannot load stored summaries!", e);
            Log.e(TAG, "Cannot load stored summaries!", e);
            // If listing fails, an empty list is returned rather than an exception.
            return recList;
        }

        for (Summary summary : summaries) {
            try {
                SimpleDateFormat dateForm = new SimpleDateFormat("MMM d, yyyy");
                // Summaries without snapshots are skipped, because the thumbnail comes from
                // snapshot 0.
                if (summary.getSnapshotCount() > 0) {
                    Recording rec = new Recording();
                    rec.summary = summary;
                    rec.date = dateForm.format(new Date(summary.getStartTime()));
                    rec.title = summary.getTitle();
                    rec.thumbnail = summary.getSnapshot(0);
                    rec.selected = false;
                    recList.add(rec);
                }
            }
            catch(Exception e){
                // A failing summary is logged and skipped; the rest still load.
                Logger2.error("Could not load summary!", e);
                Log.e(TAG, "Could not load summary with handle " + summary.getHandle(), e);
            }
        }

        return recList;
    }

}
