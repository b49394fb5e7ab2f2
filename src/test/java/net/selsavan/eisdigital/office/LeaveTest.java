/*
 * Tests a student's leaves. The form is opened from the drawer and used only after its batch list
 * has loaded. It is filled the way a user would fill it: a batch row picked in a dialog, each date
 * set through its picker, and the reason typed. A successful apply finishes the form and opens My
 * Leaves, which lists each leave's dates, status and reason; tapping a row's date shows its batch
 * and full reason. The form's required-field errors are checked, then the server refuses a leave
 * that overlaps a seeded one, showing the message in red and as a toast and storing nothing.
 */
package net.selsavan.eisdigital.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import net.selsavan.eisdigital.AppTestCase;
import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.student.act.LeaveForm;
import net.selsavan.eisdigital.student.act.MyLeaves;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

/** Applying for a leave and the student's leaves; the server's overlap rule and the form's own checks. */
public class LeaveTest extends AppTestCase {

    /**
     * The form and the list show dates as day/month/year, and expected strings are built with this
     * pattern.
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private static LeaveForm openLeaveForm() {
        tapDrawer(loginStudent(), "Apply Leave");
        LeaveForm form = next(LeaveForm.class);
        // The latest dialog, shown while batches load, must close first; filling sooner would find
        // no batch rows.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the batches are loaded
        return form;
    }

    /** Fills the form as the user does: batch from the batch dialog, dates from the date pickers, the reason typed. */
    private static void fill(LeaveForm form, String batch, LocalDate from, LocalDate to, String reason) {
        form.findViewById(R.id.batch_spinner).performClick();
        ListView batches = dialogWith(R.id.batchListView).findViewById(R.id.batchListView);
        // Clicks each row whose label matches exactly, so other batches stay unselected.
        for (View row : rows(batches)) {
            if (batch.contentEquals(((TextView) row.findViewById(R.id.label)).getText())) row.performClick();
        }
        pickDate(form.findViewById(R.id.dateFrom), from);
        pickDate(form.findViewById(R.id.dateTo), to);
        ((EditText) form.findViewById(R.id.edtReason)).setText(reason);
    }

    private static void pickDate(EditText field, LocalDate date) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0 while LocalDate months run from 1 to 12, so March (3) is
        // passed as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        confirm();
    }

    @Test
    public void appliedLeaveIsStoredAndListedInMyLeaves() {
        LeaveForm form = openLeaveForm();
        // Dates are taken relative to today, so the leave is always in the future whenever the
        // test runs.
        LocalDate from = LocalDate.now().plusDays(3);
        fill(form, "JEE25-A", from, from.plusDays(1), "Cousin's wedding");
        assertEquals(from.format(DMY), ((EditText) form.findViewById(R.id.dateFrom)).getText().toString());
        form.findViewById(R.id.btnApplyLeave).performClick();

        MyLeaves leaves = next(MyLeaves.class);
        // A successful apply closes the form while My Leaves opens.
        assertTrue(form.isFinishing());
        ListView list = leaves.findViewById(R.id.myLeavesListView);
        waitUntil(() -> list.getAdapter() != null);
        // A row's text joins the date range, the status (Pending for a new leave) and the reason.
        // A one-day leave shows a single date.
        assertEquals(from.format(DMY) + " - " + from.plusDays(1).format(DMY) + " Pending Cousin's wedding", rowTexts(list).get(0));
        assertEquals(1, server.where("leaves", "reason", "Cousin's wedding").size());
    }

    @Test
    public void myLeavesListsTheLeavesWithTheirStatus() {
        tapDrawer(loginStudent(), "My Leaves");
        MyLeaves leaves = next(MyLeaves.class);
        ListView list = leaves.findViewById(R.id.myLeavesListView);
        waitUntil(() -> list.getAdapter() != null);
        // The exact list fixes the order, with the later leave first, and the status of each.
        assertEquals(Arrays.asList("17/11/2024 Rejected Family function", "14/10/2024 - 15/10/2024 Approved Fever"), rowTexts(list));

        // A row's date opens its details: batch and full reason.
        View row = rows(list).get(1);
        // Tapping the date area expands that row. Whitespace is collapsed before comparing, so
        // layout spacing does not matter.
        row.findViewById(R.id.layoutDate).performClick();
        assertEquals("14/10/2024 - 15/10/2024 Approved Batch JEE25-A Reason Fever", text(row).replaceAll("\\s+", " ").trim());
    }

    @Test
    public void formRequiresItsFieldsAndTheServerRefusesAnOverlappingLeave() {
        LeaveForm form = openLeaveForm();
        // An empty submit sets errors on the batch, the date-from and the reason fields, and
        // nothing is sent.
        form.findViewById(R.id.btnApplyLeave).performClick();
        assertEquals("Batch required", ((TextInputLayout) form.findViewById(R.id.layout_batch_spinner)).getError().toString());
        assertEquals("Date from required", ((TextInputLayout) form.findViewById(R.id.layout_dateFrom)).getError().toString());
        assertEquals("Reason required", ((TextInputLayout) form.findViewById(R.id.layout_edtReason)).getError().toString());

        LocalDate monday = LocalDate.now().plusDays(7);
        // The seeded leave for user 101 in batch 11 covers monday to monday+2. LocalDate.toString
        // stores its dates in ISO form.
        server.table("leaves").addObject().put("leaveId", 50).put("userId", 101).put("batchId", 11)
                .put("dateFrom", monday.toString()).put("dateTo", monday.plusDays(2).toString())
                .put("reason", "Sports meet").put("status", "Pending").put("doe", LocalDate.now().toString());
        // The new range from monday+1 to monday+4 shares monday+1 and monday+2 with the seeded
        // leave, so the server must refuse it.
        fill(form, "JEE25-A", monday.plusDays(1), monday.plusDays(4), "Travel");
        form.findViewById(R.id.btnApplyLeave).performClick();
        // The refusal quotes the existing leave's range in day/month/year form, not the range just
        // requested.
        String refused = "ERROR: You cannot apply again: your leave from " + monday.format(DMY) + " to "
                + monday.plusDays(2).format(DMY) + " is already applied";
        waitUntil(() -> refused.contentEquals(((TextView) form.findViewById(R.id.tvMessage)).getText()));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // The message is shown in the red colour resource as well as in a toast.
        assertEquals(form.getResources().getColor(R.color.red), ((TextView) form.findViewById(R.id.tvMessage)).getCurrentTextColor());
        // The refused leave must not be stored.
        assertTrue(server.where("leaves", "reason", "Travel").isEmpty());
    }
}
