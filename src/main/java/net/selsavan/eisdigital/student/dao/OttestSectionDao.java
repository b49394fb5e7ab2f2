/*
 * Persists test sections, each with an id, a name, marks and the id of the test that owns it, in
 * the ottestsection table. It offers insert, lookup by id, a full read and a clear, and the reads
 * map columns by position in the same order as the INSERT.
 */
package net.selsavan.eisdigital.student.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsavan.onlinetest.hib.OtTestSection;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.db.BaseService;

public class OttestSectionDao extends BaseService {

    public OttestSectionDao(Context ctx) {
        super(ctx);
    }

    /**
     * The four values are bound in the order of the column list.
     */
    public void save(OtTestSection obj) {
        List<Object> queryData = new ArrayList<Object>();
        queryData.add(obj.getOtTestSectionId());
        queryData.add(obj.getName());
        queryData.add(obj.getMarks());
        queryData.add(obj.getOtTestId());
        String sql = "INSERT INTO ottestsection( otTestSectionId ,name ,marks ,otTestId) VALUES(?,?,?,?) ";
        getDB().execSQL(sql, queryData.toArray());
    }

    /**
     * Returns the first row with the given id, or null when none matches; the id is concatenated
     * into the SQL text.
     */
    public OtTestSection findById(Integer id) {
        String tail = " FROM ottestsection WHERE otTestSectionId=" + id;
        SQLiteDatabase db = getDB();
        String fetchSql = "SELECT  otTestSectionId ,name ,marks ,otTestId" + tail;
        Cursor cursor = db.rawQuery(fetchSql, null);

        if (cursor.moveToNext()) {
            OtTestSection otTestSection = new OtTestSection();
            otTestSection.setOtTestSectionId(cursor.getInt(0));
            otTestSection.setName(cursor.getString(1));
            // Marks are read as a double here, while the section sequence and question tables use
            // floats.
            otTestSection.setMarks(cursor.getDouble(2));
            // A NULL test id reads as 0.
            otTestSection.setOtTestId(cursor.getInt(3));
            cursor.close();
            return otTestSection;
        }
        cursor.close();
        return null;
    }

    public List<OtTestSection> findAll() {
        // There is no ORDER BY, so sections come back in whatever order SQLite returns them.
        String fetchSql = "SELECT  otTestSectionId ,name ,marks ,otTestId FROM ottestsection";
        Cursor cursor = getDB().rawQuery(fetchSql, null);

        List<OtTestSection> list = new ArrayList<OtTestSection>();

        while (cursor.moveToNext()) {
            OtTestSection otTestSection = new OtTestSection();
            otTestSection.setOtTestSectionId(cursor.getInt(0));
            otTestSection.setName(cursor.getString(1));
            otTestSection.setMarks(cursor.getDouble(2));
            otTestSection.setOtTestId(cursor.getInt(3));
            list.add(otTestSection);
        }

        cursor.close();
        return list;
    }

    public void deleteAll() {
        // Removes all sections in a single statement.
        getDB().execSQL("DELETE FROM ottestsection");
    }

}
