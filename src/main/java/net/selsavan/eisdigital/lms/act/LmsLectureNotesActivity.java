package net.selsavan.eisdigital.lms.act;

import net.selsavan.eisdigital.R;

/**
 * Lists the notes of one lecture. PDFs and pictures open in place (LmsService); downloadable notes
 * and other files come back here through downloadNoteAction. Everything else is the lecture's
 * data list screen.
 */
public class LmsLectureNotesActivity extends LmsLectureDataListActivity {

    public LmsLectureNotesActivity() {
        super("LectureNotes", R.layout.activity_lms_lecture_notes, R.id.layoutNotesList, "getLectureNotes", "get",
                "Failed to load notes", "Notes not available in this lecture");
    }
}
