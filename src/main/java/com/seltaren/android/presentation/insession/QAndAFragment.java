/*
 * Runs the Q&A panel inside a session: a list of questions and their answers, an input field and a
 * send button. onViewCreated wires one QAndAFragmentListener and builds the list adapter from the
 * model's messages; onDestroy unregisters the adapter. Tapping or long-pressing an entry opens a
 * menu for copying the question or answer text. Sending passes the typed text to the Q&A service
 * on a background thread.
 */
package com.seltaren.android.presentation.insession;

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
import android.widget.Toast;

import com.citrix.saas.revuu.R;

import roboguice.fragment.RoboFragment;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

import unnamed.ClipboardHelper;
import unnamed.FaqEntry;
import unnamed.QAndAAdapter;
import unnamed.QAndAModel;
import unnamed.QAndAServiceImpl;
import unnamed.QuestionManager;

@ContextSingleton
public class QAndAFragment extends RoboFragment implements View.OnTouchListener
{
    /**
     * RoboGuice fills the InjectView fields during super.onViewCreated, so they are used only
     * after that call.
     */
    @InjectView(android.R.id.list)
    private ListView questionList;
    @InjectView(R.id.InputQuestion)
    private EditText inputView;
    @InjectView(R.id.SendQuestion)
    private Button sendButton;
    @InjectView(R.id.QAndABar)
    private View bar;
    /**
     * Set in onCreateView, before onViewCreated reads its messages.
     */
    private QuestionManager model;
    private QAndAAdapter adapter;
    
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        model = QAndAModel.getInstance();
        return inflater.inflate(R.layout.qandafragment, container, false);
    }
    
    public void onViewCreated (View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        QAndAFragmentListener watcher = new QAndAFragmentListener();
        
        bar.setOnClickListener(watcher);
        inputView.addTextChangedListener(watcher);
        sendButton.setOnClickListener(watcher);
        registerForContextMenu(questionList);
        // The adapter is rebuilt on every view creation from the model's current message list.
        adapter = new QAndAAdapter(getActivity(), R.id.question, model.getMessages());
        questionList.setDivider(null);
        questionList.setDividerHeight(0);
        questionList.setAdapter(adapter);
        questionList.setOnItemClickListener(watcher);
    }

    public void onPause()
    {
        super.onPause();
        // The keyboard is hidden on every pause.
        hideKeyboard();
    }
    
    public void onDestroyView()
    {
        super.onDestroyView();
        // Closes any context menu still open for the list whose view is being destroyed.
        getActivity().closeContextMenu();
    }
    
    public void onDestroy()
    {
        super.onDestroy();
        adapter.unregisterListener();
        adapter = null;
    }

    private void hideKeyboard()
    {
       InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
       // If the service lookup returns null, nothing is done.
       if (manager != null)
       {
          manager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
       }
    }

    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.equals(questionList))
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
            FaqEntry message = adapter.getItem(info.position);
            if (message != null)
            {
                menu.setHeaderTitle(getString(R.string.SelectOption));
                getActivity().getMenuInflater().inflate(R.menu.qandmessage_options, menu);
                // When an entry has no answer yet, the copy-answer item is removed and only
                // copy-question remains.
                if (message.getAnswerText() == null)
                {
                    menu.removeItem(R.id.CopyAnswerText);
                }
            }
        }
    }
    
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean handled = false;
        // Only items in the Q&A group are handled here; items from other menus and unknown item
        // IDs go to the base class.
        if (item.getGroupId() == R.id.GroupQAndA)
        {
            getActivity().closeContextMenu();
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            FaqEntry message = adapter.getItem(info.position);
            if (message == null)
            {
                handled = super.onContextItemSelected(item);
            }
            else
            {
                // Each copy puts the text on the clipboard under a label string and confirms with
                // a short toast.
                ClipboardHelper clipboard = new ClipboardHelper(getActivity());
                switch (item.getItemId())
                {
                    case R.id.CopyQuestionText:
                        clipboard.copyToClipboard(getString(R.string.CopyQuestionText), message.getQuestionText());
                        Toast toast = Toast.makeText(getActivity(), R.string.QuestionTextCopied, Toast.LENGTH_SHORT);
                        toast.show();
                        handled = true;
                        break;
                    case R.id.CopyAnswerText:
                        clipboard.copyToClipboard(getString(R.string.CopyAnswerText), message.getAnswerText());
                        toast = Toast.makeText(getActivity(), R.string.AnswerTextCopied, Toast.LENGTH_SHORT);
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
    
    /**
     * Each call starts its own thread, so the order in which two quick sends reach the service is
     * not fixed.
     */
    private void sendQuestion(final String questionText)
    {
        // The service's sendQuestion runs on a new background thread, off the UI thread.
        new Thread(new Runnable(){
            public void run()
            {
                QAndAServiceImpl.getInstance().sendQuestion(questionText);
            }
        }).start();
    }
    
    @Override
    public boolean onTouch(View touchedView, MotionEvent arg1)
    {
        // Returning true consumes every touch on a view this listener is attached to.
        return true;
    }
    
    class QAndAFragmentListener implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener
    {
        public void afterTextChanged(Editable s)
        {
            // Send is enabled only when the trimmed text is non-empty; whitespace alone keeps it
            // disabled.
            sendButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
        }
        
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        public void onClick(View view)
        {
            if (view.equals(sendButton))
            {
                // The text is read before clearing and is sent untrimmed. Clearing fires
                // afterTextChanged, which disables send.
                sendQuestion(inputView.getText().toString());
                inputView.setText("");
            }
            else if (view.equals(bar))
            {
                /* Clicks on the bar are consumed without any action. */
            }
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (parent.equals(questionList))
            {
                // A tap on an entry opens the same context menu as a long press.
                getActivity().openContextMenu(view);
            }
        }
    }
}
