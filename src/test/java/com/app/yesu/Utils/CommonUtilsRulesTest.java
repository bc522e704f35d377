/*
 * Tests CommonUtilsRulesTest pins the input rules in CommonUtils with example inputs. It covers
 * which e-mails pass, what counts as a strong password, and how phone numbers are formatted,
 * stripped and reformatted while typed into an EditText. The Robolectric runner is there for the
 * EditText.
 */
package com.app.yesu.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sign-up and account rules: e-mail, strong password, phone number. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsRulesTest {

    @Test
    public void emailNeedsNameAtDomainDotTopLevel() {
        assertTrue(CommonUtils.isValidEmail("ann.lee+aid@mail.example.org"));
        // Spaces around the address are tolerated, while a space inside the name (below) is not.
        assertTrue(CommonUtils.isValidEmail(" ann@example.com "));
        assertFalse(CommonUtils.isValidEmail("ann@example"));
        assertFalse(CommonUtils.isValidEmail("ann.example.com"));
        assertFalse(CommonUtils.isValidEmail("ann@@example.com"));
        assertFalse(CommonUtils.isValidEmail("an n@example.com"));
        // null gives false rather than an exception; the password rule below does the same.
        assertFalse(CommonUtils.isValidEmail(null));
    }

    @Test
    public void strongPasswordHasEightCharactersWithALetterAndADigit() {
        assertTrue(CommonUtils.isStrongPassword("secret12"));
        // Seven characters fail even with a letter and a digit; at eight, all digits or all
        // letters still fail.
        assertFalse(CommonUtils.isStrongPassword("secre12"));
        assertFalse(CommonUtils.isStrongPassword("12345678"));
        assertFalse(CommonUtils.isStrongPassword("password"));
        assertFalse(CommonUtils.isStrongPassword(null));
    }

    @Test
    public void phoneIsShownAsTenDigitsInUsFormat() {
        assertEquals("(555) 123-4567", CommonUtils.formatPhoneNumber("5551234567"));
        assertEquals("(555) 123-4567", CommonUtils.formatPhoneNumber("555-123-4567"));
        // Input with fewer than ten digits comes back as given.
        assertEquals("12345", CommonUtils.formatPhoneNumber("12345"));
        assertEquals("5551234567", CommonUtils.stripPhoneFormatting("(555) 123-4567"));

        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText("55512");
        CommonUtils.formatPhoneInput(field);
        // Partial input is formatted as far as it goes: five digits give the area code in brackets
        // plus two digits.
        assertEquals("(555) 12", field.getText().toString());
        field.setText("(555) 123-45678");
        CommonUtils.formatPhoneInput(field);
        // The eleventh digit is dropped, and the cursor goes to the end: 14 is the length of
        // "(555) 123-4567".
        assertEquals("(555) 123-4567", field.getText().toString());
        assertEquals(14, field.getSelectionStart());
    }
}
