/*
 * Maps rows of the ottestquestionresultsection table, one per question answered within a section
 * sequence, to and from OtTestQuestionResultSection objects through the database handle that
 * BaseService supplies. save writes fifteen columns with bound arguments. findById, findAll and
 * findBySubSection read the same fifteen columns in the same order and rebuild objects by column
 * position, so the INSERT list, the SELECT lists and the cursor indexes must be changed together.
 * The linked test result and question are rebuilt only as stubs that carry their id.
 * findCountByStatus counts rows, optionally filtered by answerStatus, and deleteAll empties the
 * table.
 */
package net.selsavan.eisdigital.student.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsavan.onlinetest.hib.OtTestQuestionResultSection;
import com.selsavan.onlinetest.hib.Otquestion;
import com.selsavan.onlinetest.hib.Ottestresult;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.db.BaseService;
import net.selsavan.eisdigital.util.StringUtility;

public class OttestQuestionResultSectionDao extends BaseService {

    private final String LOG_TAG = "EISDig_otqrDao";

    public OttestQuestionResultSectionDao(Context ctx) {
        super(ctx);
    }

    /**
     * Calls getOttestresult() and getOtquestion() and reads their ids, so both must be non-null;
     * otherwise a NullPointerException is thrown before anything is written.
     */
    public void save(OtTestQuestionResultSection obj) {
        // Values are added in exactly the order of the column list in the INSERT below, and each
        // one fills the placeholder at the same position.
        List<Object> queryData = new ArrayList<Object>();
        queryData.add(obj.getOttestQuestionResultSectionId());
        queryData.add(obj.getOttestresult().getOttestResultId());
        queryData.add(obj.getOtquestion().getOtQuestionId());
        queryData.add(obj.getOtAnsByUser());
        queryData.add(obj.getOtCorrect());
        queryData.add(obj.getOptSequesnce());
        queryData.add(obj.getQueStartTime());
        queryData.add(obj.getQueEndTime());
        queryData.add(obj.getOtTestSectionSeqId());
        queryData.add(obj.getPerQuestMarks());
        queryData.add(obj.getNegativeMarks());
        queryData.add(obj.getPartialMarkingStatus());
        queryData.add(obj.getPartialMarksPerOption());
        queryData.add(obj.getMarks());
        queryData.add(obj.getAnswerStatus());
        // Fifteen placeholders match the fifteen values collected above; adding a column means
        // adding a value, a column name and a question mark.
        String sql = "INSERT INTO ottestquestionresultsection(ottestQuestionResultSectionId, ottestResultId, otQuestionId, otAnsByUser, otCorrect, optSequesnce, queStartTime, queEndTime, otTestSectionSeqId, perQuestMarks, negativeMarks, partialMarkingStatus, partialMarksPerOption, marks, answerStatus) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
        // The values are passed as bind arguments rather than pasted into the text, so quotes in
        // answer strings need no escaping; a constraint failure surfaces as an SQLException from
        // SQLiteDatabase.
        getDB().execSQL(sql, queryData.toArray());

    }

