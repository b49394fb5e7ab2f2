/*
 * Persists section sequences in ottestsectionseq; each is a named and numbered step inside a
 * section, with its marks per question. findAll orders the rows by section and then by seqNo, so
 * each section's sequences come out together in numbered order. findById returns the first match
 * or null, and deleteAll clears the table.
 */
package net.selsavan.eisdigital.student.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsavan.onlinetest.hib.OtTestSectionSeq;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.db.BaseService;

public class OttestSectionSeqDao extends BaseService {

    public OttestSectionSeqDao(Context ctx) {
        super(ctx);
    }

    /**
     * The five values are bound in the same order as the column list.
     */
    public void save(OtTestSectionSeq obj) {
        List<Object> queryData = new ArrayList<Object>();
        queryData.add(obj.getOtTestSectionSeqId());
        queryData.add(obj.getName());
        queryData.add(obj.getOtTestSectionId());
        queryData.add(obj.getSeqNo());
        queryData.add(obj.getPerQuestionMarks());
        String sql = "INSERT INTO ottestsectionseq( otTestSectionSeqId  ,name ,otTestSectionId  ,seqNo ,perQuestionMarks) VALUES(?,?,?,?,?) ";
        getDB().execSQL(sql, queryData.toArray());
    }

    public OtTestSectionSeq findById(Integer id) {
        // The id is concatenated into the SQL text; a null id yields "=null", which matches no
        // row, so the method returns null.
        String tail = " FROM ottestsectionseq WHERE otTestSectionSeqId=" + id;
        SQLiteDatabase db = getDB();
        String fetchSql = "SELECT  otTestSectionSeqId ,name ,otTestSectionId ,seqNo ,perQuestionMarks" + tail;
        Cursor cursor = db.rawQuery(fetchSql, null);

        if (cursor.moveToNext()) {
            OtTestSectionSeq otTestSectionSeq = new OtTestSectionSeq();
            otTestSectionSeq.setOtTestSectionSeqId(cursor.getInt(0));
            otTestSectionSeq.setName(cursor.getString(1));
            otTestSectionSeq.setOtTestSectionId(cursor.getInt(2));
            otTestSectionSeq.setSeqNo(cursor.getInt(3));
            // Marks per question are read as a float, and a NULL value reads as 0.
            otTestSectionSeq.setPerQuestionMarks(cursor.getFloat(4));
            cursor.close();
            return otTestSectionSeq;
        }
        cursor.close();
        return null;
    }

    public List<OtTestSectionSeq> findAll() {
        // For the rows (section 2, seq 1), (1, 2) and (1, 1), the result is (1, 1), (1, 2), (2,
        // 1).
        String fetchSql = "SELECT  otTestSectionSeqId ,name ,otTestSectionId ,seqNo ,perQuestionMarks FROM ottestsectionseq ORDER BY otTestSectionId, seqNo ";
        Cursor cursor = getDB().rawQuery(fetchSql, null);

        List<OtTestSectionSeq> list = new ArrayList<OtTestSectionSeq>();

        // An empty table gives an empty list rather than null.
        while (cursor.moveToNext()) {
            OtTestSectionSeq otTestSectionSeq = new OtTestSectionSeq();
            otTestSectionSeq.setOtTestSectionSeqId(cursor.getInt(0));
            otTestSectionSeq.setName(cursor.getString(1));
            otTestSectionSeq.setOtTestSectionId(cursor.getInt(2));
            otTestSectionSeq.setSeqNo(cursor.getInt(3));
            otTestSectionSeq.setPerQuestionMarks(cursor.getFloat(4));
            list.add(otTestSectionSeq);
        }

        cursor.close();
        return list;
    }

    public void deleteAll() {
        // Removes all sequences; other tables that refer to them by id are not touched here.
        getDB().execSQL("DELETE FROM ottestsectionseq");
    }

}
