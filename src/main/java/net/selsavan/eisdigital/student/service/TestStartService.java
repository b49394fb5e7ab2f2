package net.selsavan.eisdigital.student.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.selsavan.cloud.base.hib.InstFormConfigDomain;
import com.selsavan.mobile.domain.FinishTestDto;
import com.selsavan.mobile.domain.TestQuestionDataRest;
import com.selsavan.mobile.domain.TestResultDtoRest;
import com.selsavan.onlinetest.dto.SectionTestQuestionDataRest;
import com.selsavan.onlinetest.hib.OtLanguage;
import com.selsavan.onlinetest.hib.OtTestQuestionResultSection;
import com.selsavan.onlinetest.hib.OtTestSection;
import com.selsavan.onlinetest.hib.OtTestSectionSeq;
import com.selsavan.onlinetest.hib.OtTestSubSectionInstruction;
import com.selsavan.onlinetest.hib.Otquestion;
import com.selsavan.onlinetest.hib.Ottest;
import com.selsavan.onlinetest.hib.OttestResultSection;
import com.selsavan.onlinetest.hib.Ottestconfig;
import com.selsavan.onlinetest.hib.Ottestquestionresult;
import com.selsavan.onlinetest.hib.Ottestresult;
import com.selsavan.onlinetest.hib.Ottopic;
import com.selsavan.studpane.dto.OTTestAssignDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.db.BaseService;
import net.selsavan.eisdigital.student.dao.OttestConfigDao;
import net.selsavan.eisdigital.student.dao.OttestDao;
import net.selsavan.eisdigital.student.dao.OttestQuestionResultSectionDao;
import net.selsavan.eisdigital.student.dao.OttestResultDao;
import net.selsavan.eisdigital.student.dao.OttestResultSectionDao;
import net.selsavan.eisdigital.student.dao.OttestSectionDao;
import net.selsavan.eisdigital.student.dao.OttestSectionSeqDao;
import net.selsavan.eisdigital.student.dao.OttestSubSectionInstructionDao;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.DateUtility;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.TimeUtility;

/**
 * Starts, resumes and submits tests around the local copy of the running test (one test at a
 * time), and reads and updates that copy for the two test screens. open() must run before use.
 * <p>
 * Answers: an MCQ/SCQ answer is the option tags between '#', e.g. "#cb0#cb2#" (cb0 = opA ...
 * cb9 = opJ); Otquestion.otAns names the correct options, e.g. "opA#opC". Numeric answers are
 * compared as numbers, true/false ignoring case. Times are the "HH:MM:SS" left on the timer; a
 * duration handed to the test screens is minutes with the seconds as two decimals (12.05 = 12
 * min 5 s).
 */
public class TestStartService extends BaseService {

	private final String LOG_TAG = "EISDig_TestStartService";
	/**
	 * testMyAns results, stored as otCorrect.
	 */
	private static final int ANS_NOT_ANSWERED = 0, ANS_CORRECT = 1, ANS_WRONG = 2, ANS_PARTIAL = 3;

	Context context;
	TestSyncService testSyncService;
	private OttestDao ottestDao;
	private OttestConfigDao ottestConfigDao;
	private OttestResultDao ottestResultDao;
	private OttestQuestionResultSectionDao ottestQuestionResultSectionDao;
	private OttestResultSectionDao ottestResultSectionDao;
	private OttestSectionDao ottestSectionDao;
	private OttestSectionSeqDao ottestSectionSeqDao;
	private OttestSubSectionInstructionDao ottestSubSectionInstructionDao;
	private InstFormConfigDao instFormConfigDao;
	CustomDialogWithMsg customDialogWithMsg;

	public TestStartService(Context context) {
		super(context);
		this.context = context;
		testSyncService = new TestSyncService(context);
		ottestDao = new OttestDao(context);
		ottestConfigDao = new OttestConfigDao(context);
		ottestResultDao = new OttestResultDao(context);
		ottestQuestionResultSectionDao = new OttestQuestionResultSectionDao(context);
		ottestResultSectionDao = new OttestResultSectionDao(context);
		ottestSectionDao = new OttestSectionDao(context);
		ottestSectionSeqDao = new OttestSectionSeqDao(context);
		ottestSubSectionInstructionDao = new OttestSubSectionInstructionDao(context);
		instFormConfigDao = new InstFormConfigDao(context);
	}

