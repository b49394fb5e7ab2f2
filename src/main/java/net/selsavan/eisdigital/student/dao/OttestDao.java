/*
 * Stores tests in the local ottest table and reads them back: save inserts one row of eleven
 * values bound by position, findAll turns each row into a new Ottest by column index, and
 * deleteAll empties the table.
 */
package net.selsavan.eisdigital.student.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsavan.onlinetest.hib.Ottest;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.db.BaseService;
import net.selsavan.eisdigital.util.DateUtility;

public class OttestDao extends BaseService
{
	public OttestDao(Context context)
	{
		super(context);
	}

	public void save(Ottest obj)
	{
		// The order here must match the eleven columns named in the INSERT statement.
		List<Object> params = new ArrayList<Object>();
		params.add(obj.getOtTestId());
		params.add(obj.getName());
		params.add(obj.getDescription());
		params.add(obj.getTotalQuestion());
		params.add(obj.getTestMode());
		params.add(obj.getTotalMarks());
		params.add(obj.getTotalDuration());
		params.add(obj.getInstituteId());
		// The test date is saved as milliseconds and restored with longMilliSecondToDate in
		// findAll.
		params.add(DateUtility.dateToMillisec(obj.getDateOfTest()));
		params.add(obj.getTestType());
		params.add(obj.getLanguageIds());

		getDB().execSQL(
				"INSERT INTO ottest("
						+" ottestId ,name ,description ,totalQuestion ,testMode ,totalMarks ,totalDuration ,instituteId ,dateOftest ,testType ,languageIds"
						+") VALUES(?,?,?,?,?,?,?,?,?,?,?) " ,params.toArray());
	}

	public List<Ottest> findAll()
	{
		SQLiteDatabase db = getDB();
		Cursor cur = db.rawQuery("SELECT  ottestId ,name ,description ,totalQuestion ,testMode ,totalMarks ,totalDuration ,instituteId ,dateOftest ,testType ,languageIds FROM ottest ", null);

		List<Ottest> list = new ArrayList<Ottest>();
		// Each index matches the column's place in the SELECT list; an empty table yields an empty
		// list.
		while (cur.moveToNext())
		{
			Ottest ob = new Ottest();
			ob.setOtTestId(cur.getInt(0));
			ob.setName((cur.getString(1)));
			ob.setDescription((cur.getString(2)));
			ob.setTotalQuestion(cur.getInt(3));
			ob.setTestMode((cur.getString(4)));
			ob.setTotalMarks((cur.getFloat(5)));
			ob.setTotalDuration((cur.getFloat(6)));
			ob.setInstituteId((cur.getInt(7)));
			ob.setDateOfTest(DateUtility.longMilliSecondToDate(cur.getLong(8)));
			ob.setTestType((cur.getString(9)));
			ob.setLanguageIds((cur.getString(10)));

			list.add(ob);
		}
		cur.close();
		return list;
	}

	public void deleteAll()
	{
		// Clears every stored test with no condition.
		getDB().execSQL("DELETE FROM ottest");
	}
}
