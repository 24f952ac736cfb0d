package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The server settings G2MDebugActivity stores are read back, each under its own key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestServerSettingsTest {
    @Test
    public void storedServiceUrlsAreKeptApart() {
        CloudConfig.init(RuntimeEnvironment.getApplication());
        CloudConfig.setDefaultVideoServiceKey("http://127.0.0.1:1001");
        CloudConfig.setDefaultLoggingService("http://127.0.0.1:1002");
        assertEquals("http://127.0.0.1:1001", CloudConfig.getDefaultVideoServiceKey());
        assertEquals("http://127.0.0.1:1002", CloudConfig.getDefaultLoggingServiceKey());
    }
}
