/*
 * Fills in the data-entry form of an organizer document and checks input types, validation, the
 * date picker, saving, and leaving with unsaved edits. open unlocks the vault and opens the
 * document at index 2. field lays out the list at a fixed size so each row has a view holder
 * before its EditText is read. Saved rows are read back from the test backend through
 * Vault.saved("3").
 */
package com.app.yesu.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.fragmentactivity.OrganizerFragmentActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrganizerDataEntryTest {

    /**
     * The organizer activity of the current test, set by open.
     */
    private OrganizerFragmentActivity host;

    /** The FSA ID: username (text), password, e-mail and date questions. */
    private void open() throws Exception {
        host = Vault.unlocked();
        Vault.openDocument(host, 2);
    }

    private EditText field(int n) {
        RecyclerView list = (RecyclerView) host.findViewById(R.id.listEnterData);
        // An unmeasured RecyclerView has no bound rows, so findViewHolderForAdapterPosition would
        // give null; 4000 pixels of height leave room for all four rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return (EditText) list.findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.edtAnswer);
    }

    private View saveButton() {
        return host.findViewById(R.id.txtSave);
    }

    @Test
    public void answersAreCheckedAndSaved() throws Exception {
        open();
        assertEquals(InputType.TYPE_CLASS_TEXT, field(0).getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field(1).getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, field(2).getInputType());
        field(0).setText("ann");
        field(1).setText("pw12345");
        field(2).setText("not-an-email");
        assertFalse(saveButton().isEnabled()); // the date is still empty
        field(3).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar max = java.util.Calendar.getInstance(), today = java.util.Calendar.getInstance();
        max.setTimeInMillis(picker.getDatePicker().getMaxDate());
        // Only the day is compared, since the max date and now differ by milliseconds.
        assertEquals(today.get(java.util.Calendar.DAY_OF_YEAR), max.get(java.util.Calendar.DAY_OF_YEAR)); // no dates after today
        // Accepting the picker's default fills the field; the regex allows one- or two-digit month
        // and day with a four-digit year.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertTrue(field(3).getText().toString().matches("\\d{1,2}/\\d{1,2}/\\d{4}"));
        assertTrue(saveButton().isEnabled());

        // With a bad e-mail, save shows a toast and stores nothing.
        saveButton().performClick();
        Device.settle();
        assertEquals("Please input valid email address.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Vault.saved("3").length());

        field(2).setText("ann@example.com");
        saveButton().performClick();
        Device.settle();
        JSONArray saved = Vault.saved("3");
        // All four answers are stored, the e-mail at index 2, and saving disables the button until
        // the next edit.
        assertEquals(4, saved.length());
        assertEquals("ann@example.com", saved.getJSONObject(2).getString("Data"));
        assertFalse(saveButton().isEnabled());
    }

    @Test
    public void maxLengthHoldsAndLeavingWithAnEditAsksThenDropsIt() throws Exception {
        open();
        // 36 characters are typed and only 30 are kept.
        field(0).setText("abcdefghijklmnopqrstuvwxyz0123456789"); // MaxLength 30
        assertEquals(30, field(0).getText().length());
        field(0).setText("ann");
        field(1).setText("pw");
        field(2).setText("ann@example.com");
        // The date can also be set as plain text, skipping the picker.
        field(3).setText("1/2/2020");
        saveButton().performClick();
        Device.settle();

        field(0).setText("changed");
        assertTrue(saveButton().isEnabled());
        host.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.save_single_page_message), shadowOf(confirm).getMessage().toString());
        // Negative keeps the screen and the edit; the later positive leaves without saving, so the
        // backend still holds "ann" and not "changed".
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Device.idle();
        assertTrue(Vault.shown(host) instanceof FragmentEnterDataDocNew);
        host.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertTrue(Vault.shown(host) instanceof FragmentDocsTab);
        assertEquals("ann", Vault.saved("3").getJSONObject(0).getString("Data"));
    }
}
