/*
 * Writes the links between tests and questions into the local ottestquestion table and can clear
 * it; nothing here reads the rows back.
 */
package net.selsavan.eisdigital.student.dao;

import android.content.Context;

import com.selsavan.onlinetest.hib.Ottestquestion;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.db.BaseService;

public class OttestQuestionDao extends BaseService
{
	public OttestQuestionDao(Context context)
	{
		super(context);
	}

	public void save(Ottestquestion obj)
	{
		List<Object> params = new ArrayList<Object>();
		params.add(obj.getOtTestQuestionId());
		// Both the test and the question are stored by id only, so getOttest() and getOtquestion()
		// must be non-null.
		params.add(obj.getOttest().getOtTestId());
		params.add(obj.getOtquestion().getOtQuestionId());
		params.add(obj.getOtTestSectionSeqId());
		params.add(obj.getSeqNo());

		getDB().execSQL(
				"INSERT INTO ottestquestion(ottestQuestionId," +
						"otTestId,otQuestionId, otTestSectionSeqId, seqNo) " +
						"VALUES(?,?,?,?,?) " ,params.toArray());
	}

	public void deleteAll()
	{
		getDB().execSQL("DELETE FROM ottestquestion");
	}
}
