/*
 * Saves downloaded online-test data into local tables, with one DAO per table, and can clear those
 * tables or read them back as a FinishTestDto. The constructor only creates the DAOs; open() must
 * run before any save, delete or read, because it opens the base service and every DAO.
 * saveTestData stores a plain test bundle and adds to what is already stored. saveSectionTestData
 * empties each section-related table before refilling it from a section-wise bundle.
 * deleteTestData empties all test tables plus the onlineTest form-config rows of the current
 * institute. getFinishTestDto collects the stored results and picks the question count from the
 * stored config or the result rows.
 */
package net.selsavan.eisdigital.student.service;

import android.content.Context;
import android.util.Log;

import com.selsavan.cloud.base.hib.InstFormConfigDomain;
import com.selsavan.mobile.domain.FinishTestDto;
import com.selsavan.mobile.domain.TestQuestionDataRest;
import com.selsavan.onlinetest.dto.SectionTestQuestionDataRest;
import com.selsavan.onlinetest.hib.OtLanguage;
import com.selsavan.onlinetest.hib.OtTestQuestionResultSection;
import com.selsavan.onlinetest.hib.OtTestSection;
import com.selsavan.onlinetest.hib.OtTestSectionSeq;
import com.selsavan.onlinetest.hib.OtTestSubSectionInstruction;
import com.selsavan.onlinetest.hib.Otquestion;
import com.selsavan.onlinetest.hib.OttestResultSection;
import com.selsavan.onlinetest.hib.Ottestcatdisplay;
import com.selsavan.onlinetest.hib.Ottestconfig;
import com.selsavan.onlinetest.hib.Ottestquestion;
import com.selsavan.onlinetest.hib.Ottestquestionresult;
import com.selsavan.onlinetest.hib.Ottestresult;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.db.BaseService;
import net.selsavan.eisdigital.student.dao.OtLanguageDao;
import net.selsavan.eisdigital.student.dao.OtQuestionDao;
import net.selsavan.eisdigital.student.dao.OttestCatDisplayDao;
import net.selsavan.eisdigital.student.dao.OttestConfigDao;
import net.selsavan.eisdigital.student.dao.OttestDao;
import net.selsavan.eisdigital.student.dao.OttestQuestionDao;
import net.selsavan.eisdigital.student.dao.OttestQuestionResultDao;
import net.selsavan.eisdigital.student.dao.OttestQuestionResultSectionDao;
import net.selsavan.eisdigital.student.dao.OttestResultDao;
import net.selsavan.eisdigital.student.dao.OttestResultSectionDao;
import net.selsavan.eisdigital.student.dao.OttestSectionDao;
import net.selsavan.eisdigital.student.dao.OttestSectionSeqDao;
import net.selsavan.eisdigital.student.dao.OttestSubSectionInstructionDao;
import net.selsavan.eisdigital.util.StringUtility;

public class TestSyncService extends BaseService {

	private final String LOG_TAG = "EISDig_TestSyncService";
    private OttestDao ottestDao;
    private OtQuestionDao otQuestionDao;
    private OttestQuestionDao ottestQuestionDao;
    private OttestConfigDao ottestConfigDao;
    private OttestResultDao ottestResultDao;
    private OttestQuestionResultDao ottestQuestionResultDao;
	private OttestQuestionResultSectionDao ottestQuestionResultSectionDao;
	private OttestCatDisplayDao ottestCatDisplayDao;
	private InstFormConfigDao instFormConfigDao;
	private OttestSubSectionInstructionDao ottestSubSectionInstructionDao;
	private OttestSectionSeqDao ottestSectionSeqDao;
	private OttestSectionDao ottestSectionDao;
	private OtLanguageDao otLanguageDao;
	private OttestResultSectionDao ottestResultSectionDao;
	
	/**
	 * Passed to each DAO and used to read the institute id from PrefHelper.
	 */
	Context context;
	
	
	public TestSyncService(Context context) {
		super(context);
		this.context = context;
		initServices();
	}

