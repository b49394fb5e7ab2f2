/*
 * Tracks per-section state for a test attempt in ottestresultsection: the remaining time and
 * whether a section sequence has been visited, looked up by ottestSectionSeqId. save inserts a
 * full row, while setSubSectionVisited upserts by counting rows through countBySeqId and then
 * either updating the flag or inserting a row that holds only the sequence id and the flag.
 * getSubSectionVisited and findSubSectionRemainTime read the first matching row and fall back to
 * false or null. findAll lists rows in the order of their linked sequence numbers.
 */
package net.selsavan.eisdigital.student.dao;

import android.content.Context;
import android.database.Cursor;

import com.selsavan.onlinetest.hib.OttestResultSection;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.db.BaseService;

public class OttestResultSectionDao extends BaseService {

    public OttestResultSectionDao(Context ctx) {
        super(ctx);
    }

    public void save(OttestResultSection obj) {
        List<Object> queryData = new ArrayList<Object>();
        queryData.add(obj.getOttestResultSectionId());
        queryData.add(obj.getOttestResultId());
        queryData.add(obj.getOttestSectionSeqId());
        queryData.add(obj.getRemainTime());
        // A null visited flag is stored as false, so isVisited is not left NULL by this path.
        queryData.add(obj.getVisited() != null ? obj.getVisited() : false);
        String sql = "INSERT INTO ottestresultsection( ottestResultSectionId  ,ottestResultId ,ottestSectionSeqId  ,remainTime ,isVisited) VALUES(?,?,?,?,?) ";
        getDB().execSQL(sql, queryData.toArray());
    }

    public List<OttestResultSection> findAll() {
        // ordered by the seqNo of the linked section sequence
        String fetchSql = "SELECT  ottestResultSectionId ,ottestResultId ,ottestSectionSeqId ,remainTime ,isVisited ,(SELECT seqNo FROM ottestsectionseq ots WHERE ots.ottestSectionSeqId=otrs.ottestSectionSeqId) AS seq FROM ottestresultsection otrs  ORDER BY seq";
        Cursor cursor = getDB().rawQuery(fetchSql, null);

        List<OttestResultSection> list = new ArrayList<OttestResultSection>();

        while (cursor.moveToNext()) {
            OttestResultSection ottestResultSection = new OttestResultSection();
            ottestResultSection.setOttestResultSectionId(cursor.getInt(0));
            // A NULL here, as in rows inserted by setSubSectionVisited with only a sequence id,
            // reads as 0.
            ottestResultSection.setOttestResultId(cursor.getInt(1));
            ottestResultSection.setOttestSectionSeqId(cursor.getInt(2));
            ottestResultSection.setRemainTime(cursor.getString(3));
            // Any positive stored value counts as visited, so 1 and 2 both give true, and 0 or
            // NULL gives false.
            ottestResultSection.setVisited(cursor.getInt(4) > 0);
            list.add(ottestResultSection);
        }
        cursor.close();
        return list;
    }

    /**
     * Helper for setSubSectionVisited that decides between an update and an insert; it returns 0
     * when nothing matches.
     */
    private Integer countBySeqId(Integer seqId) {
        String sql = "SELECT COUNT(*) FROM ottestresultsection WHERE ottestSectionSeqId=" + seqId;
        Cursor cursor = getDB().rawQuery(sql, null);
        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        }
        cursor.close();
        return 0;
    }

    /**
     * Returns the remaining time of the first matching row, or null when there is no row or the
     * column is NULL.
     */
    public String findSubSectionRemainTime(Integer seqId) {
        String sql = "SELECT remainTime FROM ottestresultsection WHERE ottestSectionSeqId=" + seqId;
        Cursor cursor = getDB().rawQuery(sql, null);
        if (cursor.moveToNext()) {
            String remainTime = cursor.getString(0);
            cursor.close();
            return remainTime;
        }
        cursor.close();
        return null;
    }

    /**
     * Uses two separate statements, a count and then a write. For seqId 7 with no row, it inserts
     * (7, 1); a second call finds a count of 1 and updates every row with that sequence id.
     */
    public void setSubSectionVisited(Integer seqId) {
        if (countBySeqId(seqId) > 0) {
            String sql = "UPDATE ottestresultsection SET isVisited=1 WHERE ottestSectionSeqId=" + seqId;
            getDB().execSQL(sql);
        } else {
            // Only the sequence id and the flag are written, so the other columns take whatever
            // the table gives them.
            String sql = "INSERT INTO ottestresultsection (ottestSectionSeqId, isVisited) VALUES (" + seqId + ", " + 1 + ")";
            getDB().execSQL(sql);
        }
    }

    /**
     * Returns false both when no row exists and when the stored flag is 0.
     */
    public boolean getSubSectionVisited(Integer seqId) {

        String sql = "SELECT isVisited FROM ottestresultsection WHERE ottestSectionSeqId=" + seqId;
        Cursor cursor = getDB().rawQuery(sql, null);
        if (cursor.moveToNext()) {
            boolean visited = cursor.getInt(0)>0;
            cursor.close();
            return visited;
        }
        cursor.close();
        return false;
    }

    public void deleteAll() {

        // Clears all section state, including rows created by setSubSectionVisited.
        getDB().execSQL("DELETE FROM ottestresultsection");
    }

}
