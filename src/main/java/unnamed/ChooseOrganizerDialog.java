/*
 * Builds a multi-choice dialog that lets the local user hand the organizer role to other
 * participants and then leave. The roster is filtered to the other participants who are active and
 * whose permissions support organizer, their names fill the list, and a boolean array tracks which
 * entries are ticked, by index. The Choose button stays disabled until at least one entry is
 * ticked. Pressing it calls makeOrganizer for each ticked participant, dismisses the dialog,
 * records LEFT as the leave reason and asks the launcher activity to run operation 0. The dialog
 * is returned unshown, so the caller must display it.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.citrix.saas.revuu.R;
import com.seltaren.android.revuu.G2MApplication;

import java.util.ArrayList;

public class ChooseOrganizerDialog {
    private MeetingStateProvider sessionService;

    private ParticipantRoster participantModel;

    /**
     * Both collaborators come from singletons, but the roster itself is read on each call to
     * createOrganizerSelectionDialog, so it reflects the participants at that moment.
     */
    public ChooseOrganizerDialog() {
        sessionService = AttendeeListModel.getInstance();
        participantModel = ParticipantModel.getInstance();
    }

    public Dialog createOrganizerSelectionDialog(Activity activity) {
        final ArrayList<Participant> participants = participantModel.getParticipants();
        final Participant[] participantsForOrganizerSelection = getSelectableParticipants(participants);
        final CharSequence[] participantName = getParticipantNames(participantsForOrganizerSelection);
        // participantState shares its indexing with participantsForOrganizerSelection and
        // participantName, so entry i in every array refers to the same participant; every entry
        // starts unticked, matching the initial checks passed to setMultiChoiceItems.
        final boolean[] participantState = new boolean[participantsForOrganizerSelection.length];

        for (int i = 0; i < participantState.length; i++) {
            participantState[i] = false;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setIcon(R.drawable.icon_actionbar_daisy);
        dialog.setTitle(R.string.Choose_Organizer_Title);

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = layoutInflater.inflate(R.layout.choose_organizer_dialog, null);
        dialog.setView(dialoglayout);

        // Both buttons come from the inflated custom layout rather than the dialog's own button
        // bar, so their listeners are attached by hand below and must dismiss or cancel the dialog
        // themselves.
        final Button chooseButton = (Button) dialoglayout.findViewById(R.id.Choose_And_Leave_button);
        Button cancelButton = (Button) dialoglayout.findViewById(R.id.Cancel_button);

        dialog.setMultiChoiceItems(participantName, participantState,
                new DialogInterface.OnMultiChoiceClickListener() {
                    // selectedCount is a running tally held by this listener. For example, ticking
                    // A and then B gives 2, and unticking A leaves 1, so Choose stays enabled;
                    // unticking B then drops it to 0 and disables Choose.
                    int selectedCount = 0;

                    public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
                        // The Choose handler reads this array rather than the dialog's own checked
                        // state, so each tick must be recorded here.
                        participantState[whichButton] = isChecked;
                        updateChooseButton(dialog, isChecked);
                    }

                    private void updateChooseButton(DialogInterface dialog, boolean isChecked) {
                        if (isChecked) {
                            selectedCount++;
                            chooseButton.setEnabled(true);
                        } else {
                            selectedCount--;
                            if (selectedCount < 1) {
                                chooseButton.setEnabled(false);
                            }
                        }
                    }
                }
        );


        // The dialog is created before the Choose listener is attached so the listener can capture
        // and dismiss it.
        final AlertDialog alertDialog = dialog.create();

        chooseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each ticked participant gets its own makeOrganizer call with a 500 ms pause
                // after it, so three ticked entries keep this loop running for about 1.5 s before
                // the dialog is dismissed.
                for (int i = 0; i < participantState.length; i++) {
                    if (participantState[i]) {
                        boolean result = sessionService.makeOrganizer(participantsForOrganizerSelection[i].getId());
                        if (result) {
                        }

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                alertDialog.dismiss();

                // This runs after every ticked participant has been processed, and the leave
                // reason is recorded before the launcher activity is asked to run operation 0.
                MeetingSessionState.getInstance().setLeaveReason(MeetingSessionState.LeaveReason.LEFT);
                G2MApplication.launcherActivity.doOperation(0);
            }
        });
        // Choose starts disabled because nothing is ticked yet; only the multi-choice listener
        // enables it.
        chooseButton.setEnabled(false);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the Choose path, cancelling records no leave reason and does not leave
                // the session.
                alertDialog.cancel();
            }
        });

        return alertDialog;
    }


    /**
     * Get a listing of all participants that may be selected as the new organizer
     *
     * @return Participant[] containing all selectable participants
     */
    private Participant[] getSelectableParticipants(ArrayList<Participant> participants) {
        // Only participants who are not the local user, whose presence is eActive and whose
        // permissions support organizer are kept, in roster order. An empty roster or no match
        // yields a zero-length array, which gives an empty list with Choose never enabled.
        Participant[] participantsForOrganizerSelection;
        Logger2.debug("In getAttendeesForOrganizerSelection");
        ArrayList<Participant> alParticipantsForOrganizerSelection = new ArrayList<Participant>();
        for (Participant participant : participants) {
            if (!participant.isMe() && participant.getPresence() == Participant.PresenceState.eActive
                    && participant.getPermissions().supportsOrganizer()) {
                alParticipantsForOrganizerSelection.add(participant);
            }
        }

        // When the array passed to toArray is large enough, as this presized one is, toArray fills
        // that same array and returns it.
        participantsForOrganizerSelection = new Participant[alParticipantsForOrganizerSelection.size()];
        participantsForOrganizerSelection = alParticipantsForOrganizerSelection.toArray(participantsForOrganizerSelection);

        return participantsForOrganizerSelection;
    }

    /**
     * Get a listing of the names of each participant in the array
     *
     * @param participantsForOrganizerSelection the participants to get the names of
     * @return CharSequence[] containing the participant names
     */
    private CharSequence[] getParticipantNames(Participant[] participantsForOrganizerSelection) {
        // The manual counter keeps participantNames[i] aligned with
        // participantsForOrganizerSelection[i] inside the enhanced for loop.
        CharSequence[] participantNames = new CharSequence[participantsForOrganizerSelection.length];

        int i = 0;
        for (Participant participant : participantsForOrganizerSelection) {
            participantNames[i] = participant.getName();
            i++;
        }

        return participantNames;
    }
}
