/*
 * Checks the student attendance screens against records dated relative to today, so every expected
 * date is computed at run time from the current date. Most tests open the summary through the
 * drawer. They then either change the batch or date range and compare one joined string of the
 * summary's labels, or follow a button or link into a drill-down, report or batch-wise list and
 * read its rows. The last test reaches the batch timetable from the bottom navigation and steps
 * through fixed December 2026 dates.
 */
package net.selsavan.eisdigital.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import net.selsavan.eisdigital.AppTestCase;
import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.att.report.AttAbsentLeaveSummaryActivity;
import net.selsavan.eisdigital.att.report.AttPresentSummaryActivity;
import net.selsavan.eisdigital.att.report.AttSummaryActivity;
import net.selsavan.eisdigital.att.report.AttSummaryReportActivity;
import net.selsavan.eisdigital.student.act.AttendanceActivity;
import net.selsavan.eisdigital.student.act.StudentBatchSchedule;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The seeded records of student1 (data/attendance.json) are dated relative to today: 31 classes over five
 * weeks, 26 in batch JEE25-A (19 P, 4 A, 3 L) and 5 in JEE25-TS (3 P, 1 A, 1 L).
 */
public class AttendanceTest extends AppTestCase {

    /**
     * Formats the date daysAgo before today, so day(0) is today and day(7) is a week back. The
     * pattern sets the padding, which matters because the custom range label uses d/MM/yyyy while
     * the presets use dd/MM/yyyy.
     */
    private static String day(int daysAgo, String pattern) {
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern(pattern));
    }

    private static String day(int daysAgo) {
        return day(daysAgo, "dd/MM/yyyy");
    }

    private static AttSummaryActivity openSummary() {
        tapDrawer(loginStudent(), "Attendance");
        AttSummaryActivity summary = next(AttSummaryActivity.class);
        // The summary counts are read only once its page layout turns visible, so callers get an
        // activity that is ready to inspect.
        waitUntil(() -> summary.findViewById(R.id.layoutPage).getVisibility() == View.VISIBLE);
        return summary;
    }

    /** Batches | total | present | absent | leave | duration, as the summary shows them. */
    private static String shown(AttSummaryActivity s) {
        int[] ids = {R.id.tvSelectedBatches, R.id.tvTotalClasses, R.id.btnPresent, R.id.btnAbsent, R.id.btnLeave, R.id.tvSelectedDuration};
        StringBuilder sb = new StringBuilder();
        // Labels are appended in the order of ids with " | " between them, giving for example "All
        // | 31 | Present 71% | Absent 16% | Leave 13% | All".
        for (int id : ids) sb.append(sb.length() > 0 ? " | " : "").append(((TextView) s.findViewById(id)).getText());
        return sb.toString();
    }

    /**
     * The summary updates asynchronously, so the check first waits for the exact string.
     */
    private static void expect(AttSummaryActivity s, String expected) {
        try {
            waitUntil(() -> shown(s).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, shown(s));
        }
    }

    private static void pickRange(AttSummaryActivity s, int fromDaysAgo, int toDaysAgo) {
        // Opens the custom range dialog from the options menu and sets both pickers; the from date
        // is the earlier one when fromDaysAgo is larger.
        shadowOf(s).clickMenuItem(R.id.action_custom);
        Dialog d = dialogWith(R.id.datePickerFrom);
        // DatePicker months are zero-based, hence getMonthValue() - 1 below.
        LocalDate from = LocalDate.now().minusDays(fromDaysAgo), to = LocalDate.now().minusDays(toDaysAgo);
        ((DatePicker) d.findViewById(R.id.datePickerFrom)).updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        ((DatePicker) d.findViewById(R.id.datePickerTo)).updateDate(to.getYear(), to.getMonthValue() - 1, to.getDayOfMonth());
        confirm();
    }

    @Test
    public void summaryCountsTheRecordsOfTheChosenBatchAndDates() {
        AttSummaryActivity s = openSummary();
        // All 31 classes hold 22 present, 5 absent and 4 leave, and each share is rounded on its
        // own: 22/31 = 71%, 5/31 = 16%, 4/31 = 13%.
        expect(s, "All | 31 | Present 71% | Absent 16% | Leave 13% | All");

        Spinner batch = s.findViewById(R.id.spBatch);
        // Index 1 selects JEE25-A, whose shares are 19/26 = 73%, 4/26 = 15% and 3/26 = 12%.
        batch.setSelection(1);
        expect(s, "JEE25-A | 26 | Present 73% | Absent 15% | Leave 12% | All");

        shadowOf(s).clickMenuItem(R.id.action_today);
        expect(s, "JEE25-A | 1 | Present 100% | Absent 0% | Leave 0% | Today " + day(0));
        shadowOf(s).clickMenuItem(R.id.action_yesterday);
        expect(s, "JEE25-A | 1 | Present 100% | Absent 0% | Leave 0% | Yesterday " + day(1));
        shadowOf(s).clickMenuItem(R.id.action_7days);
        // Rounding each share separately can push the sum past 100: 6 classes with 4 present, 1
        // absent and 1 leave show 67%, 17% and 17%.
        expect(s, "JEE25-A | 6 | Present 67% | Absent 17% | Leave 17% | " + day(7) + " to " + day(0));
        shadowOf(s).clickMenuItem(R.id.action_15days);
        expect(s, "JEE25-A | 13 | Present 77% | Absent 15% | Leave 8% | " + day(15) + " to " + day(0));
        shadowOf(s).clickMenuItem(R.id.action_1month);
        expect(s, "JEE25-A | 24 | Present 75% | Absent 17% | Leave 8% | " + day(30) + " to " + day(0));
        // The range from 16 to 12 days ago covers four JEE25-A classes, 3 present and 1 leave, and
        // its label prints the day unpadded.
        pickRange(s, 16, 12);
        expect(s, "JEE25-A | 4 | Present 75% | Absent 0% | Leave 25% | " + day(16, "d/MM/yyyy") + " to " + day(12, "d/MM/yyyy"));
        // Choosing All again restores the batch totals while the JEE25-A selection stays.
        shadowOf(s).clickMenuItem(R.id.action_all);
        expect(s, "JEE25-A | 26 | Present 73% | Absent 15% | Leave 12% | All");
    }

    @Test
    public void aRangeEndingBeforeItStartsShowsTheServersErrorAndClosesTheSummary() {
        AttSummaryActivity s = openSummary();
        // A range from today back to three days ago ends before it starts; the summary shows the
        // server's error and must finish once that dialog is dismissed.
        pickRange(s, 0, 3);
        waitUntil(() -> dialogText().contains("ERROR: From date " + day(0, "d/MM/yyyy") + " is after to date"));
        ShadowDialog.getLatestDialog().dismiss();
        waitUntil(s::isFinishing);
    }

    @Test
    public void presentAndAbsentLeaveDrillDownsShowTheirShareAndOpenTheirReport() {
        AttSummaryActivity s = openSummary();
        s.findViewById(R.id.btnPresent).performClick();
        AttPresentSummaryActivity present = next(AttPresentSummaryActivity.class);
        // The present drill-down shows share, count and total over all batches: 22 of 31 is 71%.
        assertTrue(text(present.findViewById(android.R.id.content)).contains("71%\nPresent 22\nTotal Classes 31\n"));

        s.findViewById(R.id.btnLeave).performClick();
        AttAbsentLeaveSummaryActivity leave = next(AttAbsentLeaveSummaryActivity.class);
        assertEquals("Leave Summary", leave.getTitle().toString());
        assertTrue(text(leave.findViewById(android.R.id.content)).contains("13%\nLeave 4\nTotal Classes 31\n"));

        s.findViewById(R.id.btnAbsent).performClick();
        AttAbsentLeaveSummaryActivity absent = next(AttAbsentLeaveSummaryActivity.class);
        assertTrue(text(absent.findViewById(android.R.id.content)).contains("16%\nAbsent 5\nTotal Classes 31\n"));
        // View Details from the absent drill-down opens the report filtered to the five absences,
        // all counted under A.
        click(absent, "View Details");
        AttSummaryReportActivity report = next(AttSummaryReportActivity.class);
        LinearLayout rows = report.findViewById(R.id.linLayoutList);
        waitUntil(() -> rows.getChildCount() == 5);
        assertEquals("Absent Marks Report", report.getSupportActionBar().getTitle().toString());
        assertEquals("P: 0 A: 5 L: 0", totals(report));
    }

    private static String totals(AttSummaryReportActivity r) {
        return ((TextView) r.findViewById(R.id.tvTotalPresent)).getText() + " " + ((TextView) r.findViewById(R.id.tvTotalAbsent)).getText()
                + " " + ((TextView) r.findViewById(R.id.tvTotalLeave)).getText();
    }

    @Test
    public void marksReportListsEachClassAndWsPunchesEachDay() {
        AttSummaryActivity s = openSummary();
        click(s, "Attendance Report");
        AttSummaryReportActivity report = next(AttSummaryReportActivity.class);
        LinearLayout rows = report.findViewById(R.id.linLayoutList);
        // The marks report has one row per class, 31 in all, with the same 22/5/4 totals as the
        // summary.
        waitUntil(() -> rows.getChildCount() == 31);
        assertEquals("All Marks Report", report.getSupportActionBar().getTitle().toString());
        assertEquals("P: 22 A: 5 L: 4", totals(report));
        // The row at index 1 is the class one day ago, present in JEE25-A with its punch times,
        // duration and a test mark. The row at index 2 is two days ago, an absence showing only
        // date, status and batch.
        assertEquals(day(1) + "\nPresent\nJEE25-A\n01:55 (hh:mm)\nIN: 07:05\nOUT: 09:00\nAll Marks: \nPhysics quiz: 8/10\n", text(rows.getChildAt(1)));
        assertEquals(day(2) + "\nAbsent\nJEE25-A\n", text(rows.getChildAt(2)));

        click(s, "WS Punches");
        AttSummaryReportActivity ws = next(AttSummaryReportActivity.class);
        LinearLayout days = ws.findViewById(R.id.linLayoutList);
        // WS Punches lists days rather than classes, so 31 classes give 30 rows. Present drops
        // from 22 to 21 because the day with two present classes counts once.
        waitUntil(() -> days.getChildCount() == 30);
        assertEquals("WS Punches", ws.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, ws.findViewById(R.id.layoutBatchRow).getVisibility());
        assertEquals("P: 21 A: 5 L: 4", totals(ws));
        // 12 days ago the student sat the test-series paper and a doubt-clearing class of JEE25-A.
        assertEquals(day(12) + "\nPresent\n06:05 (hh:mm)\nIN: 09:55\nOUT: 16:00\n", text(days.getChildAt(11)));
    }

    @Test
    public void batchWiseSummaryTotalsEachBatch() {
        AttSummaryActivity s = openSummary();
        click(s, "Batch-wise Summary");
        AttendanceActivity byBatch = next(AttendanceActivity.class);
        ListView list = byBatch.findViewById(R.id.listViewStudyItems);
        // The batch-wise list fills asynchronously and must hold exactly the two seeded batches
        // before its rows are read.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Each row reads name, present, absent, leave, total and last-present date: 19+4+3 = 26
        // for JEE25-A, last present today, and 3+1+1 = 5 for JEE25-TS, last present five days ago.
        assertEquals("JEE 2025 Morning Batch 19 4 3 26 " + day(0), batchRow(rows(list).get(0)));
        assertEquals("JEE 2025 Test Series 3 1 1 5 " + day(5), batchRow(rows(list).get(1)));
    }

    private static String batchRow(View row) {
        int[] ids = {R.id.textViewBatchName, R.id.textViewTotalPresent, R.id.textViewTotalAbsent, R.id.textViewTotalLeave,
                R.id.textViewTotalClasses, R.id.textViewLastPresentOn};
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(sb.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        return sb.toString();
    }

    @Test
    public void batchScheduleShowsTheTimetableOfThePickedDay() {
        BottomNavigationView nav = loginStudent().findViewById(R.id.bottom_navigation);
        nav.setSelectedItemId(R.id.menu_my_batch_schedule);
        StudentBatchSchedule schedule = next(StudentBatchSchedule.class);
        TextView date = schedule.findViewById(R.id.tvDate);
        LinearLayout batches = schedule.findViewById(R.id.parentLayoutBatches);
        // The schedule opens on today's date, followed by the weekday in parentheses as the later
        // check shows.
        assertTrue(date.getText().toString().startsWith(day(0)));

        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 11 is December because DatePicker months are zero-based, so this picks 25 December
        // 2026, a Friday.
        picker.updateDate(2026, 11, 25);
        confirm();
        waitUntil(() -> text(batches).contains("Christmas holiday"));
        assertEquals("25/12/2026 (Friday)", date.getText().toString());
        // The morning batch's 07:00 to 09:00 slot is marked Cancel with the holiday reason, yet
        // both of its hour-long lectures are still listed.
        assertEquals("JEE 2025 Morning Batch\nCancel\n07:00 AM - 09:00 AM\nChristmas holiday\n"
                + "07:00 AM - 08:00 AM\nSubject: Chemistry\nLecture: Mole concept\nFaculty: Sana\n"
                + "08:00 AM - 09:00 AM\nSubject: Physics\nLecture: Rotational motion\nFaculty: Meera\n", text(batches));

        // Next moves one day on: 26 December has no batch, and 27 December starts with the test
        // series and its three-hour full-length test.
        schedule.findViewById(R.id.btnNext).performClick();
        waitUntil(() -> text(batches).contains("No batch is scheduled on 26/12/2026"));
        schedule.findViewById(R.id.btnNext).performClick();
        waitUntil(() -> text(batches).startsWith("JEE 2025 Test Series\n"));
        assertTrue(text(batches).endsWith("10:00 AM - 01:00 PM\nSubject: Physics, Chemistry and Mathematics\nLecture: Full-length test\nFaculty: Rahul\n"));
    }
}
