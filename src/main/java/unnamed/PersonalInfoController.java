package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.citrix.saas.revuu.R;

/**
 * Binds the personal information page's name and email fields to the meeting model. An edit is
 * kept when its field loses the focus, if the name is not empty and the email is empty or valid,
 * the rule first-run setup applies.
 */
public class PersonalInfoController implements View.OnFocusChangeListener {

    private final EditText nameField;
    private final EditText emailField;

    public PersonalInfoController(View view) {
        nameField = (EditText) view.findViewById(R.id.PersonalInfoName);
        emailField = (EditText) view.findViewById(R.id.PersonalInfoEmail);
        nameField.setOnFocusChangeListener(this);
        emailField.setOnFocusChangeListener(this);
    }

    public void loadFromModel() {
        nameField.setText(MeetingModelImpl.getInstance().getUserName());
        emailField.setText(MeetingModelImpl.getInstance().getUserEmail());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            return;
        }
        String name = nameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        if (v == nameField && !TextUtils.isEmpty(name)) {
            MeetingModelImpl.getInstance().setUserName(name);
        } else if (v == emailField && (TextUtils.isEmpty(email)
                || EmailValidator.validateEmail(email) == EmailValidator.EmailValidationResult.VALID)) {
            MeetingModelImpl.getInstance().setUserEmail(email);
        }
    }

    public void hideKeyboard() {
        View focused = nameField.getRootView().findFocus();
        if (focused != null) {
            onFocusChange(focused, false);
        }
        InputMethodManager imm = (InputMethodManager) nameField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
    }

    public void unregister() {
        nameField.setOnFocusChangeListener(null);
        emailField.setOnFocusChangeListener(null);
    }
}
