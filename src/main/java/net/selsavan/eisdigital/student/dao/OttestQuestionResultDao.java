/*
 * Keeps per-question answer results in the local ottestquestionresult table. save inserts one row
 * from nine values bound by position. findById and findAll read the same nine columns in the same
 * order into new objects, and deleteAll empties the table. The linked result and question are
 * stored and rebuilt by id only.
 */
package net.selsavan.eisdigital.student.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsavan.onlinetest.hib.Otquestion;
import com.selsavan.onlinetest.hib.Ottestquestionresult;
import com.selsavan.onlinetest.hib.Ottestresult;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.db.BaseService;

public class OttestQuestionResultDao extends BaseService
{
	private final String LOG_TAG = "EISDig_otqrDao";
	public OttestQuestionResultDao(Context context)
	{
		super(context);
	}

	public void save(Ottestquestionresult obj)
	{
		// Values follow the column order of the INSERT below; getOttestresult() and
		// getOtquestion() must be non-null.
		List<Object> params = new ArrayList<Object>();
		params.add(obj.getOttestQuestionResultId());
		params.add(obj.getOttestresult().getOttestResultId());
		params.add(obj.getOtquestion().getOtQuestionId());
		params.add(obj.getOtAnsByUser());
		params.add(obj.getOtCorrect());
		params.add(obj.getOptSequesnce());
		// Start and end times are stored as the strings given, with no date conversion.
		params.add(obj.getQueStartTime());
		params.add(obj.getQueEndTime());
		params.add(obj.getAnswerStatus());

		getDB().execSQL(
				"INSERT INTO ottestquestionresult("
						+"ottestQuestionResultId, ottestResultId, otQuestionId, "
						+"otAnsByUser, otCorrect, optSequesnce, "
						+"queStartTime, queEndTime, answerStatus) "
						+"VALUES(?,?,?,?,?,?,?,?,?) " ,params.toArray());
	}

	public Ottestquestionresult findById(Integer id)
	{
		// The id is joined into the SQL text rather than bound; a null id gives
		// ottestQuestionResultId=null, which matches no row, so the method returns null.
		String condition = " FROM ottestquestionresult WHERE ottestQuestionResultId="+id;

		SQLiteDatabase db = getDB();
		Cursor cur = db.rawQuery("SELECT ottestQuestionResultId, ottestResultId, otQuestionId, otAnsByUser, "
				+ "otCorrect, optSequesnce, queStartTime, queEndTime, answerStatus "
				+condition, null);

		Ottestquestionresult ob = new Ottestquestionresult();
		// Only the first matching row is read, and the cursor is closed on both branches before
		// returning.
		if (cur.moveToNext())
		{
			ob.setOttestQuestionResultId(cur.getInt(0));
			// A NULL foreign key gives a null reference; otherwise the linked object is built from
			// the id alone.
			ob.setOttestresult(cur.isNull(1) ? null : new Ottestresult(cur.getInt(1)));
			ob.setOtquestion(cur.isNull(2) ? null : new Otquestion(cur.getInt(2)));
			ob.setOtAnsByUser(cur.getString(3));
			ob.setOtCorrect((byte) cur.getInt(4));
			ob.setOptSequesnce(cur.getString(5));
			ob.setQueStartTime(cur.getString(6));
			ob.setQueEndTime(cur.getString(7));
			ob.setAnswerStatus(cur.getString(8));
			cur.close();
			return ob;
		}
		else
		{
			cur.close();
			return null;
		}
	}

	public List<Ottestquestionresult> findAll()
	{
		SQLiteDatabase db = getDB();
		Cursor cur = db.rawQuery("SELECT ottestQuestionResultId, ottestResultId, otQuestionId, otAnsByUser, "
				+ "otCorrect, optSequesnce, queStartTime, queEndTime, answerStatus "
				+ " FROM ottestquestionresult", null);

		List<Ottestquestionresult> list = new ArrayList<Ottestquestionresult>();
		// Each row becomes a new object built the same way as in findById; an empty table yields
		// an empty list.
		while (cur.moveToNext())
		{
			Ottestquestionresult ob = new Ottestquestionresult();
			ob.setOttestQuestionResultId(cur.getInt(0));
			ob.setOttestresult(cur.isNull(1) ? null :new Ottestresult(cur.getInt(1)));
			ob.setOtquestion(cur.isNull(2) ? null :new Otquestion(cur.getInt(2)));
			ob.setOtAnsByUser((cur.getString(3)));
			ob.setOtCorrect((byte)(cur.getInt(4)));
			ob.setOptSequesnce((cur.getString(5)));
			ob.setQueStartTime((cur.getString(6)));
			ob.setQueEndTime((cur.getString(7)));
			ob.setAnswerStatus((cur.getString(8)));

			list.add(ob);
		}
		cur.close();
		return list;
	}

	public void deleteAll()
	{
		getDB().execSQL("DELETE FROM ottestquestionresult");
	}
}
