/*
 * Pins EmailValidator's results. A well-formed address, a second @, a space and a one-letter
 * top-level domain each give a distinct result, and isMeetingId accepts nine digits only.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.EmailValidator.EmailValidationResult;

/** The address and meeting-id rules that first-run setup and joining rest on. */
public class EmailValidatorTest {
    @Test
    public void setupRefusesMalformedAddresses() {
        assertEquals(EmailValidationResult.VALID, EmailValidator.validateEmail("ann.lee@example.com"));
        assertEquals(EmailValidationResult.ILLEGAL_FORMAT, EmailValidator.validateEmail("ann@lee@example.com"));
        assertEquals(EmailValidationResult.ILLEGAL_CHARS, EmailValidator.validateEmail("ann lee@example.com"));
        assertEquals(EmailValidationResult.INVALID_DOMAIN, EmailValidator.validateEmail("ann@example.c"));
    }

    @Test
    public void meetingIdIsNineDigits() {
        assertTrue(EmailValidator.isMeetingId("123456789"));
        assertFalse(EmailValidator.isMeetingId("12345678"));
        assertFalse(EmailValidator.isMeetingId("12345678a"));
    }
}