	/**
	 * Only constructs the DAOs; none is usable until open() has run.
	 */
	private void initServices() {
        ottestDao = new OttestDao(context);
        otQuestionDao = new OtQuestionDao(context);
        ottestQuestionDao = new OttestQuestionDao(context);
        ottestConfigDao = new OttestConfigDao(context);
        ottestResultDao = new OttestResultDao(context);
        ottestQuestionResultDao = new OttestQuestionResultDao(context);
		ottestQuestionResultSectionDao = new OttestQuestionResultSectionDao(context);
        ottestCatDisplayDao = new OttestCatDisplayDao(context);
		instFormConfigDao = new InstFormConfigDao(context);
		ottestSubSectionInstructionDao = new OttestSubSectionInstructionDao(context);
		ottestSectionSeqDao = new OttestSectionSeqDao(context);
		ottestSectionDao = new OttestSectionDao(context);
		otLanguageDao = new OtLanguageDao(context);
		ottestResultSectionDao = new OttestResultSectionDao(context);
	}

	/**
	 * Opens the base service first and then every DAO created in initServices. A new DAO must be
	 * added here, in initServices and, if it holds test data, in deleteTestData.
	 */
	@Override
	public void open(){
		super.open();
        ottestDao.open();
        otQuestionDao.open();
        ottestQuestionDao.open();
        ottestConfigDao.open();
        ottestResultDao.open();
        ottestQuestionResultDao.open();
		ottestQuestionResultSectionDao.open();
        ottestCatDisplayDao.open();
        instFormConfigDao.open();
		ottestSubSectionInstructionDao.open();
		ottestSectionSeqDao.open();
		ottestSectionDao.open();
		otLanguageDao.open();
		ottestResultSectionDao.open();
	}
	
