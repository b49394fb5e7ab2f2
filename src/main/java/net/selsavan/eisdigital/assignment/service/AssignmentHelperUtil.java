/*
 * Static helpers that bind one offline assignment to a row's widgets: two buttons that fetch the
 * question paper or the answer sheet, and text views for the batch name and the deadline. Both
 * button binders use the same click flow. isStartTimePassed gates access, the dto's download flag
 * chooses between saving the file and viewing it as a PDF by URL, and before the start time a
 * toast shows that time instead. isEndTimePassed stands apart and combines the deadline strings
 * with the grace period. Each binder works only from the dto and the context, so it can be called
 * again whenever a row is rebound.
 */
package net.selsavan.eisdigital.assignment.service;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selsavan.assignment.dto.OfflineAssignmentDto;

import java.util.Date;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.assignment.act.AssignmentListActivity;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.service.DownloadDataService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.DateUtility;
import net.selsavan.eisdigital.util.FileUtility;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class AssignmentHelperUtil {
    public static void resetBtnDownloadQuesPaper(Context context, Button btnDownloadQuesPaper, OfflineAssignmentDto dto) {
        // Dropping the old listener first means a button that ends up hidden never keeps a click
        // handler from a dto bound earlier.
        btnDownloadQuesPaper.setOnClickListener(null);

        if (StringUtility.isNotEmpty(dto.getQuestionUploadPath())) {
            btnDownloadQuesPaper.setVisibility(View.VISIBLE);
            btnDownloadQuesPaper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isStartTimePassed(dto)) {
                        // A null download flag counts as false, so the paper is opened for viewing
                        // rather than saved.
                        if (dto.getIsDownloadQuestion() != null && dto.getIsDownloadQuestion()) {
                            // The name gets a fixed prefix and goes through fileNameReplace; the
                            // same string is passed as both name arguments to DownloadDataService
                            // below.
                            String fileName = FileUtility.fileNameReplace("QuestionPaper_" + dto.getName());
                            // The TestList assignment tab binds the same rows; only
                            // AssignmentListActivity has download().
                            if (context instanceof AssignmentListActivity) {
                                ((AssignmentListActivity) context).download(dto.getQuestionUploadPath(), fileName);
                            } else {
                                new DownloadDataService(context).download(dto.getQuestionUploadPath(), fileName, fileName);
                            }
                        } else {
                            // View-only path: the stored relative upload path is joined with a
                            // slash to the base URL from getUploadAccessUrlWithIcode.
                            String pdfUrl = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + dto.getQuestionUploadPath();
                            AppNavigator.stud.showPdf(context, pdfUrl); // will view only
                        }
                    } else {
                        // Before the start time a click only reports that time, in 12-hour form
                        // with an AM/PM marker.
                        Toast.makeText(context, "Start time is " + DateUtility.dateToString(dto.getStartDateTime(), "dd/MM/yyyy hh:mm a"), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            btnDownloadQuesPaper.setVisibility(View.GONE);
        }
    }

    public static void resetBtnDownloadAnswerSheet(Context context, Button btnDownloadAnswerSheet, OfflineAssignmentDto dto) {
        btnDownloadAnswerSheet.setOnClickListener(null);

        // Students see no answer sheet until at least one submission exists, and a null total
        // counts as zero. The role match ignores case. Returning here leaves the button hidden,
        // with its listener already cleared above.
        if (PrefHelper.get(context).getRole().equalsIgnoreCase("Student") && (dto.getTotalSubmission() == null || dto.getTotalSubmission() == 0)) {
            btnDownloadAnswerSheet.setVisibility(View.GONE);
            return;
        }

        if (StringUtility.isNotEmpty(dto.getAnswerSheetUploadPath())) {
            btnDownloadAnswerSheet.setVisibility(View.VISIBLE);
            btnDownloadAnswerSheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isStartTimePassed(dto)) {
                        // Same flow as the question paper, but keyed on the answer flag and the
                        // answer sheet path.
                        if (dto.getIsDownloadAnswer() != null && dto.getIsDownloadAnswer()) {
                            String fileName = FileUtility.fileNameReplace("Answersheet_" + dto.getName());
                            // The TestList assignment tab binds the same rows; only
                            // AssignmentListActivity has download().
                            if (context instanceof AssignmentListActivity) {
                                ((AssignmentListActivity) context).download(dto.getAnswerSheetUploadPath(), fileName);
                            } else {
                                new DownloadDataService(context).download(dto.getAnswerSheetUploadPath(), fileName, fileName);
                            }
                        } else {
                            String pdfUrl = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + dto.getAnswerSheetUploadPath();
                            AppNavigator.stud.showPdf(context, pdfUrl); // will view only
                        }
                    } else {
                        Toast.makeText(context, "Start time is " + DateUtility.dateToString(dto.getStartDateTime(), "dd/MM/yyyy hh:mm a"), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            btnDownloadAnswerSheet.setVisibility(View.GONE);
        }
    }

    public static void resetBatchName(Context context, TextView tvBatchName, OfflineAssignmentDto dto) {
        if (StringUtility.isNotEmpty(dto.getBatchName())) {
            // Both spellings of the line-break tag become newlines before the HTML-to-text
            // conversion, and the result is set as plain text.
            String batchName = UtilityService.htmlToText(dto.getBatchName().replace("<br/>", "\n").replace("<br>", "\n"), context).toString();
            tvBatchName.setText(batchName);
        } else {
            tvBatchName.setText("N/A");
        }
    }

    public static void resetDeadline(Context context, TextView tvDeadline, OfflineAssignmentDto dto) {
        // The date and time strings are shown as stored, on a second line under the label.
        tvDeadline.setText("Deadline\n" + dto.getDateStr() + " " + dto.getTimeStr());

        String date = DateUtility.dateToString(new Date());
        // Only the deadline date string is compared with today's date from dateToString, so the
        // time of day plays no part in the colour.
        if (DateUtility.compareTwoDate(dto.getDateStr(), date).equalsIgnoreCase("after")) {
            tvDeadline.setTextColor(context.getResources().getColor(R.color.color_text));
        } else {
            // When the comparison is anything other than after, the colour reflects submission:
            // danger with none (null or zero), green with at least one.
            if (dto.getTotalSubmission() == null || dto.getTotalSubmission() == 0) {
                tvDeadline.setTextColor(context.getResources().getColor(R.color.danger));
            } else {
                tvDeadline.setTextColor(context.getResources().getColor(R.color.green));
            }
        }
    }

    public static boolean isEndTimePassed(OfflineAssignmentDto dto) {
        String endTime = dto.getDateStr() + " " + dto.getTimeStr();
        // The date and time strings must together match this 12-hour pattern with AM/PM to parse.
        Date compareEndTime = DateUtility.stringToDate(endTime, "dd/MM/yyyy hh:mm a");
        Date currentDate = new Date();
        // The grace is negated before the call, so a grace of 15 passes -15 to getIntervalMinute.
        // A null or zero grace keeps the real current time.
        if (dto.getGracePeriod() != null && dto.getGracePeriod() > 0) {
            Integer grace = dto.getGracePeriod();
            grace = -grace;
            currentDate = DateUtility.getIntervalMinute(grace);
        }
        String compare = DateUtility.compareTwoDate(currentDate, compareEndTime);
        // Returns true only when the comparison result is after. Any other result means the end
        // has not passed.
        return compare.equalsIgnoreCase("after");
    }

    public static boolean isStartTimePassed(OfflineAssignmentDto dto) {
        // No start time means no restriction, so both button handlers act at once.
        if (dto.getStartDateTime() == null) {
            return true;
        }
        Date currentDate = new Date();
        String compare = DateUtility.compareTwoDate(currentDate, dto.getStartDateTime());
        return compare.equalsIgnoreCase("after");
    }
}
