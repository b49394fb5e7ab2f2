package net.selsavan.eisdigital.student.dao;

import android.content.Context;

import com.selsavan.onlinetest.hib.Otquestion;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.db.BaseService;

/**
 * Data access for otquestion, one row per question of the test being taken, keyed by
 * otQuestionId.
 */
public class OtQuestionDao extends BaseService
{
	public OtQuestionDao(Context context)
	{
		super(context);
	}

	/**
	 * Only the topic's id is stored, and a null topic leaves otTopicId empty. Values are bound by
	 * position, so params must follow the column order of the INSERT.
	 */
	public void save(Otquestion obj)
	{
		List<Object> params = new ArrayList<Object>();
		params.add(obj.getOtQuestionId());
		params.add(obj.getOttopic() != null ? obj.getOttopic().getOtTopicId() : null);
		params.add(obj.getQuestion());
		params.add(obj.getOpA());
		params.add(obj.getOpB());
		params.add(obj.getOpC());
		params.add(obj.getOpD());
		params.add(obj.getOpE());
		params.add(obj.getOpF());
		params.add(obj.getOpG());
		params.add(obj.getOpH());
		params.add(obj.getOpI());
		params.add(obj.getOpJ());
		params.add(obj.getHinttext());
		params.add(obj.getSelectionType());
		params.add(obj.getOtAns());
		params.add(obj.getQuestionType());
		params.add(obj.getOtLanguageId());
		params.add(obj.getParentOtQuestionId());

		getDB().execSQL(
				"INSERT INTO otquestion(otQuestionId ,otTopicId ,question ,opA ,opB ,opC ,opD ,opE ,opF ,opG ,opH ,opI ,opJ ,"
						+ "hintText ,selectionType ,otAns ,questionType ,otLanguageId ,parentOtQuestionId"
						+ ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ", params.toArray());
	}

	public void deleteAll()
	{
		getDB().execSQL("DELETE FROM otquestion");
	}
}
