/*
 * Drives the staff screen that shares an uploaded file, end to end against the test server. An
 * intent carries the upload's DTO, the institute id and the branch name, the way the screen is
 * normally launched. The screen lists students not yet given the file, and a separate dialog lists
 * those who already have it. Sharing with nobody selected is refused. Filtering by one batch
 * narrows the list, and one student is picked and shared. The server's stored record is then read
 * to check the shared ids and the notification, and the screen must finish.
 */
package net.selsavan.eisdigital.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.selsavan.stud.dto.UploadBatchDataDTO;
import com.selsavan.stud.hib.Batch;

import net.selsavan.eisdigital.AppTestCase;
import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.studentbo.bo.uploaddata.ShareUploadDataActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Sharing an uploaded file with chosen students (staff). */
public class ShareUploadDataTest extends AppTestCase {

    @Test
    public void staffSharesTheFileWithStudentsOfABatch() {
        loginStaff("teacher1", "teacher@123");
        // The id 1601 is also the key used to look up the server record after sharing, so the two
        // must change together.
        UploadBatchDataDTO file = new UploadBatchDataDTO();
        file.setStudentShareDataId(1601);
        file.setTopic("Rotational Motion notes");
        file.setFileName("rotational_motion_notes.pdf");
        file.setUploadPath("sharedata/1601/rotational_motion_notes.pdf");
        // As AppNavigator.openOpenShareDataActivity starts it.
        Intent intent = new Intent(app(), ShareUploadDataActivity.class).putExtra("uploadBatchDataDTO", file)
                .putExtra("instituteId", 1).putExtra("branchName", "Main branch");
        // setup() takes the activity through create, start and resume, so its student list starts
        // loading at once.
        ShareUploadDataActivity share = Robolectric.buildActivity(ShareUploadDataActivity.class, intent).setup().get();
        waitForText(share, "Rohan Patil (DEMO/2024/0011)");
        // A student who already has the file must not appear in the selectable list; the dialog
        // below lists that same student as assigned.
        assertFalse(screenText(share).contains("Sneha Kulkarni"));

        share.findViewById(R.id.tvAssignedStudent).performClick();
        // The close icon must dismiss this dialog before the share button underneath can be
        // pressed.
        Dialog shared = dialogWith(R.id.lvAssignedStudent);
        assertEquals("Sneha Kulkarni (DEMO/2024/0012)", ((ListView) shared.findViewById(R.id.lvAssignedStudent)).getAdapter().getItem(0).toString());
        shared.findViewById(R.id.ivClose).performClick();

        // Pressing Share with no student ticked must only raise the "select at least one" message;
        // OK dismisses it.
        share.findViewById(R.id.btnShare).performClick();
        waitUntil(() -> dialogText().contains("Select at least one student."));
        clickDialog("OK");

        share.findViewById(R.id.etBatch).performClick();
        Dialog batches = dialogWith(R.id.listView);
        ListView list = batches.findViewById(R.id.listView);
        // The adapter items are Batch objects. The matching row's view is built with a null
        // convertView so its checkbox can be clicked, which ticks only the batch with that exact
        // name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("JEE25-TS".equals(((Batch) list.getAdapter().getItem(i)).getBatchName())) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.courseCheckbox).performClick();
            }
        }
        confirm();
        share.findViewById(R.id.btnSearchStudent).performClick();
        // The test goes on only once a student outside the chosen batch has left the list, which
        // shows the search applied the filter.
        waitUntil(() -> !screenText(share).contains("Rohan Patil"));
        find(share.getWindow().getDecorView(), "Imran Shaikh (DEMO/2024/0013)").performClick();
        share.findViewById(R.id.btnShare).performClick();

        waitUntil(() -> dialogText().contains("Data shared successfully."));
        JsonNode data = server.find("studentShareData", "studentShareDataId", 1601);
        // The whole JSON array text is compared, so both the count of ids and their order matter.
        assertEquals("[1612,1613]", data.path("sharedStudentIds").toString());
        JsonNode message = data.path("shares").get(0);
        assertEquals("One To One data is shared with student", message.path("subject").asText());
        // The content must name the topic and the number of students just shared with, which is
        // one here.
        assertTrue(message.path("content").asText().contains("Rotational Motion notes") && message.path("content").asText().contains("1 students"));
        waitUntil(share::isFinishing);
    }
}
