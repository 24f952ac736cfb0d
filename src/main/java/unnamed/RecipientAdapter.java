/*
 * Lists chat recipients, labelling each as a recipient group or as a participant name with role
 * suffixes. Each getView call inflates a fresh row rather than reusing convertView.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.citrix.saas.revuu.R;

import java.util.ArrayList;

public class RecipientAdapter extends ArrayAdapter<ChatRecipient> {

    private LayoutInflater inflater;
    private Context context;

    public RecipientAdapter(Context context, int resource,
                            ArrayList<ChatRecipient> recipients) {
        super(context, resource, recipients);

        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {

        ChatRecipient chatRecipient = getItem(position);
        // The cast needs the chatrecipient layout's root view to be a TextView.
        TextView view = (TextView) inflater.inflate(R.layout.chatrecipient, parent, false);
        CharSequence text = getRecipientLabel(chatRecipient);
        view.setText(text);
        return view;
    }

    public String getRecipientLabel(ChatRecipient rcpt) {
        String label = "";

        if (rcpt.getGroup() != null) {
            // A group takes precedence over a participant; a recipient with neither shows an empty
            // label.
            label = getRecipientTypeLabel(rcpt.getGroup());
        } else if (rcpt.getParticipant() != null) {
            label = getParticipantLabel(rcpt.getParticipant());
        }

        return label;
    }

    private String getRecipientTypeLabel(ChatMessage.ChatRecipientGroup group) {
        String label = null;

        switch (group) {
            case Presenter:
                label = context.getString(R.string.ChatToPresenter);
                break;
            case Panelists:
                label = context.getString(R.string.ChatToPanelists);
                break;
            case Organizers:
                label = context.getString(R.string.ChatToOrganizers);
                break;
            case Private:
                label = context.getString(R.string.ChatPrivate);
                break;
            // Everyone and any group without its own case share the everyone label.
            case Everyone:
            default:
                label = context.getString(R.string.ChatToEveryone);
                break;
        }

        return label;
    }

    private String getParticipantLabel(Participant p) {
        String label = p.getName();
        // Suffixes are gathered organizer first, then presenter, so both appear when a participant
        // holds both roles.
        ArrayList<String> suffixList = new ArrayList<String>();
        if (Participant.Role.eOrganizer.equals(p.getRole())) {
            suffixList.add(context.getString(R.string.organizer_role_string));
        }
        if (p.isPresenter()) {
            suffixList.add(context.getString(R.string.presenter_role_string));
        }
        if (!suffixList.isEmpty()) {
            // ArrayList.toString brackets and comma-separates the entries: an organizer who
            // presents gets the name, a space, then both role strings in brackets; with no roles
            // the bare name is returned.
            label += " " + suffixList.toString();
        }
        return label;
    }
}
