/*
 * Copies test configuration objects into and out of the local ottestconfig table, using the
 * database handle inherited from BaseService. save writes one row per object by binding forty
 * values by position. findAll rebuilds an object for every row by reading the same forty columns
 * by index, and deleteAll empties the table. The INSERT column list, the params order and the
 * SELECT indexes must stay aligned, and the linked test is stored only as its id.
 */
package net.selsavan.eisdigital.student.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsavan.onlinetest.hib.Ottest;
import com.selsavan.onlinetest.hib.Ottestconfig;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.db.BaseService;
import net.selsavan.eisdigital.util.DateUtility;

public class OttestConfigDao extends BaseService
{
	public OttestConfigDao(Context context)
	{
		super(context);
	}

	public void save(Ottestconfig obj)
	{
		// Values are added in exactly the order of the INSERT column list below; adding or moving
		// one here without the same change there shifts every later column.
		List<Object> params = new ArrayList<Object>();
		params.add(obj.getOttestConfigId());
		// Only the linked test's id is stored, and getOttest() must not be null or this line
		// throws a NullPointerException.
		params.add(obj.getOttest().getOtTestId());
		params.add(obj.getAvailability());
		// Dates are stored as millisecond numbers and turned back into dates by
		// longMilliSecondToDate in findAll.
		params.add(DateUtility.dateToMillisec(obj.getAvailabilityStart()));
		params.add(DateUtility.dateToMillisec(obj.getAvailabilityEnd()));
		params.add(obj.getAttempt());
		params.add(obj.getTestInstruction());
		params.add(obj.getDisplayQuePerPage());
		params.add(obj.getAnsMandatory());
		params.add(obj.getAnsInstantReview());
		params.add(obj.getOverallTestSetting());
		params.add(obj.getOverallTestTime());
		params.add(obj.getOverallTestQueCorrect());
		params.add(obj.getOverallTestQueNegative());
		params.add(obj.getPerQuestionSetting());
		params.add(obj.getPerQuestionMin());
		params.add(obj.getPerQuestionCorrect());
		params.add(obj.getPerQuestionNegative());
		params.add(obj.getRandomize());
		params.add(obj.getAnsChange());
		params.add(obj.getAnsRandom());
		params.add(obj.getCategoryWiseDisplay());
		params.add(obj.getResultScorePoints());
		params.add(obj.getResultScrorePercentage());
		params.add(obj.getFeedback());
		params.add(obj.getQuestiongraded());
		params.add(obj.getResultQuestionCorrect());
		params.add(obj.getResultQuestionIncorrect());
		params.add(obj.getResultCategoryWise());
		params.add(obj.getPassFeedback());
		params.add(obj.getEmail());
		params.add(obj.getEmailScorePoint());
		params.add(obj.getEmailScorePercentage());
		params.add(obj.getEmailFeedback());
		params.add(obj.getEmailResultCategory());
		params.add(obj.getQuestionLimit());
		params.add(obj.getResume());
		// These three flags are Boolean objects; a null value is saved as false instead of NULL,
		// so findAll reads it back as false.
		params.add(obj.getQuestionPaperPreview() != null && obj.getQuestionPaperPreview());
		params.add(obj.getNotBackOnPrevSection() != null && obj.getNotBackOnPrevSection());
		params.add(obj.getSectionWiseTiming() != null && obj.getSectionWiseTiming());

		// There are forty columns and forty placeholders; execSQL binds params.toArray() to the ?
		// marks by position and throws an SQLException if the insert fails.
		getDB().execSQL("INSERT INTO ottestconfig(ottestConfigId,ottestId," +
				"availability,availabilityStart,availabilityEnd,attempt," +
				"testInstruction,displayQuePerPage,ansMandatory,ansInstantReview," +
				"overallTestSetting,overallTestTime,overallTestQueCorrect,overallTestQueNegative," +
				"perQuestionSetting,perQuestionMin,perQuestionCorrect,perQuestionNegative," +
				"randomize,ansChange,ansRandom,categoryWiseDisplay," +
				"resultScorePoints,resultScrorePercentage,feedback,questiongraded," +
				"resultQuestionCorrect,resultQuestionIncorrect,resultCategoryWise,passFeedback," +
				"email,emailScorePoint,emailScorePercentage,emailFeedback," +
				"emailResultCategory,questionLimit,resume," +
				"questionPaperPreview, notBackOnPrevSection, sectionWiseTiming) " +
				"VALUES(?,?,?,?,?,?,?,?,?,?," +
				"?,?,?,?,?,?,?,?,?,?," +
				"?,?,?,?,?,?,?,?,?,?," +
				"?,?,?,?,?,?,?,?,?,?) ",params.toArray());
	}