	/**
	 * Saves the test first, then questions, test questions, question results and category
	 * displays, and finally the config and result. No table is cleared first, unlike
	 * saveSectionTestData. Any exception is logged and rethrown as a RuntimeException. This method
	 * does not remove rows that were saved before the failure.
	 */
	public void saveTestData(TestQuestionDataRest testQuestionDataRest){
        try {
            ottestDao.save(testQuestionDataRest.getOttest());
            if (testQuestionDataRest.getOtQuestions() != null && testQuestionDataRest.getOtQuestions().size()>0) {
                for (Otquestion otQuestion : testQuestionDataRest.getOtQuestions()) {
                    otQuestionDao.save(otQuestion);
                    // Reads the test config once for each question, so a bundle that has questions
                    // must also carry a config. With category-wise display set to 1, a question
                    // that has a topic and subject is mapped to its subject id.
                    if (testQuestionDataRest.getOttestConfig().getCategoryWiseDisplay() != null
                            && testQuestionDataRest.getOttestConfig().getCategoryWiseDisplay().byteValue() == 1
                            && otQuestion.getOttopic() != null && otQuestion.getOttopic().getOtsubject() != null) {
                        Integer subjectId = otQuestion.getOttopic().getOtsubject().getOtSubjectId();
                        // The mapping row is keyed by form "onlineTest", property "otQuestion"
                        // plus the question id, and the institute id. For question 42 in subject 7
                        // the property is "otQuestion42" and the value is "7". An existing row is
                        // left as it is.
                        InstFormConfigDomain formConfigDomainDb = instFormConfigDao.findByFormAndProperty("onlineTest", "otQuestion" + otQuestion.getOtQuestionId(), PrefHelper.get(context).getInstId());
                        if (formConfigDomainDb == null) {
                            InstFormConfigDomain formConfigDomain = new InstFormConfigDomain();
                            formConfigDomain.setFormName("onlineTest");
                            formConfigDomain.setPropName("otQuestion" + otQuestion.getOtQuestionId());
                            formConfigDomain.setPropValue(subjectId + "");
                            formConfigDomain.setInstituteId(PrefHelper.get(context).getInstId());
                            instFormConfigDao.save(formConfigDomain);
                        }
                    }
                }
            }
            if(testQuestionDataRest.getOttestQuestions() != null && testQuestionDataRest.getOttestQuestions().size()>0){
                for (Ottestquestion ottestQuestion : testQuestionDataRest.getOttestQuestions()) {
                    ottestQuestionDao.save(ottestQuestion);
                }
            }
            if(testQuestionDataRest.getOttestQuestionResults() != null && testQuestionDataRest.getOttestQuestionResults().size()>0){
                for (Ottestquestionresult ottestquestionresult : testQuestionDataRest.getOttestQuestionResults()) {
                    ottestQuestionResultDao.save(ottestquestionresult);
                }
            }
            if(testQuestionDataRest.getOttestCatDisplays() != null && testQuestionDataRest.getOttestCatDisplays().size()>0){
                for (Ottestcatdisplay ottestcatdisplay : testQuestionDataRest.getOttestCatDisplays()) {
                    ottestCatDisplayDao.save(ottestcatdisplay);
                }
            }
            // The config and the result are written after all the question-level rows.
            ottestConfigDao.save(testQuestionDataRest.getOttestConfig());
            ottestResultDao.save(testQuestionDataRest.getOttestResult());

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "ERROR in save test Data to local DB: " +e);
            throw new RuntimeException(e);
        }

	}
	
	/**
	 * Each section-related table is emptied with deleteAll just before it is refilled, so a null
	 * or empty list in the bundle leaves that table empty. The test, config and result tables are
	 * not cleared here. Failures are logged and rethrown as a RuntimeException, as in
	 * saveTestData.
	 */
	public void saveSectionTestData(SectionTestQuestionDataRest sectionTestQuestionDataRest, String preferredLanguage){
        try {
            ottestDao.save(sectionTestQuestionDataRest.getOttest());

            otQuestionDao.deleteAll();
            if (sectionTestQuestionDataRest.getOtQuestions() != null && sectionTestQuestionDataRest.getOtQuestions().size()>0) {
                List<Integer> questionIds = new ArrayList<>();
                for (Otquestion otQuestion : sectionTestQuestionDataRest.getOtQuestions()) {
                    otQuestionDao.save(otQuestion);
					questionIds.add(otQuestion.getOtQuestionId());
                }
            }
            ottestQuestionDao.deleteAll();
            if(sectionTestQuestionDataRest.getOttestQuestions() != null && sectionTestQuestionDataRest.getOttestQuestions().size()>0){
                for (Ottestquestion ottestQuestion : sectionTestQuestionDataRest.getOttestQuestions()) {
                    ottestQuestionDao.save(ottestQuestion);
                }
            }
			ottestQuestionResultSectionDao.deleteAll();
			if(sectionTestQuestionDataRest.getOtTestQuestionResultSections() != null && sectionTestQuestionDataRest.getOtTestQuestionResultSections().size()>0){
				for (OtTestQuestionResultSection questionResultSection : sectionTestQuestionDataRest.getOtTestQuestionResultSections()) {
					ottestQuestionResultSectionDao.save(questionResultSection);
				}
			}
			ottestSectionDao.deleteAll();
			if(sectionTestQuestionDataRest.getOtTestSections() != null && sectionTestQuestionDataRest.getOtTestSections().size()>0){
				for (OtTestSection otTestSection : sectionTestQuestionDataRest.getOtTestSections()) {
                    ottestSectionDao.save(otTestSection);
				}
			}
			ottestSectionSeqDao.deleteAll();
			if(sectionTestQuestionDataRest.getOtTestSectionSeqs() != null && sectionTestQuestionDataRest.getOtTestSectionSeqs().size()>0){
				for (OtTestSectionSeq otTestSectionSeq : sectionTestQuestionDataRest.getOtTestSectionSeqs()) {
                    ottestSectionSeqDao.save(otTestSectionSeq);
				}
			}
			ottestSubSectionInstructionDao.deleteAll();
			if(sectionTestQuestionDataRest.getOtTestSubSectionInstructions() != null && sectionTestQuestionDataRest.getOtTestSubSectionInstructions().size()>0){
				for (OtTestSubSectionInstruction otTestSubSectionInstruction : sectionTestQuestionDataRest.getOtTestSubSectionInstructions()) {
                    ottestSubSectionInstructionDao.save(otTestSubSectionInstruction);
				}
			}
			otLanguageDao.deleteAll();
			if(sectionTestQuestionDataRest.getOtLanguages() != null && sectionTestQuestionDataRest.getOtLanguages().size()>0){
				for (OtLanguage otLanguage : sectionTestQuestionDataRest.getOtLanguages()) {
                    otLanguageDao.save(otLanguage);
				}
			}
            ottestConfigDao.save(sectionTestQuestionDataRest.getOttestConfig());
            ottestResultDao.save(sectionTestQuestionDataRest.getOttestResult());
			// The preferred language is stored only when it is non-empty, as a new onlineTest
			// form-config row for the current institute. It is saved without the existence lookup
			// that saveTestData does for its question rows.
			if (StringUtility.isNotEmpty(preferredLanguage)){
				InstFormConfigDomain instFormConfigDomain = new InstFormConfigDomain();
				instFormConfigDomain.setFormName("onlineTest");
				instFormConfigDomain.setPropName("preferredLanguage");
				instFormConfigDomain.setPropValue(preferredLanguage);
				instFormConfigDomain.setInstituteId(PrefHelper.get(context).getInstId());
				instFormConfigDao.save(instFormConfigDomain);
			}
			// The result sections are cleared and saved last, after the config and the result.
			ottestResultSectionDao.deleteAll();
			if(sectionTestQuestionDataRest.getOttestResultSectionList() != null && sectionTestQuestionDataRest.getOttestResultSectionList().size()>0){
				for (OttestResultSection ottestResultSection : sectionTestQuestionDataRest.getOttestResultSectionList()) {
					ottestResultSectionDao.save(ottestResultSection);
				}
			}

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "ERROR in save test Data to local DB: " +e);
            throw new RuntimeException(e);
        }

	}


	/**
	 * Clears the tables of both plain and section-wise tests. Form-config rows are removed only
	 * for the onlineTest form of the current institute, so this also drops the per-question
	 * subject rows and the preferred language saved by the methods above.
	 */
	public void deleteTestData(){
        ottestDao.deleteAll();
        otQuestionDao.deleteAll();
        ottestQuestionDao.deleteAll();
        ottestConfigDao.deleteAll();
        ottestResultDao.deleteAll();
        ottestCatDisplayDao.deleteAll();
        ottestQuestionResultDao.deleteAll();
        instFormConfigDao.deleteByForm("onlineTest", PrefHelper.get(context).getInstId());
		ottestQuestionResultSectionDao.deleteAll();//for section wise test
		ottestSubSectionInstructionDao.deleteAll();
		ottestSectionSeqDao.deleteAll();
		ottestSectionDao.deleteAll();
		otLanguageDao.deleteAll();//for section wise test
		ottestResultSectionDao.deleteAll();
	}
	
	
	/**
	 * Uses the last element of each list that findAll returns for the result and the config. All
	 * question results and section question results are attached as they are.
	 */
	public FinishTestDto getFinishTestDto(){
		FinishTestDto finishTestDto = new FinishTestDto();
        List<Ottestresult> ottestresults = ottestResultDao.findAll();
		if(ottestresults != null && ottestresults.size()>0){
			finishTestDto.setOttestResult(ottestresults.get(ottestresults.size()-1));
		}
        List<Ottestquestionresult> ottestquestionresults = ottestQuestionResultDao.findAll();
        finishTestDto.setOttestQuestionResultList(ottestquestionresults);
		finishTestDto.setOtTestQuestionResultSectionList(ottestQuestionResultSectionDao.findAll());

        List<Ottestconfig> ottestconfigs = ottestConfigDao.findAll();
		if(ottestconfigs != null && ottestconfigs.size()>0){
			Ottestconfig ottestConfig = ottestconfigs.get(ottestconfigs.size()-1);
			finishTestDto.setOttestConfigId(ottestConfig.getOttestConfigId());
			// A non-null, non-zero question limit sets the count and returns. Otherwise the count
			// is the number of question-result rows: limit 20 with 25 rows gives 20, and limit 0
			// with 25 rows gives 25. With no config stored, the count is not set.
			if(ottestConfig.getQuestionLimit() != null && ottestConfig.getQuestionLimit() != 0){
				finishTestDto.setNoOfQue(ottestConfig.getQuestionLimit());
				return finishTestDto;
			}
			if(ottestquestionresults != null)
				finishTestDto.setNoOfQue(ottestquestionresults.size());
		}
		return finishTestDto;
	}
	
}
