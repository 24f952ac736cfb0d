/*
 * Runs the chat panel inside a session: a message list, a selected-recipient label, an input field
 * and a send button. onCreateView takes the chat model. onViewCreated wires one
 * ChatFragmentListener to the bar, label, input and send button, keeps both adapters across view
 * recreation, and registers for recipient and permission changes. Recipient updates are copied and
 * applied on the UI thread, after which updateRecipientText keeps selectedRecipient valid. Sending
 * is enabled only with non-blank text and a recipient, and each message is built and sent on a new
 * thread.
 */
package com.seltaren.android.presentation.insession;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.citrix.saas.revuu.R;
import com.google.inject.Inject;

import java.util.ArrayList;

import roboguice.fragment.RoboFragment;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

import unnamed.AttendeeListModel;
import unnamed.ChatController;
import unnamed.ChatModel;
import unnamed.ChatManager;
import unnamed.ChatMessage;
import unnamed.ChatMessageAdapter;
import unnamed.ChatRecipient;
import unnamed.ClipboardHelper;
import unnamed.DialogManager;
import unnamed.Logger2;
import unnamed.RecipientAdapter;

@ContextSingleton
public class ChatFragment extends RoboFragment implements View.OnTouchListener, ChatModel.ChatRecipientsListener, ChatModel.ChatPermissionListener
{
    private static int pendingMode = 2;

