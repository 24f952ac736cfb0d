/*
 * Puts plain text on the system clipboard and picks the clipboard service class by platform level.
 * The constructor's Context is kept and used to look up the service on every copy.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;

/**
 * Copies text to the clipboard, using the legacy clipboard API before API level 11.
 */
public class ClipboardHelper {
    private Context context;

    public ClipboardHelper(Context context)
    {
        this.context = context;
    }

    @SuppressWarnings( "deprecation" )
    public void copyToClipboard(final String label, final String content)
    {
        if(Build.VERSION.SDK_INT < 11)
        {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The older clipboard takes only text, so the label is not used on this path.
            clipboard.setText(content);
        }
        else
        {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
            // On API 11 and later, the label travels with the text inside a ClipData item.
            ClipData clip = ClipData.newPlainText(label, content);
            clipboard.setPrimaryClip(clip);
        }
    }
}
