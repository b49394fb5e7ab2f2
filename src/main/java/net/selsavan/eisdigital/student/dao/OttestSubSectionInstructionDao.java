/*
 * Stores instruction text for section sequences in ottestsubsectioninstruction, each row tagged
 * with a language id. save binds four values in column order. findBySecSeqId returns only the
 * first row for a sequence, and deleteAll clears the table.
 */
package net.selsavan.eisdigital.student.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsavan.onlinetest.hib.OtTestSubSectionInstruction;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.db.BaseService;

public class OttestSubSectionInstructionDao extends BaseService {

    public OttestSubSectionInstructionDao(Context ctx) {
        super(ctx);
    }

    public void save(OtTestSubSectionInstruction obj) {
        List<Object> queryData = new ArrayList<Object>();
        queryData.add(obj.getOtTestSubSectionInstructionId());
        queryData.add(obj.getInstruction());
        queryData.add(obj.getOtLanguageId());
        queryData.add(obj.getOtTestSectionSeqId());
        // The SQL string is split across two lines with +, and the four placeholders follow the
        // four values above.
        String sql = "INSERT INTO ottestsubsectioninstruction(otTestSubSectionInstructionId," +
                "instruction,otLanguageId, otTestSectionSeqId) VALUES(?,?,?,?) ";
        getDB().execSQL(sql, queryData.toArray());
    }

    /**
     * Filters only by sequence id, with no language filter and no ORDER BY, so when one sequence
     * has rows in several languages, the query does not fix which one comes back.
     */
    public OtTestSubSectionInstruction findBySecSeqId(Integer subSeqId) {
        String tail = " FROM ottestsubsectioninstruction WHERE otTestSectionSeqId=" + subSeqId;
        SQLiteDatabase db = getDB();
        String fetchSql = "SELECT  otTestSubSectionInstructionId ,instruction ,otLanguageId ,otTestSectionSeqId" + tail;
        Cursor cursor = db.rawQuery(fetchSql, null);

        // Only the first row is mapped; if nothing matches, the method returns null after closing
        // the cursor.
        if (cursor.moveToNext()) {
            OtTestSubSectionInstruction otTestSubSectionInstruction = new OtTestSubSectionInstruction();
            otTestSubSectionInstruction.setOtTestSubSectionInstructionId(cursor.getInt(0));
            otTestSubSectionInstruction.setInstruction(cursor.getString(1));
            // A NULL language id reads as 0.
            otTestSubSectionInstruction.setOtLanguageId(cursor.getInt(2));
            otTestSubSectionInstruction.setOtTestSectionSeqId(cursor.getInt(3));
            cursor.close();
            return otTestSubSectionInstruction;
        }
        cursor.close();
        return null;
    }

    public void deleteAll() {
        // Removes every instruction row in one statement.
        getDB().execSQL("DELETE FROM ottestsubsectioninstruction");
    }

}