	/**
	 * All DAOs share one database handle, so opening the base and the sync service opens them all.
	 */
	@Override
	public void open() {
		super.open();
		testSyncService.open();
	}

	/* ============================ Start / resume / submit ============================ */

	/**
	 * With no test in the local copy the test opens at its instructions. Otherwise the pending
	 * local test is offered: RESUME continues it, START NEW submits it first and then opens the
	 * requested test.
	 */
	public void checkTestInLocalDB(final OTTestAssignDTO dto) {
		final Ottest ottest = getOttest();
		if (ottest == null) {
			AppNavigator.stud.startTest(context, dto, null);
			return;
		}
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("Pending Test \"" + ottest.getName() + "\" exist.")
				.setMessage("Click on RESUME to continue the pending test."
						+ "\nOr click on START NEW to finish the pending test & start new test.")
				.setCancelable(true)
				.setPositiveButton("START NEW", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						submitPrevTest(dto, null);
					}
				})
				.setNegativeButton("RESUME", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if (isSectionWise(ottest)) {
							AppNavigator.stud.beginSectionWiseTest(context, null, null, true, null);
						} else {
							AppNavigator.stud.beginTest(context, null, null, true);
						}
					}
				}).create();
		dialog.show();
	}

	/**
	 * Posts the local answers of the pending test the way the test screens finish a test, then
	 * clears the local copy. Afterwards the given test (dto) or paused result (ottestResultId)
	 * opens at its instructions; with neither, the submitted test's result is shown.
	 */
	public void submitPrevTest(OTTestAssignDTO dto, Integer ottestResultId) {
		new SubmitPrevTestAsyncTask(dto, ottestResultId).execute();
	}

	private class SubmitPrevTestAsyncTask extends AsyncTask<Void, Void, String> {
		OTTestAssignDTO dto;
		Integer ottestResultId;

		SubmitPrevTestAsyncTask(OTTestAssignDTO dto, Integer ottestResultId) {
			this.dto = dto;
			this.ottestResultId = ottestResultId;
		}

		@Override
		protected void onPreExecute() {
			if (customDialogWithMsg == null) {
				customDialogWithMsg = new CustomDialogWithMsg(context, false);
			}
			customDialogWithMsg.showLoading("Please wait while finishing the pending test.");
		}

		@Override
		protected String doInBackground(Void... voids) {
			Map<String, Object> data = new HashMap<>();
			FinishTestDto finishTestDto = testSyncService.getFinishTestDto();
			if (finishTestDto != null) {
				data.put("finishTestDtoJSON", JsonUtil.objectToJson(finishTestDto));
			}
			boolean publicUser = PrefHelper.get(context).getPublicUser();
			String url;
			// Same routes as the two test screens use to finish their kind of test.
			if (isSectionWise(getOttest())) {
				url = publicUser ? UrlHelper.getOpenLmsUrl(context) + "/open_lms/finishTestSection"
						: UrlHelper.getEisUrl(context) + "/rest/student/finishTestSection";
			} else {
				url = publicUser ? UrlHelper.getEisUrl(context) + "/open_lms/finishTest"
						: UrlHelper.getEisUrl(context) + "/rest/student/finishTest";
			}
			return HttpUtil.send(context, url, "post", data, PrefHelper.get(context).getAccessToken());
		}

		@Override
		protected void onPostExecute(String response) {
			if (HttpUtil.hasError(response)) {
				customDialogWithMsg.showFailMessage("Unable to finish the pending test, please try again.\n" + response, false);
				return;
			}
			customDialogWithMsg.dismiss();
			// The local copy goes only after the server has taken the answers.
			testSyncService.deleteTestData();
			if (dto != null || ottestResultId != null) {
				AppNavigator.stud.startTest(context, dto, ottestResultId);
				return;
			}
			try {
				TestResultDtoRest testResultDtoRest = (TestResultDtoRest) JsonUtil.jsonToObject(response, TestResultDtoRest.class);
				AppNavigator.stud.openTestResult(context, testResultDtoRest.getOtTestResultId());
			} catch (Exception e) {
				Log.e(LOG_TAG, "Pending test finished, result not opened: " + e);
			}
		}
	}

	private boolean isSectionWise(Ottest ottest) {
		return ottest != null && StringUtility.isNotEmpty(ottest.getTestType())
				&& ottest.getTestType().equalsIgnoreCase("Section-Wise");
	}

	/* ============================ The local test ============================ */

	/**
	 * The test held locally, or null when none is.
	 */
	public Ottest getOttest() {
		List<Ottest> list = ottestDao.findAll();
		return list.isEmpty() ? null : list.get(0);
	}

	public Ottestconfig getOttestConfig() {
		List<Ottestconfig> list = ottestConfigDao.findAll();
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	public Ottestresult getOttestResult() {
		List<Ottestresult> list = ottestResultDao.findAll();
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	/**
	 * The local copy as the regular test screen reads it when it continues a test: test, config,
	 * result and the question results in question order.
	 */
	public TestQuestionDataRest prepareTestQuestionDataRest() {
		TestQuestionDataRest dataRest = new TestQuestionDataRest();
		dataRest.setOttest(getOttest());
		dataRest.setOttestConfig(getOttestConfig());
		Ottestresult ottestresult = getOttestResult();
		dataRest.setOttestResult(ottestresult);
		dataRest.setOttestQuestionResults(getAnswerStatusList(ottestresult.getOttestResultId()));
		return dataRest;
	}

	public SectionTestQuestionDataRest prepareSectionWiseTestQuestionDataRest() {
		SectionTestQuestionDataRest dataRest = new SectionTestQuestionDataRest();
		dataRest.setOttest(getOttest());
		dataRest.setOttestConfig(getOttestConfig());
		dataRest.setOttestResult(getOttestResult());
		dataRest.setOtTestSections(ottestSectionDao.findAll());
		dataRest.setOtTestSectionSeqs(ottestSectionSeqDao.findAll());
		dataRest.setOtTestQuestionResultSections(ottestQuestionResultSectionDao.findAll());
		dataRest.setOttestResultSectionList(ottestResultSectionDao.findAll());
		return dataRest;
	}

	/* ============================ Time ============================ */

	/**
	 * Full time of a new test: the config's overall time, else its minutes per question times the
	 * number of questions, else the test's duration (all in minutes).
	 */
	public Double getRemainingTime(Ottestconfig otconfig) {
		float minutes = 0f;
		if (otconfig != null && otconfig.getOverallTestTime() != null && otconfig.getOverallTestTime() > 0) {
			minutes = otconfig.getOverallTestTime();
		} else if (otconfig != null && otconfig.getPerQuestionMin() != null && otconfig.getPerQuestionMin() > 0) {
			int noOfQue = (otconfig.getQuestionLimit() != null && otconfig.getQuestionLimit() > 0)
					? otconfig.getQuestionLimit() : countQuestionResults();
			minutes = otconfig.getPerQuestionMin() * noOfQue;
		} else {
			Ottest ottest = getOttest();
			if (ottest != null && ottest.getTotalDuration() != null) {
				minutes = ottest.getTotalDuration();
			}
		}
		return toMinuteSeconds(Math.round(minutes * 60));
	}

	/**
	 * Time left of a resumed test: the least time left recorded when an answer of this result was
	 * saved. With none recorded the test gets its full time.
	 */
	public Double findRemainingTimeForResume(Integer ottestResultId) {
		Long least = null;
		String id = String.valueOf(ottestResultId);
		Cursor cursor = getDB().rawQuery("SELECT queEndTime FROM ottestquestionresult WHERE ottestResultId=?"
				+ " UNION ALL SELECT queEndTime FROM ottestquestionresultsection WHERE ottestResultId=?",
				new String[]{id, id});
		while (cursor.moveToNext()) {
			String time = cursor.getString(0);
			if (StringUtility.isNotEmpty(time)) {
				long millis = TimeUtility.hhmmssToLong(time);
				if (least == null || millis < least) {
					least = millis;
				}
			}
		}
		cursor.close();
		if (least == null) {
			return getRemainingTime(getOttestConfig());
		}
		return toMinuteSeconds(least / 1000);
	}

	/**
	 * The +0.005 keeps the two second digits intact when the screens read the value back through
	 * Double.toString.
	 */
	private Double toMinuteSeconds(long totalSeconds) {
		return (totalSeconds / 60) + (totalSeconds % 60) / 100.0 + 0.005;
	}

	private int countQuestionResults() {
		Cursor cursor = getDB().rawQuery("SELECT COUNT(*) FROM ottestquestionresult", null);
		int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	/**
	 * Subject of a question, as recorded when a subject-wise test was saved; null when unknown.
	 */
	public Integer findSubjectIdByQuestion(Integer otQuestionId) {
		InstFormConfigDomain config = instFormConfigDao.findByFormAndProperty("onlineTest",
				"otQuestion" + otQuestionId, PrefHelper.get(context).getInstId());
		if (config == null || StringUtility.isEmpty(config.getPropValue())) {
			return null;
		}
		return Integer.valueOf(config.getPropValue());
	}

	/**
	 * Time per question of a subject (minutes.seconds), or null when the subject has none.
	 */
	public Float getQueTimeForGroupWise(Integer otSubjectId, Integer ottestConfigId) {
		if (otSubjectId == null) {
			return null;
		}
		Cursor cursor = getDB().rawQuery("SELECT timePerQuestion FROM ottestcatdisplay WHERE otSujectId=? AND ottestConfigId=?",
				new String[]{String.valueOf(otSubjectId), String.valueOf(ottestConfigId)});
		Float time = null;
		if (cursor.moveToNext() && !cursor.isNull(0)) {
			time = cursor.getFloat(0);
		}
		cursor.close();
		return time;
	}

	public void updateOttestResultEndTime(Ottestresult ottestresult) {
		ContentValues values = new ContentValues();
		values.put("endTest", DateUtility.dateToMillisec(ottestresult.getEndTest()));
		getDB().update("ottestresult", values, "ottestResultId=?",
				new String[]{String.valueOf(ottestresult.getOttestResultId())});
	}

	/* ============================ Questions and answers ============================ */

	public Otquestion getOtQuestion(Integer otQuestionId) {
		List<Otquestion> list = findQuestions("otQuestionId=?", new String[]{String.valueOf(otQuestionId)});
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The question, or its translation, in the given language; null when there is none.
	 */
	public Otquestion getOtQuestionByLanguage(Integer otQuestionId, Integer otLanguageId) {
		String id = String.valueOf(otQuestionId);
		List<Otquestion> list = findQuestions("(otQuestionId=? OR parentOtQuestionId=?) AND otLanguageId=?",
				new String[]{id, id, String.valueOf(otLanguageId)});
		return list.isEmpty() ? null : list.get(0);
	}

	private List<Otquestion> findQuestions(String where, String[] args) {
		Cursor cur = getDB().rawQuery("SELECT otQuestionId, otTopicId, question, opA, opB, opC, opD, opE, opF, opG, opH, opI, opJ,"
				+ " hintText, selectionType, otAns, questionType, otLanguageId, parentOtQuestionId FROM otquestion WHERE "
				+ where + " ORDER BY otQuestionId", args);
		List<Otquestion> list = new ArrayList<>();
		while (cur.moveToNext()) {
			Otquestion ob = new Otquestion(cur.getInt(0));
			ob.setOttopic(cur.isNull(1) ? null : new Ottopic(cur.getInt(1)));
			ob.setQuestion(cur.getString(2));
			ob.setOpA(cur.getString(3));
			ob.setOpB(cur.getString(4));
			ob.setOpC(cur.getString(5));
			ob.setOpD(cur.getString(6));
			ob.setOpE(cur.getString(7));
			ob.setOpF(cur.getString(8));
			ob.setOpG(cur.getString(9));
			ob.setOpH(cur.getString(10));
			ob.setOpI(cur.getString(11));
			ob.setOpJ(cur.getString(12));
			ob.setHinttext(cur.getString(13));
			ob.setSelectionType(cur.getString(14));
			ob.setOtAns(cur.getString(15));
			ob.setQuestionType(cur.getString(16));
			ob.setOtLanguageId(cur.isNull(17) ? null : cur.getInt(17));
			ob.setParentOtQuestionId(cur.isNull(18) ? null : cur.getInt(18));
			list.add(ob);
		}
		cur.close();
		return list;
	}

	/**
	 * Languages the question or one of its translations is in.
	 */
	public List<OtLanguage> getQuesLanguages(Integer otQuestionId) {
		String id = String.valueOf(otQuestionId);
		return findLanguages("otLanguageId IN (SELECT otLanguageId FROM otquestion WHERE otQuestionId=? OR parentOtQuestionId=?)",
				new String[]{id, id});
	}

	public OtLanguage getLanguage(Integer otLanguageId) {
		List<OtLanguage> list = findLanguages("otLanguageId=?", new String[]{String.valueOf(otLanguageId)});
		return list.isEmpty() ? null : list.get(0);
	}

	public OtLanguage getOtLanguageByName(String name) {
		if (StringUtility.isEmpty(name)) {
			return null;
		}
		List<OtLanguage> list = findLanguages("name=?", new String[]{name});
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The language chosen when the local test was begun.
	 */
	public OtLanguage getOtLanguageForResume() {
		InstFormConfigDomain config = instFormConfigDao.findByFormAndProperty("onlineTest",
				"preferredLanguage", PrefHelper.get(context).getInstId());
		return config == null ? null : getOtLanguageByName(config.getPropValue());
	}

	private List<OtLanguage> findLanguages(String where, String[] args) {
		Cursor cur = getDB().rawQuery("SELECT otLanguageId, name, shortCode FROM otlanguage WHERE " + where
				+ " ORDER BY otLanguageId", args);
		List<OtLanguage> list = new ArrayList<>();
		while (cur.moveToNext()) {
			OtLanguage ob = new OtLanguage();
			ob.setOtLanguageId(cur.getInt(0));
			ob.setName(cur.getString(1));
			ob.setShortCode(cur.getString(2));
			list.add(ob);
		}
		cur.close();
		return list;
	}

	public Ottestquestionresult getOttestQuestionResult(Integer ottestQuestionResultId) {
		List<Ottestquestionresult> list = findQuestionResults("ottestQuestionResultId=?",
				new String[]{String.valueOf(ottestQuestionResultId)});
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The question results of a test result in question order (by id).
	 */
	public List<Ottestquestionresult> getAnswerStatusList(Integer ottestResultId) {
		return findQuestionResults("ottestResultId=?", new String[]{String.valueOf(ottestResultId)});
	}

	private List<Ottestquestionresult> findQuestionResults(String where, String[] args) {
		Cursor cur = getDB().rawQuery("SELECT ottestQuestionResultId, ottestResultId, otQuestionId, otAnsByUser, otCorrect,"
				+ " optSequesnce, queStartTime, queEndTime, answerStatus FROM ottestquestionresult WHERE " + where
				+ " ORDER BY ottestQuestionResultId", args);
		List<Ottestquestionresult> list = new ArrayList<>();
		while (cur.moveToNext()) {
			Ottestquestionresult ob = new Ottestquestionresult();
			ob.setOttestQuestionResultId(cur.getInt(0));
			ob.setOttestresult(cur.isNull(1) ? null : new Ottestresult(cur.getInt(1)));
			ob.setOtquestion(cur.isNull(2) ? null : new Otquestion(cur.getInt(2)));
			ob.setOtAnsByUser(cur.getString(3));
			ob.setOtCorrect((byte) cur.getInt(4));
			ob.setOptSequesnce(cur.getString(5));
			ob.setQueStartTime(cur.getString(6));
			ob.setQueEndTime(cur.getString(7));
			ob.setAnswerStatus(cur.getString(8));
			list.add(ob);
		}
		cur.close();
		return list;
	}

	/**
	 * Sets the status of one question result. The id is a regular test's question result or a
	 * section-wise test's one; only one kind is held locally at a time.
	 */
	public void updateOTResultAnsStatus(Integer questionResultId, String answerStatus) {
		ContentValues values = new ContentValues();
		values.put("answerStatus", answerStatus);
		String[] args = {String.valueOf(questionResultId)};
		getDB().update("ottestquestionresult", values, "ottestQuestionResultId=?", args);
		getDB().update("ottestquestionresultsection", values, "ottestQuestionResultSectionId=?", args);
	}

	public void updateOtQuestiontestResultStartTm(Ottestquestionresult result) {
		ContentValues values = new ContentValues();
		values.put("queStartTime", result.getQueStartTime());
		getDB().update("ottestquestionresult", values, "ottestQuestionResultId=?",
				new String[]{String.valueOf(result.getOttestQuestionResultId())});
	}

	/**
	 * Saves the answer, its status, correctness and the time left.
	 */
	public void updateTQResult(Ottestquestionresult result) {
		ContentValues values = new ContentValues();
		values.put("otAnsByUser", result.getOtAnsByUser());
		values.put("answerStatus", result.getAnswerStatus());
		values.put("otCorrect", result.getOtCorrect());
		values.put("queEndTime", result.getQueEndTime());
		getDB().update("ottestquestionresult", values, "ottestQuestionResultId=?",
				new String[]{String.valueOf(result.getOttestQuestionResultId())});
	}

	public OtTestQuestionResultSection getOttestQuestionResultSection(Integer ottestQuestionResultSectionId) {
		return ottestQuestionResultSectionDao.findById(ottestQuestionResultSectionId);
	}

	public List<OtTestQuestionResultSection> getOttestQuestionResultBySubSection(Integer otTestSectionSeqId) {
		return ottestQuestionResultSectionDao.findBySubSection(otTestSectionSeqId);
	}

	/**
	 * The question results of one sub-section of the test result, in question order.
	 */
	public List<OtTestQuestionResultSection> getAnswerStatusListOfSubSection(Integer ottestResultId, Integer otTestSectionSeqId) {
		List<OtTestQuestionResultSection> list = new ArrayList<>();
		for (OtTestQuestionResultSection resultSection : ottestQuestionResultSectionDao.findBySubSection(otTestSectionSeqId)) {
			if (resultSection.getOttestresult() != null
					&& resultSection.getOttestresult().getOttestResultId().equals(ottestResultId)) {
				list.add(resultSection);
			}
		}
		return list;
	}

	public void updateOtQuestiontestResultSectionStartTm(OtTestQuestionResultSection resultSection) {
		ContentValues values = new ContentValues();
		values.put("queStartTime", resultSection.getQueStartTime());
		getDB().update("ottestquestionresultsection", values, "ottestQuestionResultSectionId=?",
				new String[]{String.valueOf(resultSection.getOttestQuestionResultSectionId())});
	}

	/**
	 * Saves the answer, its status, correctness, marks and the time left.
	 */
	public void updateTQResultSection(OtTestQuestionResultSection resultSection) {
		ContentValues values = new ContentValues();
		values.put("otAnsByUser", resultSection.getOtAnsByUser());
		values.put("answerStatus", resultSection.getAnswerStatus());
		values.put("otCorrect", resultSection.getOtCorrect());
		values.put("queEndTime", resultSection.getQueEndTime());
		values.put("marks", resultSection.getMarks());
		getDB().update("ottestquestionresultsection", values, "ottestQuestionResultSectionId=?",
				new String[]{String.valueOf(resultSection.getOttestQuestionResultSectionId())});
	}

	/**
	 * Checks an answer against the question's otAns: 0 not answered, 1 correct, 2 wrong, 3 partly
	 * correct (only a section-wise result with partial marking, given as resultSection). For a
	 * given resultSection the marks are set to 0, or to the partial marks; the caller sets the
	 * full or negative marks.
	 */
	public int testMyAns(String ansByUser, Integer otQuestionId, OtTestQuestionResultSection resultSection) {
		if (resultSection != null) {
			resultSection.setMarks(0f);
		}
		if (StringUtility.isEmpty(ansByUser)) {
			return ANS_NOT_ANSWERED;
		}
		Otquestion question = getOtQuestion(otQuestionId);
		if (question == null || StringUtility.isEmpty(question.getOtAns())) {
			return ANS_WRONG;
		}
		String type = question.getQuestionType();
		if (type != null && type.equalsIgnoreCase("Numeric")) {
			try {
				return Double.parseDouble(ansByUser.trim()) == Double.parseDouble(question.getOtAns().trim()) ? ANS_CORRECT : ANS_WRONG;
			} catch (NumberFormatException e) {
				return ANS_WRONG;
			}
		}
		if (type != null && type.equalsIgnoreCase("True/False")) {
			return ansByUser.trim().equalsIgnoreCase(question.getOtAns().trim()) ? ANS_CORRECT : ANS_WRONG;
		}
		// MCQ / SCQ: option indexes chosen ("#cb0#cb2#") against the correct ones ("opA#opC")
		Set<Integer> chosen = new HashSet<>();
		for (String tag : ansByUser.split("#")) {
			if (tag.trim().startsWith("cb")) {
				chosen.add(Integer.valueOf(tag.trim().substring(2)));
			}
		}
		Set<Integer> correct = new HashSet<>();
		for (String option : question.getOtAns().split("#")) {
			if (option.trim().startsWith("op") && option.trim().length() == 3) {
				correct.add(option.trim().charAt(2) - 'A');
			}
		}
		if (chosen.equals(correct)) {
			return ANS_CORRECT;
		}
		if (resultSection != null && resultSection.getPartialMarkingStatus() != null && resultSection.getPartialMarkingStatus()
				&& !chosen.isEmpty() && correct.containsAll(chosen) && resultSection.getPartialMarksPerOption() != null) {
			resultSection.setMarks(resultSection.getPartialMarksPerOption() * chosen.size());
			return ANS_PARTIAL;
		}
		return ANS_WRONG;
	}

	/* ============================ Sections ============================ */

	public List<OtTestSectionSeq> getAllOtTestSectionSeqs() {
		return ottestSectionSeqDao.findAll();
	}

	public OtTestSectionSeq getOtTestSectionSeq(Integer otTestSectionSeqId) {
		return ottestSectionSeqDao.findById(otTestSectionSeqId);
	}

	public OtTestSection getOtTestSection(Integer otTestSectionId) {
		return ottestSectionDao.findById(otTestSectionId);
	}

	public OtTestSubSectionInstruction getSubSectionInstruction(Integer otTestSectionSeqId) {
		return ottestSubSectionInstructionDao.findBySecSeqId(otTestSectionSeqId);
	}

	public boolean isSectionVisited(Integer otTestSectionSeqId) {
		return ottestResultSectionDao.getSubSectionVisited(otTestSectionSeqId);
	}

	public void setSectionVisited(Integer otTestSectionSeqId) {
		ottestResultSectionDao.setSubSectionVisited(otTestSectionSeqId);
	}

	public String getSubSectionRemainTime(Integer otTestSectionSeqId) {
		return ottestResultSectionDao.findSubSectionRemainTime(otTestSectionSeqId);
	}

	public List<OttestResultSection> getAllSubSectionRemainTime() {
		return ottestResultSectionDao.findAll();
	}

	public void updateSectionRemainTime(Integer otTestSectionSeqId, String remainTime) {
		ContentValues values = new ContentValues();
		values.put("remainTime", remainTime);
		getDB().update("ottestresultsection", values, "ottestSectionSeqId=?",
				new String[]{String.valueOf(otTestSectionSeqId)});
	}
}
