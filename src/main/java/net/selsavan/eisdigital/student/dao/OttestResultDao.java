/*
 * Stores and reads ottestresult rows, each a score summary for one test assignment with correct,
 * wrong and unattempted counts, points, timing, rank and status. save binds sixteen values and
 * turns the start and end dates into millisecond numbers through DateUtility. findAll reverses
 * that with longMilliSecondToDate and rebuilds each object by column position, so the INSERT and
 * SELECT column lists must keep the same order. deleteAll clears the table.
 */
package net.selsavan.eisdigital.student.dao;

import android.content.Context;
import android.database.Cursor;

import com.selsavan.onlinetest.hib.Ottestassign;
import com.selsavan.onlinetest.hib.Ottestresult;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.db.BaseService;
import net.selsavan.eisdigital.util.DateUtility;

public class OttestResultDao extends BaseService {

    public OttestResultDao(Context ctx) {
        super(ctx);
    }

    /**
     * getOttestassign() must be non-null, because its id is read for the ottestAssignId column.
     */
    public void save(Ottestresult obj) {
        List<Object> queryData = new ArrayList<Object>();
        queryData.add(obj.getOttestResultId());
        queryData.add(obj.getOttestassign().getOtTestAssignId());
        queryData.add(obj.getTotalCorrect());
        queryData.add(obj.getTotalWrong());
        queryData.add(obj.getPoint());
        queryData.add(obj.getOutofPoint());
        // Dates are stored as numbers from DateUtility.dateToMillisec, and findAll converts them
        // back the same way.
        queryData.add(DateUtility.dateToMillisec(obj.getStartTest()));
        queryData.add(DateUtility.dateToMillisec(obj.getEndTest()));
        queryData.add(obj.getNotAttempt());
        queryData.add(obj.getTotalQuestion());
        queryData.add(obj.getDuration());
        queryData.add(obj.getResult());
        queryData.add(obj.getRank());
        queryData.add(obj.getComment());
        queryData.add(obj.getAttendance());
        queryData.add(obj.getStatus());
        // Sixteen placeholders, one for each value added above, in the same order.
        String sql = "INSERT INTO ottestresult(ottestResultId,ottestAssignId, totalCorrect,totalWrong,point,outofPoint,startTest,endTest,notAttempt,totalQuestion,duration,result,rank,comment,attendance,status) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
        getDB().execSQL(sql, queryData.toArray());
    }

    public List<Ottestresult> findAll() {
        // There is no ORDER BY, so the list order is not defined by the query.
        String fetchSql = "SELECT ottestResultId,ottestAssignId, totalCorrect,totalWrong,point,outofPoint,startTest,endTest,notAttempt,totalQuestion,duration,result,rank,comment,attendance,status  FROM ottestresult ";
        Cursor cursor = getDB().rawQuery(fetchSql, null);

        List<Ottestresult> list = new ArrayList<Ottestresult>();
        while (cursor.moveToNext()) {
            Ottestresult ottestresult = new Ottestresult();
            ottestresult.setOttestResultId(cursor.getInt(0));
            // A NULL assignment id gives a null reference rather than a stub with id 0.
            ottestresult.setOttestassign(cursor.isNull(1)?null:new Ottestassign(cursor.getInt(1)));
            ottestresult.setTotalCorrect(cursor.getInt(2));
            ottestresult.setTotalWrong(cursor.getInt(3));
            ottestresult.setPoint(cursor.getFloat(4));
            ottestresult.setOutofPoint(cursor.getFloat(5));
            // A NULL startTest or endTest is read by getLong as 0 before it is passed to
            // DateUtility.
            ottestresult.setStartTest(DateUtility.longMilliSecondToDate(cursor.getLong(6)));
            ottestresult.setEndTest(DateUtility.longMilliSecondToDate(cursor.getLong(7)));
            ottestresult.setNotAttempt(cursor.getInt(8));
            ottestresult.setTotalQuestion(cursor.getInt(9));
            ottestresult.setDuration(cursor.getFloat(10));
            ottestresult.setResult(cursor.getString(11));
            // A NULL rank reads as 0.
            ottestresult.setRank(cursor.getInt(12));
            ottestresult.setComment(cursor.getString(13));
            ottestresult.setAttendance(cursor.getString(14));
            ottestresult.setStatus(cursor.getString(15));
            list.add(ottestresult);
        }
        cursor.close();

        return list;
    }

    public void deleteAll() {

        // Clears every stored result in a single statement.
        getDB().execSQL("DELETE FROM ottestresult");
    }

}
