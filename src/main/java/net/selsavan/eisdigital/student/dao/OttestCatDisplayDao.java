package net.selsavan.eisdigital.student.dao;

import android.content.Context;

import com.selsavan.onlinetest.hib.Ottestcatdisplay;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.db.BaseService;

/**
 * Data access for ottestcatdisplay, the marks per question of each subject of a test shown
 * subject wise. The table's column for the subject id is spelled otSujectId.
 */
public class OttestCatDisplayDao extends BaseService
{
	public OttestCatDisplayDao(Context context)
	{
		super(context);
	}

	/**
	 * Only the subject's id is stored. otSujectId and ottestConfigId are NOT NULL columns, so a
	 * row without a subject, or without a config id, fails the insert.
	 */
	public void save(Ottestcatdisplay obj)
	{
		List<Object> params = new ArrayList<Object>();
		params.add(obj.getOtsubject() != null ? obj.getOtsubject().getOtSubjectId() : null);
		params.add(obj.getCorrectAnsPerQuestion());
		params.add(obj.getNegativeAnsPerQuestion());
		params.add(obj.getOttestConfigId());
		params.add(obj.getTimePerQuestion());

		getDB().execSQL(
				"INSERT INTO ottestcatdisplay(otSujectId ,correctAnsPerQuestion ,negativeAnsPerQuestion ,ottestConfigId ,timePerQuestion) "
						+ "VALUES(?,?,?,?,?) ", params.toArray());
	}

	public void deleteAll()
	{
		getDB().execSQL("DELETE FROM ottestcatdisplay");
	}
}
