/*
 * Places the meeting's audio call through a phone app on the device. dial() builds a tel: number
 * from the dial number, access code and audio pin, turns on the speakerphone and asks the package
 * manager which activities can handle the call. It shows a failure toast when none can, launches a
 * single match directly, or offers a picker with each app's icon and label. The collected labels
 * and the chosen label are carried in fields into the log written by launchDialer().
 */
package unnamed;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.citrix.saas.revuu.R;
import com.seltaren.android.revuu.G2MApplication;

import java.util.List;

public class DialHelper {
    private Context context;
    /**
     * Shared by every launch from this helper; its source is set once in the constructor.
     */
    private SessionLogger.SessionLogParams logParams = new SessionLogger.SessionLogParams();
    /**
     * App labels collected in dial() for the log; with several apps they are joined by semicolons.
     */
    private StringBuilder dialedLabels = new StringBuilder();
    private String chosenLabel = null;

    public DialHelper(Context context) {
        this.context = context;
        logParams.source("CallIntentHelper");
    }

    public void dial() {
        AudioSettings di = MeetingModelImpl.getInstance().getAudioInfo();

        String dialNumber = AudioInfo2.getInstance().getDialNumber();
        String ac = di.getAccessCode();
        int pin = di.getAudioPin();

        // With no dial number nothing happens: no toast and no dialog.
        if (!TextUtils.isEmpty(dialNumber)) {
            if (!TextUtils.isEmpty(ac)) {
                // Example: dial number N, access code 111, host not enabled and pin 42 give
                // N,,111%23142%23; a pin of 0 is left out, and with host enabled the 1 is omitted.
                // %23 is the percent-encoded # so Uri.parse does not read it as the start of a
                // fragment.
                dialNumber = dialNumber + ",," + ac + "%23" + (MeetingModelImpl.getInstance().getMeetingInfo().isHostEnabled() ? "" : "1") + (pin == 0 ? "" : pin) + "%23";
            }

            AudioManager audioManager = (AudioManager)AppContext.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
            // Speakerphone is switched on before the call is placed, whichever app ends up
            // handling it.
            audioManager.setSpeakerphoneOn(true);

            final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dialNumber));
            // FLAG_ACTIVITY_NEW_TASK lets the call start even when the helper's context is not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, 0);

            int length = resolves.size();

            // A single matching app is launched directly. Otherwise a picker is shown, unless
            // no app matches, in which case the failure toast is given.
            if (length == 0) {
                Toast.makeText(context, R.string.Failed_To_Dial_Number_Toast, Toast.LENGTH_SHORT).show();
            } else if (length == 1) {
                try {
                    // With a single app, its label is recorded and the intent is launched without
                    // an explicit component, leaving resolution to the system.
                    chosenLabel = resolves.get(0).loadLabel(packageManager).toString();
                    dialedLabels.append(chosenLabel);
                    launchDialer(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, R.string.Failed_To_Dial_Number_Toast, Toast.LENGTH_SHORT).show();
                }
            } else {
                final DialOption[] items = new DialOption[length];
                int i = 0;
                for (ResolveInfo resolve : resolves) {
                    String packageName = resolve.activityInfo.packageName;
                    String className = resolve.activityInfo.name;
                    CharSequence label = resolve.loadLabel(packageManager);
                    Drawable icon = resolve.loadIcon(packageManager);

                    items[i] = new DialOption(label.toString(), icon, packageName, className);
                    i++;
                    dialedLabels.append(label.toString());
                    // The separator goes between labels only: three apps give A;B;C with no
                    // trailing semicolon.
                    if (i < length) {
                        dialedLabels.append(";");
                    }
                }

                ListAdapter adapter = new ArrayAdapter<DialOption>(context, android.R.layout.select_dialog_item, android.R.id.text1, items){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent){
                        View v = super.getView(position,convertView,parent);
                        TextView tf = (TextView) v.findViewById(android.R.id.text1);

                        float density = context.getResources().getDisplayMetrics().density;

                        // Adding 0.5 before the cast rounds to the nearest pixel: at density 2.0
                        // the icon is 36 × 2 + 0.5 = 72.5, cast to a 72 px square, and the padding
                        // below is 24 px.
                        int size =(int) (36 * density + 0.5f);

                        // setCompoundDrawables draws with the drawable's current bounds, unlike
                        // the WithIntrinsicBounds variant, so the bounds must be set first.
                        items[position].icon.setBounds(0, 0, size, size);

                        tf.setCompoundDrawables(items[position].icon, null, null, null);
                        int padding=(int) (12 * density + 0.5f);

                        tf.setCompoundDrawablePadding(padding);

                        return tf;
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String dialPickerTitle = context.getString(R.string.Audio_Dial_Action_Title);
                builder.setTitle(dialPickerTitle);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                        try {
                            chosenLabel = items[item].label.toString();
                            // Setting the explicit component sends the intent to the app the user
                            // picked instead of resolving it again.
                            ComponentName chosenActivity = new ComponentName(items[item].packageName, items[item].className);
                            intent.setComponent(chosenActivity);
                            launchDialer(intent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(context, R.string.Failed_To_Dial_Number_Toast, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Logs the available and chosen dialer apps and connects audio before the call starts. When
     * canSurfAndTalk() is false, the leave reason and launcher stage are set first.
     */
    private void launchDialer(Intent intent) {
        logParams.message("Dialing");
        logParams.availableDialerApps(dialedLabels.toString());
        logParams.selectedDialerApp(chosenLabel);
        // The log uses the labels gathered in dial() and the chosen label, both set before either
        // launch path calls this method.
        SessionLogger.getInstance().postLog(logParams.build(), null);

        VoiceModel.getInstance().connect();

        if (!NetworkStatus.getInstance().canSurfAndTalk()) {
            MeetingSessionState.getInstance().setLeaveReason(LeaveReasonProvider.LeaveReason.DIALED_CDMA);
            G2MApplication.launcherActivity.doOperation(0);
        }

        context.startActivity(intent);
    }

    /**
     * One picker entry; toString returns the label because ArrayAdapter shows each item's
     * toString() in its text view.
     */
    class DialOption {

        public DialOption(String label, Drawable icon, String packageName, String className) {
            this.label = label;
            this.icon = icon;
            this.packageName = packageName;
            this.className = className;
        }

        public final String label;
        public final Drawable icon;
        public final String packageName;
        public final String className;

        @Override
        public String toString() {
            return label;
        }
    }
}