    /**
     * Injected by RoboGuice; sendMessage hands each built message to it from a background thread.
     */
    @Inject
    private ChatController chatService;
    /**
     * RoboGuice fills the InjectView fields during super.onViewCreated, so they can be used only
     * after that call.
     */
    @InjectView (R.id.ChatMessagesList)
    private ListView messagesList;
    @InjectView(R.id.SelectedRecipient)
    private TextView recipientView;
    @InjectView(R.id.ChatInput)
    private EditText inputView;
    @InjectView(R.id.SendChat)
    private Button sendButton;
    @InjectView(R.id.ChatBar)
    private View chatBar;
    /**
     * Shared by the recipient label, the selection dialog and the reply lookup; its order follows
     * the model's recipient list.
     */
    private RecipientAdapter recipientAdapter;
    private ChatMessageAdapter messageAdapter;
    private ChatModel chatModel;
    /**
     * Null means no recipient is selected; updateRecipientText resets it when the recipient is no
     * longer in the adapter.
     */
    private ChatRecipient selectedRecipient;
    /**
     * Holds the most recently built dialog, so that a selection or a loss of chat permission can
     * dismiss it.
     */
    private Dialog recipientDialog;
    /**
     * Guards the copy of the incoming recipient list in onRecipientsChanged.
     */
    private final Object lock = new Object();
    
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        chatModel = ChatManager.getInstance();
        return inflater.inflate(R.layout.chatfragment, container, false);
    }
    
   
    public void onViewCreated (View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // One listener instance handles text changes, clicks and item clicks, and tells the
        // sources apart by view.
        ChatFragmentListener watcher = new ChatFragmentListener();
        
        chatBar.setOnClickListener(watcher);
        recipientView.setOnClickListener(watcher);
        inputView.addTextChangedListener(watcher);
        sendButton.setOnClickListener(watcher);
        
        // The adapter survives view recreation, so the messages stay when the view is rebuilt;
        // onDestroy clears it.
        if (messageAdapter == null)
        {
            messageAdapter = new ChatMessageAdapter(getActivity(), R.id.ChatMessageText);
        }

        messagesList.setDivider(null);
        messagesList.setDividerHeight(0);
        messagesList.setAdapter(messageAdapter);
        messagesList.setOnItemClickListener(watcher);
        registerForContextMenu(messagesList);
        
        // Only on first creation is the default recipient taken, which is the model's first
        // recipient. If the model has no recipients, the selection stays null. Later recreations
        // keep the current selection.
        if (recipientAdapter == null)
        {
            recipientAdapter = new RecipientAdapter(getActivity(), android.R.id.text1, new ArrayList<ChatRecipient>());
            ArrayList<ChatRecipient> recipients = chatModel.getRecipients();
            if (!recipients.isEmpty())
            {
                selectedRecipient = recipients.get(0);
            }
        }
        chatModel.addRecipientsListener(this);
        chatModel.addPermissionListener(this);
        
        // The adapter is filled from the model's current recipients each time the view is created.
        if (getActivity() != null)
        {
            // Fills the adapter and refreshes the label and send button; without this call the
            // adapter would stay empty until the model reports a change.
            onRecipientsChanged(chatModel.getRecipients());
        }
    }
    
    public void onDestroyView()
    {
        super.onDestroyView();
        // Closes any context menu still showing for the message list whose view is being
        // destroyed.
        getActivity().closeContextMenu();
    }
    
    public void onPause()
    {
        super.onPause();
        
        // Hide the keyboard if it is visible:
        InputMethodManager mgr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the fragment view's window token, and hides the keyboard on every pause.
        mgr.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }
    
    private void updateRecipientText()
    {
        // The selection counts only while the adapter still holds it. For example, if a recipient
        // update drops the selected recipient, the label is blanked, the prompt hint is shown, the
        // selection is cleared and send is disabled.
        if (selectedRecipient != null && recipientAdapter.getPosition(selectedRecipient) >= 0)
        {
            recipientView.setText(recipientAdapter.getRecipientLabel(selectedRecipient));
         }
        else
        {
            recipientView.setText("");
            recipientView.setHint(R.string.SelectRecipientPrompt);
            selectedRecipient = null;
            sendButton.setEnabled(false);
        }
    }

    @Override
    public void onDefaultRecipient(final ChatRecipient recipient) 
    {
    	// Sets the selection on the UI thread but does not refresh the label or the send button;
    	// that happens the next time updateRecipientText runs.
    	getActivity().runOnUiThread(new Runnable(){

			@Override
			public void run() 
			{
				selectedRecipient = recipient;
			}
    	});
	}


    public void onRecipientsChanged(final ArrayList<ChatRecipient> newRecipientList)
    {
        synchronized(lock)
        {
            // The copy is taken under the lock, so the posted Runnable works on a snapshot even if
            // the caller later changes its list.
            final ArrayList<ChatRecipient> recipients = new ArrayList<ChatRecipient>(newRecipientList);
            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // Clearing and refilling keeps the adapter in the same order as the model's
                    // list, which the reply action relies on.
                    recipientAdapter.clear();
                    for (ChatRecipient recipient : recipients)
                    {
                        recipientAdapter.add(recipient);
                    }
                    recipientAdapter.notifyDataSetChanged();
                    updateRecipientText();
                }
            });
        }
    }

    private void sendMessage(final ChatRecipient recipient, final String message)
    {
        // The sender ID is read on the calling thread before the worker thread starts.
        final int senderID = AttendeeListModel.getInstance().getMyParticipantId();
        new Thread(new Runnable(){
            public void run()
            {
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setSenderId(senderID);
                chatMessage.setText(message);
                chatMessage.setSentTime(System.currentTimeMillis());
                // A participant recipient makes the message Private and sets that participant's ID
                // as the recipient. Otherwise the message uses the recipient's own group and no
                // recipient ID is set.
                chatMessage.setGroup(recipient.getParticipant() != null ? ChatMessage.ChatRecipientGroup.Private : recipient.getGroup());
                if (recipient.getParticipant() != null)
                {
                    chatMessage.setRecipientId(recipient.getParticipant().getId());
                }
                chatService.sendChatMessage(chatMessage);
            }
        }).start();
    }
    

    private void showRecipientDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.chatrecipientlist, null);
        ListView recipients = (ListView)dialogLayout.findViewById(R.id.recipientsList);
        // A new listener serves the dialog's list; onItemClick recognises its clicks by the
        // recipientsList ID.
        recipients.setOnItemClickListener(new ChatFragmentListener());
        // Sharing recipientAdapter lets the dialog list show recipient updates while it is open.
        recipients.setAdapter(recipientAdapter);
        dialog.setView(dialogLayout);
        recipientDialog = dialog.create();
        recipientDialog.setTitle(R.string.SelectRecipientPrompt);
        // The dialog is handed to DialogManager's default queue instead of being shown directly.
        DialogManager.getInstance().enqueueDefault(recipientDialog, getActivity());
    }
    
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.equals(messagesList))
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
            ChatMessage message = messageAdapter.getItem(info.position);
            if (message == null)
            {
                Logger2.error("Chat Message - Selected Message doesn't exist in the List.");
            }
            else
            {
                menu.setHeaderTitle(getString(R.string.SelectOption));
                getActivity().getMenuInflater().inflate(R.menu.chatmessage_options, menu);
                // Reply is hidden when the sender ID is 0 or the sender is not among the current
                // recipients, because there would be nobody to select.
                if (message.getSenderId() == 0 || chatModel.findRecipientIndex(message.getSenderId()) < 0)
                {
                    menu.findItem(R.id.ReplyChat).setVisible(false);
                }
            }
        }
    }
    
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean handled = false;
        // Context item calls can reach every fragment, so only items in the chat group are handled
        // here; all other items go to the base class.
        if (item.getGroupId() == R.id.GroupChat)
        {
            getActivity().closeContextMenu();
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            ChatMessage message = messageAdapter.getItem(info.position);
            if (message == null)
            {
                handled = super.onContextItemSelected(item);
            }
            else
            {
                switch (item.getItemId())
                {
                    case R.id.ReplyChat:
                        int index = chatModel.findRecipientIndex(message.getSenderId());
                        // The model's index is used on the adapter, which relies on both holding
                        // recipients in the same order. An index of -1 gives a null selection, and
                        // updateRecipientText then shows the prompt.
                        selectedRecipient = index < 0 ? null : recipientAdapter.getItem(index);
                        updateRecipientText();
                        inputView.requestFocus();
                        handled = true;
                        break;
                    case R.id.CopyChatText:
                        ClipboardHelper clipboard = new ClipboardHelper(getActivity());
                        clipboard.copyToClipboard(getString(R.string.CopyChatText), message.getText());
                        Toast toast = Toast.makeText(getActivity(), R.string.ChatTextCopied, Toast.LENGTH_SHORT);
                        toast.show();
                        handled = true;
                        break;
                    default:
                        handled = super.onContextItemSelected(item);
                }
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onTouch(View touchedView, MotionEvent arg1)
    {
        // Returning true consumes every touch on a view this listener is attached to.
        return true;
    }

    @Override
    public void onChatPermissionChanged(boolean isAllowed) 
    {
    	// Dismiss the recipient dialog when chatting is no longer allowed
    	if (!isAllowed)
    	{
    		DialogManager.getInstance().dismiss(recipientDialog);
    	}
    }

	
    public void onDestroy()
    {
        super.onDestroy();
        // The adapter, kept across view recreations, is unregistered and dropped here, and the
        // model listeners are removed.
        messageAdapter.unregister();
        messageAdapter = null;
    	chatModel.removeRecipientsListener(this);
    	chatModel.removePermissionListener(this);
    }

    class ChatFragmentListener implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener
    {
        public void afterTextChanged(Editable s)
        {
            // Send is enabled only when the trimmed text is non-empty and a recipient is selected;
            // for example, "  " keeps it disabled.
            sendButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()) && selectedRecipient != null);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (parent.getId() == R.id.recipientsList)
            {
                selectedRecipient = recipientAdapter.getItem(position);
                recipientView.setText(recipientAdapter.getRecipientLabel(selectedRecipient));
                DialogManager.getInstance().dismiss(recipientDialog);
                // A recipient was just set, so only the text decides whether send is enabled.
                sendButton.setEnabled(!TextUtils.isEmpty(inputView.getText().toString().trim()));
            }
            else if (parent.equals(messagesList))
            {
                // A tap on a message opens the same context menu as a long press.
                getActivity().openContextMenu(view);
            }
        }

        public void onClick(View view)
        {
            if (view.equals(sendButton))
            {
                String message = inputView.getText().toString();
                // The text is read before clearing and is sent untrimmed. Clearing fires
                // afterTextChanged, which disables send.
                inputView.setText("");
                sendMessage(selectedRecipient, message);
            }
            else if (view.equals(recipientView))
            {
                showRecipientDialog();
            }
            else if (view.equals(chatBar))
            {
                /* Clicks on the bar are consumed without any action. */
            }
        }
    }
}