    /**
     * The id is concatenated into the SQL text; a null id yields "=null", which matches no row, so
     * the method returns null.
     */
    public OtTestQuestionResultSection findById(Integer id) {
        String tail = " FROM ottestquestionresultsection WHERE ottestQuestionResultSectionId=" + id;
        SQLiteDatabase db = getDB();
        String fetchSql = "SELECT ottestQuestionResultSectionId, ottestResultId, otQuestionId, otAnsByUser, otCorrect, optSequesnce, queStartTime, queEndTime, otTestSectionSeqId, perQuestMarks, negativeMarks, partialMarkingStatus, partialMarksPerOption, marks, answerStatus " + tail;
        Cursor cursor = db.rawQuery(fetchSql, null);

        // Only the first matching row is used, and the cursor is closed on both the found and the
        // not-found path.
        if (cursor.moveToNext()) {
            OtTestQuestionResultSection otTestQuestionResultSection = new OtTestQuestionResultSection();
            otTestQuestionResultSection.setOttestQuestionResultSectionId(cursor.getInt(0));
            // The isNull check keeps a missing foreign key as a null reference, because getInt on
            // a NULL column would give 0 and produce a stub with id 0.
            otTestQuestionResultSection.setOttestresult(cursor.isNull(1) ? null : new Ottestresult(cursor.getInt(1)));
            otTestQuestionResultSection.setOtquestion(cursor.isNull(2) ? null : new Otquestion(cursor.getInt(2)));
            otTestQuestionResultSection.setOtAnsByUser(cursor.getString(3));
            // The integer is narrowed to a byte, so only values from -128 to 127 survive
            // unchanged; for example, 200 would come back as -56.
            otTestQuestionResultSection.setOtCorrect((byte) cursor.getInt(4));
            otTestQuestionResultSection.setOptSequesnce(cursor.getString(5));
            otTestQuestionResultSection.setQueStartTime(cursor.getString(6));
            otTestQuestionResultSection.setQueEndTime(cursor.getString(7));
            // A NULL section sequence id reads as 0 here, because this column has no isNull check.
            otTestQuestionResultSection.setOtTestSectionSeqId(cursor.getInt(8));
            otTestQuestionResultSection.setPerQuestMarks(cursor.getFloat(9));
            otTestQuestionResultSection.setNegativeMarks(cursor.getFloat(10));
            // Only the stored value 1 maps to true; 0, 2 or NULL all map to false.
            otTestQuestionResultSection.setPartialMarkingStatus(cursor.getInt(11) == 1);
            otTestQuestionResultSection.setPartialMarksPerOption(cursor.getFloat(12));
            otTestQuestionResultSection.setMarks(cursor.getFloat(13));
            otTestQuestionResultSection.setAnswerStatus(cursor.getString(14));
            cursor.close();
            return otTestQuestionResultSection;
        }
        cursor.close();
        return null;
    }

    /**
     * There is no ORDER BY, so callers must not rely on the row order.
     */
    public List<OtTestQuestionResultSection> findAll() {
        String fetchSql = "SELECT ottestQuestionResultSectionId, ottestResultId, otQuestionId, otAnsByUser, otCorrect, optSequesnce, queStartTime, queEndTime, otTestSectionSeqId, perQuestMarks, negativeMarks, partialMarkingStatus, partialMarksPerOption, marks, answerStatus  FROM ottestquestionresultsection";
        Cursor cursor = getDB().rawQuery(fetchSql, null);

        List<OtTestQuestionResultSection> list = new ArrayList<OtTestQuestionResultSection>();

        // Each row is mapped with the same fifteen positional reads as findById; an empty table
        // gives an empty list, not null.
        while (cursor.moveToNext()) {
            OtTestQuestionResultSection otTestQuestionResultSection = new OtTestQuestionResultSection();
            otTestQuestionResultSection.setOttestQuestionResultSectionId(cursor.getInt(0));
            otTestQuestionResultSection.setOttestresult(cursor.isNull(1) ? null : new Ottestresult(cursor.getInt(1)));
            otTestQuestionResultSection.setOtquestion(cursor.isNull(2) ? null : new Otquestion(cursor.getInt(2)));
            otTestQuestionResultSection.setOtAnsByUser(cursor.getString(3));
            otTestQuestionResultSection.setOtCorrect((byte) cursor.getInt(4));
            otTestQuestionResultSection.setOptSequesnce(cursor.getString(5));
            otTestQuestionResultSection.setQueStartTime(cursor.getString(6));
            otTestQuestionResultSection.setQueEndTime(cursor.getString(7));
            otTestQuestionResultSection.setOtTestSectionSeqId(cursor.getInt(8));
            otTestQuestionResultSection.setPerQuestMarks(cursor.getFloat(9));
            otTestQuestionResultSection.setNegativeMarks(cursor.getFloat(10));
            otTestQuestionResultSection.setPartialMarkingStatus(cursor.getInt(11) == 1);
            otTestQuestionResultSection.setPartialMarksPerOption(cursor.getFloat(12));
            otTestQuestionResultSection.setMarks(cursor.getFloat(13));
            otTestQuestionResultSection.setAnswerStatus(cursor.getString(14));
            list.add(otTestQuestionResultSection);
        }
        cursor.close();
        return list;
    }

