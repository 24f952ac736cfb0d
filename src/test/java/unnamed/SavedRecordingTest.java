/*
 * Stores a meeting summary with two 40-wide snapshots through keep, then looks it up among
 * RecordingLoader's recordings by handle and checks its title, thumbnail and snapshot count.
 * Deleting the summary must drop it from the loaded list, so find then returns null. keep builds
 * each snapshot from a blank bitmap 30 high: a PNG of it as the full snapshot, an 8x6 scaled copy
 * as the thumbnail, stamped 5 seconds apart after the start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A meeting's kept snapshots are listed on the home screen after it, and can be deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SavedRecordingTest {
    @Test
    public void keptMeetingIsListedAndDeleted() throws Exception {
        // The Robolectric application is given to FileUtils before any store or loader call below.
        FileUtils.setApplication(RuntimeEnvironment.getApplication());
        long start = 1700000000000L;
        keep("Quarterly plan", start, 40, 40);

        RecordingLoader.Recording listed = find(start);
        assertEquals("Quarterly plan", listed.title);
        // The fallback is the 8x6 thumbnail passed to addSnapshot; getBitmap gives the full
        // snapshot, 40 wide.
        assertEquals(8, listed.thumbnail.getFallbackBitmap().getWidth());
        assertEquals(40, listed.thumbnail.getBitmap().getWidth());
        // The summary is found again by the same start value it was created with.
        assertEquals(2, SummaryStore.getInstance().getSummary(start).getSnapshots().length);

        listed.summary.delete();
        assertNull(find(start));
    }

    /** Keeps a meeting as the summarizer does: one snapshot of each width (30 high), with an 8x6 thumbnail. */
    public static void keep(String title, long start, int... widths) throws Exception {
        StoredSummary summary = SummaryStore.getInstance().createSummary(title, start);
        for (int i = 0; i < widths.length; i++) {
            Bitmap screen = Bitmap.createBitmap(widths[i], 30, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
            // With widths 40 and 40, i runs 0 and 1, so the snapshots are stamped start + 5000 and
            // start + 10000.
            summary.addSnapshot(png.toByteArray(), Bitmap.createScaledBitmap(screen, 8, 6, false), start + 5000 * (i + 1));
        }
    }

    private static RecordingLoader.Recording find(long handle) {
        for (RecordingLoader.Recording r : RecordingLoader.loadRecordings()) {
            // The test relies on the handle equalling the start passed to createSummary, so the
            // start serves as the lookup key.
            if (r.summary.getHandle() == handle) {
                return r;
            }
        }
        return null;
    }
}
