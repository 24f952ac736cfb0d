/*
 * Shows chat messages in a list, choosing one of three row layouts by each message's recipient
 * group. On construction it copies the chat history held by ChatManager and then registers as its
 * listener; each later message is posted to the UI thread, added under the ChatManager lock and
 * the list is refreshed. Each row's title is built from the participant roster and the message's
 * group and sender. unregister() detaches the listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.citrix.saas.revuu.R;

import java.util.ArrayList;

public class ChatMessageAdapter extends ArrayAdapter<ChatMessage> implements ChatModel.ChatMessageListener {
    private LayoutInflater inflater;
    private Context context;
    /**
     * The roster resolves sender and recipient ids into participants when row titles are built.
     */
    private ParticipantRoster participants;

    public ChatMessageAdapter(Context context, int id) {
        super(context, id);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        participants = ParticipantModel.getInstance();

        // Existing messages are copied first so the list starts with the full history; the
        // listener registered next delivers only messages that arrive afterwards.
        final ArrayList<ChatMessage> chatMessages = ChatManager.getInstance().getMessages();
        for (ChatMessage msg : chatMessages) {
            add(msg);
        }
        ChatManager.getInstance().addMessageListener(this);
    }

    /**
     * Until this is called, ChatManager keeps a reference to this adapter and keeps pushing each
     * new message into it.
     */
    public void unregister() {
        ChatManager.getInstance().removeMessageListener(this);
    }

    // We have a three different layouts : with pvt, org and all label.
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    // We will need a different layout item to display pvt, org and all.
    @Override
    public int getItemViewType(int i) {
        // Private gives 0; Organizers, Presenter and Panelists give 2; Everyone, any other group
        // and a null group keep 1. Every value must stay below getViewTypeCount() for row
        // recycling to work.
        int type = 1;

        ChatMessage msg = getItem(i);
        if (msg.getGroup() != null) {
            switch (msg.getGroup()) {
                case Organizers:
                case Presenter:
                case Panelists:
                    type = 2;
                    break;
                case Private:
                    type = 0;
                    break;
            }
        }
        return type;
    }

    @Override
    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
        View row = null;
        ChatMessage msg = getItem(position);
        int type = getItemViewType(position);

        switch (type) {
            case 0:
                PrivateViewHolder pvtHolder;
                row = convertView;
                // A null convertView means there is nothing to recycle, so the row is inflated and
                // its two text views are cached in a holder kept as the view tag; a recycled row
                // of the same view type reuses that holder.
                if(row == null)
                {
                    row = inflater.inflate(R.layout.chatmessage_pvt, parent, false);
                    pvtHolder = new PrivateViewHolder();
                    pvtHolder.titleView = (TextView)row.findViewById(R.id.ChatMessageTitle);
                    pvtHolder.textView = (TextView)row.findViewById(R.id.ChatMessageText);

                    // links are only made clickable when account modification is not blocked
                    if (!AccountRestrictions.isAccountModificationBlocked(context))	{						
                        pvtHolder.textView.setAutoLinkMask(Linkify.ALL);
                    }

                    row.setTag(pvtHolder);
                }
                else
                {
                    pvtHolder = (PrivateViewHolder)row.getTag();
                }

                // Title and text are rebound on every call, since a recycled row still shows the
                // previous message.
                pvtHolder.titleView.setText(buildSenderLabel(msg));
                pvtHolder.textView.setText(msg.getText());
                break;
            case 2:
                OrganizersViewHolder orgHolder;
                row = convertView;
                if(row == null)
                {
                    row = inflater.inflate(R.layout.chatmessage_org, parent, false);
                    orgHolder = new OrganizersViewHolder();
                    orgHolder.titleView = (TextView)row.findViewById(R.id.ChatMessageTitle);
                    orgHolder.textView = (TextView)row.findViewById(R.id.ChatMessageText);

                    // links are only made clickable when account modification is not blocked
                    if (!AccountRestrictions.isAccountModificationBlocked(context))	{
                        orgHolder.textView.setAutoLinkMask(Linkify.ALL);
                    }
                    row.setTag(orgHolder);
                }
                else
                {
                    orgHolder = (OrganizersViewHolder)row.getTag();
                }

                orgHolder.titleView.setText(buildSenderLabel(msg));
                orgHolder.textView.setText(msg.getText());
                break;
            default:
                AllViewHolder allHolder;
                row = convertView;
                if(row == null)
                {
                    row = inflater.inflate(R.layout.chatmessage_all, parent, false);
                    allHolder = new AllViewHolder();
                    allHolder.titleView = (TextView)row.findViewById(R.id.ChatMessageTitle);
                    allHolder.textView = (TextView)row.findViewById(R.id.ChatMessageText);

                    // links are only made clickable when account modification is not blocked
                    if (!AccountRestrictions.isAccountModificationBlocked(context)) {		
                        allHolder.textView.setAutoLinkMask(Linkify.ALL);
                    }

                    row.setTag(allHolder);
                }
                else
                {
                    allHolder = (AllViewHolder)row.getTag();
                }

                allHolder.titleView.setText(buildSenderLabel(msg));
                allHolder.textView.setText(msg.getText());
                break;
        }
        return row;
    }

    /**
     * Shared holder for the title and text views; the three subclasses give each layout its own
     * tag type, matching the casts in getView.
     */
    class ChatViewHolder
    {
        TextView titleView;
        TextView textView;
    }

    class PrivateViewHolder extends ChatViewHolder
    {
    }

    class OrganizersViewHolder extends ChatViewHolder
    {
    }

    class AllViewHolder extends ChatViewHolder
    {

        public AllViewHolder()
        {

        }
    }

    /**
     * The context passed to the constructor must be an Activity, because it is cast here to post
     * work to the UI thread.
     */
    @Override
    public void onChatMessage(final ChatMessage chatMessage) {
        // messages may arrive off the UI thread; they are added on the UI thread while holding the chat manager's lock
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (ChatManager.getInstance()) {
                    add(chatMessage);
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Returns a welcome title for the message with a null group and sender id 0, a private-message
     * title for Private messages, and a sent or received title naming the target group otherwise;
     * returns null when the sender is not in the roster.
     */
    private String buildSenderLabel(ChatMessage msg)
    {
        String label = null;
        Participant sp = null;

        // Special case : this is our first hello message. We will format it with a custom label
        if (msg.getGroup() == null && msg.getSenderId() == 0) {
            label = context.getString(R.string.WelcomeMessageTitle);
        } else {
            sp = participants.getParticipant(msg.getSenderId());
            if (sp == null) {
                // A null label leaves the row's title empty, since TextView treats null text as
                // empty.
                return label;
            }
            String to = "";

            if (msg.getGroup() == ChatMessage.ChatRecipientGroup.Private) {
                if (sp.isMe()) {
                    // When the local participant sent the private message, the title names the
                    // recipient; an unknown recipient gives an empty name rather than a failure.
                    Participant rp = participants.getParticipant(msg.getRecipientId());
                    to = rp != null ? rp.getName() : "";

                    // The private title formatted with the recipient name is nested inside the
                    // sent-private title as its argument.
                    label = context.getString(R.string.SentPrivateMessageTitle,context.getString(R.string.PrivateMessageTitle, to));
                } else {
                    label = context.getString(R.string.PrivateMessageTitle, sp.getName());
                }
            } else {
                // A null group from a sender other than id 0 matches no case and leaves the target
                // text empty.
                if (msg.getGroup() != null) switch (msg.getGroup()) {
                    case Everyone: {
                        to = context.getString(R.string.SendToEveryone);
                        break;
                    }
                    case Panelists: {
                        to = context.getString(R.string.SendToPanelists);
                        break;
                    }
                    case Presenter: {
                        to = context.getString(R.string.SendToPresenter);
                        break;
                    }
                    case Organizers: {
                        to = context.getString(R.string.SendToOrganizers);
                        break;
                    }
                }
                if (sp.isMe()) {
                    label = context.getString(R.string.SentMessageTitle,to);
                } else {
                    // Example: a message from another participant named X to Panelists is
                    // formatted as ReceivedMessageTitle with X and the SendToPanelists string.
                    label = context.getString(R.string.ReceivedMessageTitle, sp.getName(), to);
                }
            }
        }
        return label;
    }

}
