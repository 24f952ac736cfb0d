/*
 * Builds a spinner ProgressDialog showing the given message, using the caller's key listener or,
 * when that is null, a default that blocks back and search.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class ProgressDialogFactory {
    public static Dialog createProgressDialog(Context context, String message, DialogInterface.OnKeyListener onKeyListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // With the default listener the back key cannot cancel the dialog, so the caller has to
        // close it.
        if (onKeyListener == null) {
            dialog.setOnKeyListener(new DismissKeyListener());
        } else {
            dialog.setOnKeyListener(onKeyListener);
        }
        return dialog;
    }

    // Consumes the back and search keys so they cannot cancel the dialog.
    static class DismissKeyListener implements DialogInterface.OnKeyListener {
        private DismissKeyListener() {
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean consumed = false;
            // Returning true marks the key as handled; every other key returns false and reaches
            // the dialog's normal handling.
            switch (keyCode) {
                case KeyEvent.KEYCODE_SEARCH:
                case KeyEvent.KEYCODE_BACK: {
                    consumed = true;
                    break;
                }
            }
            return consumed;
        }
    }
}
