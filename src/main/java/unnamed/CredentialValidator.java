package unnamed;

import android.text.TextUtils;

/**
 * Tells whether the organizer login form may be sent: a valid email address and a password.
 */
public class CredentialValidator {

    public boolean isValid(String email, String password) {
        return EmailValidator.validateEmail(email.trim()) == EmailValidator.EmailValidationResult.VALID
                && !TextUtils.isEmpty(password);
    }
}