	public List<Ottestconfig> findAll()
	{
		// Calls the inherited open() before taking the database; the other find methods in these
		// DAOs go straight to getDB().
		open();
		SQLiteDatabase db = getDB();
		Cursor cur = db.rawQuery("SELECT ottestConfigId,ottestId," +
				"availability,availabilityStart,availabilityEnd,attempt," +
				"testInstruction,displayQuePerPage,ansMandatory,ansInstantReview," +
				"overallTestSetting,overallTestTime,overallTestQueCorrect,overallTestQueNegative," +
				"perQuestionSetting,perQuestionMin,perQuestionCorrect,perQuestionNegative," +
				"randomize,ansChange,ansRandom,categoryWiseDisplay," +
				"resultScorePoints,resultScrorePercentage,feedback,questiongraded," +
				"resultQuestionCorrect,resultQuestionIncorrect,resultCategoryWise,passFeedback," +
				"email,emailScorePoint,emailScorePercentage,emailFeedback," +
				"emailResultCategory,questionLimit,resume," +
				"questionPaperPreview, notBackOnPrevSection, sectionWiseTiming " +
				" FROM ottestconfig ",null);

		List<Ottestconfig> list = new ArrayList<Ottestconfig>();
		// The finally block closes the cursor even if a getter or setter throws partway through
		// the rows.
		try
		{
		while (cur.moveToNext())
		{
			// Every index used below is the column's position in the SELECT list, counting from 0
			// at ottestConfigId.
			Ottestconfig ob = new Ottestconfig();
            ob.setOttestConfigId(cur.getInt(0));
			// Rebuilds the linked test from its id alone, or leaves it null when the column is
			// NULL; no other fields of that Ottest are loaded.
			ob.setOttest(cur.isNull(1) ? null :new Ottest(cur.getInt(1)));
			ob.setAvailability((cur.getString(2)));
			ob.setAvailabilityStart(DateUtility.longMilliSecondToDate(cur.getLong(3)));
			ob.setAvailabilityEnd(DateUtility.longMilliSecondToDate(cur.getLong(4)));
			ob.setAttempt((cur.getInt(5)));
			ob.setTestInstruction((cur.getString(6)));
			ob.setDisplayQuePerPage((cur.getInt(7)));
			// Flag and setting columns are read as int and cast to byte, which keeps only the low
			// eight bits, so a stored 300 would come back as 44.
			ob.setAnsMandatory((byte)(cur.getInt(8)));
			ob.setAnsInstantReview((byte)(cur.getInt(9)));
			ob.setOverallTestSetting((byte)(cur.getInt(10)));
			ob.setOverallTestTime((cur.getFloat(11)));
			ob.setOverallTestQueCorrect((cur.getFloat(12)));
			ob.setOverallTestQueNegative((cur.getFloat(13)));
			ob.setPerQuestionSetting((byte)(cur.getInt(14)));
			ob.setPerQuestionMin((cur.getFloat(15)));
			ob.setPerQuestionCorrect((cur.getFloat(16)));
			ob.setPerQuestionNegative((cur.getFloat(17)));
			ob.setRandomize((cur.getString(18)));
			ob.setAnsChange((byte)(cur.getInt(19)));
			ob.setAnsRandom((byte)(cur.getInt(20)));
			ob.setCategoryWiseDisplay((byte)(cur.getInt(21)));
			ob.setResultScorePoints((byte)(cur.getInt(22)));
			ob.setResultScrorePercentage((byte)(cur.getInt(23)));
			ob.setFeedback((byte)(cur.getInt(24)));
			ob.setQuestiongraded((byte)(cur.getInt(25)));
			ob.setResultQuestionCorrect((byte)(cur.getInt(26)));
			ob.setResultQuestionIncorrect((byte)(cur.getInt(27)));
			ob.setResultCategoryWise((byte)(cur.getInt(28)));
			ob.setPassFeedback((cur.getString(29)));
			ob.setEmail((byte)(cur.getInt(30)));
			ob.setEmailScorePoint((byte)(cur.getInt(31)));
			ob.setEmailScorePercentage((byte)(cur.getInt(32)));
			ob.setEmailFeedback((byte)(cur.getInt(33)));
			ob.setEmailResultCategory((byte)(cur.getInt(34)));
            ob.setQuestionLimit(cur.getInt(35));
            ob.setResume((byte)(cur.getInt(36)));
            // Any positive stored value maps to true and 0 maps to false, matching how save binds
            // these three Boolean flags.
            ob.setQuestionPaperPreview(cur.getInt(37) > 0);
            ob.setNotBackOnPrevSection(cur.getInt(38) > 0);
			ob.setSectionWiseTiming(cur.getInt(39) > 0);

			list.add(ob);
		}
		}
		finally
		{
			cur.close();
		}
		// An empty table gives an empty list, never null.
		return list;
	}

	public void deleteAll()
	{
		// Removes every row with no condition, after which findAll returns an empty list.
		getDB().execSQL("DELETE FROM ottestconfig");
	}
}