    /**
     * Builds the query in two parts so that the WHERE clause and its single argument are added
     * together, or left out together.
     */
    public Integer findCountByStatus(String status) {
        StringBuilder tail = new StringBuilder(" FROM ottestquestionresultsection ");
        List<String> args = new ArrayList<String>();
        // When StringUtility.isNotEmpty rejects the status, no filter is added and every row in
        // the table is counted.
        if (StringUtility.isNotEmpty(status)) {
            tail.append(" WHERE answerStatus=?");
            args.add(status);
        }
        // With status "X" this runs "SELECT COUNT(*)  FROM ottestquestionresultsection  WHERE
        // answerStatus=?" with the arguments ["X"]; without a filter the argument array is empty,
        // which matches the zero placeholders.
        Cursor cursor = getDB().rawQuery("SELECT COUNT(*) " + tail, args.toArray(new String[0]));
        // COUNT(*) always yields one row, so the 0 fallback is only a guard.
        int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }


    /**
     * Returns the rows of one section sequence ordered by their primary key, ascending; a sequence
     * with no rows gives an empty list.
     */
    public List<OtTestQuestionResultSection> findBySubSection(Integer subSecSeqId) {
        // The id is concatenated as text; a null id yields "=null", which matches nothing.
        String tail = " FROM ottestquestionresultsection WHERE otTestSectionSeqId=" + subSecSeqId + " ORDER BY ottestQuestionResultSectionId ASC";
        Cursor cursor = getDB().rawQuery("SELECT ottestQuestionResultSectionId, ottestResultId, otQuestionId, otAnsByUser, otCorrect, optSequesnce, queStartTime, queEndTime, otTestSectionSeqId, perQuestMarks, negativeMarks, partialMarkingStatus, partialMarksPerOption, marks, answerStatus " + tail, null);

        List<OtTestQuestionResultSection> list = new ArrayList<OtTestQuestionResultSection>();

        while (cursor.moveToNext()) {
            OtTestQuestionResultSection otTestQuestionResultSection = new OtTestQuestionResultSection();
            otTestQuestionResultSection.setOttestQuestionResultSectionId(cursor.getInt(0));
            otTestQuestionResultSection.setOttestresult(cursor.isNull(1) ? null : new Ottestresult(cursor.getInt(1)));
            otTestQuestionResultSection.setOtquestion(cursor.isNull(2) ? null : new Otquestion(cursor.getInt(2)));
            otTestQuestionResultSection.setOtAnsByUser(cursor.getString(3));
            otTestQuestionResultSection.setOtCorrect((byte) cursor.getInt(4));
            otTestQuestionResultSection.setOptSequesnce(cursor.getString(5));
            otTestQuestionResultSection.setQueStartTime(cursor.getString(6));
            otTestQuestionResultSection.setQueEndTime(cursor.getString(7));
            otTestQuestionResultSection.setOtTestSectionSeqId(cursor.getInt(8));
            otTestQuestionResultSection.setPerQuestMarks(cursor.getFloat(9));
            otTestQuestionResultSection.setNegativeMarks(cursor.getFloat(10));
            otTestQuestionResultSection.setPartialMarkingStatus(cursor.getInt(11) == 1);
            otTestQuestionResultSection.setPartialMarksPerOption(cursor.getFloat(12));
            otTestQuestionResultSection.setMarks(cursor.getFloat(13));
            otTestQuestionResultSection.setAnswerStatus(cursor.getString(14));
            list.add(otTestQuestionResultSection);
        }
        cursor.close();
        return list;

    }

    /**
     * Removes every row in one statement, without any filter.
     */
    public void deleteAll() {

        getDB().execSQL("DELETE FROM ottestquestionresultsection");
    }

}
