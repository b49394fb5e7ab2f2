/*
 * Holds one test's settings as a plain bean: Jackson creates it through the no-argument
 * constructor, fills it through the setters from JSON and reads it back through the getters, and
 * the same object can also be Java-serialized. Every field is a boxed type or a reference, so a
 * setting left out of the JSON stays null, and keys with no matching setter are dropped by
 * ignoreUnknown rather than failing. No method checks or links one setting to another; each getter
 * returns exactly what its setter last stored.
 */
package com.selsavan.onlinetest.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * Settings of an online test, stored by OttestConfigDao. The flag-like settings are Byte and
 * the counts Integer, so each stays null when its key is missing; compare with null before
 * unboxing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ottestconfig implements Serializable {

    /**
     * Stays null until set, since nothing here assigns it; equals is inherited from Object, so two
     * configs with the same id are still different objects.
     */
    private Integer ottestConfigId;
    /**
     * The owning test is held as a whole object, not an id, so Java-serializing this config also
     * serializes that Ottest, which must then be Serializable or null for the write to succeed.
     */
    private Ottest ottest;
    private String availability;
    /**
     * availabilityStart and availabilityEnd are independent fields: nothing here requires start to
     * come before end or both to be set together; with a default Jackson mapper each is read from
     * and written as epoch milliseconds.
     */
    private Date availabilityStart;
    private Date availabilityEnd;
    /**
     * 0 means unlimited attempts.
     */
    private Integer attempt;
    private String testInstruction;
    /**
     * A count kept as sent; nothing rejects 0 or a negative value, so any caller that divides by
     * it must check first.
     */
    private Integer displayQuePerPage;
    /**
     * Byte flags like this one hold whatever number arrives; Jackson accepts JSON numbers from
     * -128 to 255, values from 128 to 255 wrap to negative (200 becomes -56), and anything outside
     * that range fails to parse.
     */
    private Byte ansMandatory;
    private Byte ansInstantReview;
    private Byte overallTestSetting;
    /**
     * A Float keeps only about seven significant digits, so a JSON value of 0.1 is stored as the
     * nearest float, 0.100000001, and sums over many questions drift; round before comparing.
     */
    private Float overallTestTime;
    private Float overallTestQueCorrect;
    /**
     * overallTestQueCorrect and overallTestQueNegative are separate Floats; the sign of the
     * negative mark is stored exactly as sent, and nothing here flips it.
     */
    private Float overallTestQueNegative;
    /**
     * perQuestionSetting and the per-question Floats after it sit alongside the overall-test
     * group; nothing here ensures that only one of the two groups is filled.
     */
    private Byte perQuestionSetting;
    private Float perQuestionMin;
    private Float perQuestionCorrect;
    private Float perQuestionNegative;
    /**
     * A free-form String, unlike the Byte flags around it; its accepted values are not checked
     * here.
     */
    private String randomize;
    private Byte ansChange;
    private Byte ansRandom;
    /**
     * A non-zero value selects the subject-wise (category) marks and timing.
     */
    private Byte categoryWiseDisplay;
    private Byte resultScorePoints;
    /**
     * The JSON key is resultScrorePercentage, spelled as the getter and setter are; a key spelled
     * any other way is unknown and is dropped without error.
     */
    private Byte resultScrorePercentage;
    private Byte feedback;
    private Byte questiongraded;
    private Byte resultQuestionCorrect;
    private Byte resultQuestionIncorrect;
    private Byte resultCategoryWise;
    private String passFeedback;
    /**
     * email is a Byte flag here, not an address, and the email* flags after it are separate Bytes
     * that nothing here ties to it.
     */
    private Byte email;
    private Byte emailScorePoint;
    private Byte emailScorePercentage;
    private Byte emailFeedback;
    private Byte emailResultCategory;
    /**
     * Null when absent; nothing here ties it to the number of questions linked to the test.
     */
    private Integer questionLimit;
    private Byte resume;
    /**
     * The last three settings are Boolean rather than Byte, so their JSON values are true and
     * false rather than numbers, and their get-prefixed getters give Jackson the keys
     * questionPaperPreview, notBackOnPrevSection and sectionWiseTiming.
     */
    private Boolean questionPaperPreview;
    private Boolean notBackOnPrevSection;
    private Boolean sectionWiseTiming;

    /**
     * Jackson needs this constructor to create the bean before calling the setters; every field
     * starts out null.
     */
    public Ottestconfig() {
    }

    public Integer getOttestConfigId() {
        return ottestConfigId;
    }

    public void setOttestConfigId(Integer ottestConfigId) {
        this.ottestConfigId = ottestConfigId;
    }

    public Ottest getOttest() {
        return ottest;
    }

    public void setOttest(Ottest ottest) {
        this.ottest = ottest;
    }

    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes this config;
     * use new Date(getTime()) to keep a separate copy.
     */
    public Date getAvailabilityStart() {
        return availabilityStart;
    }

    public void setAvailabilityStart(Date availabilityStart) {
        this.availabilityStart = availabilityStart;
    }

    public Date getAvailabilityEnd() {
        return availabilityEnd;
    }

    public void setAvailabilityEnd(Date availabilityEnd) {
        this.availabilityEnd = availabilityEnd;
    }

    public Integer getAttempt() {
        return attempt;
    }

    public void setAttempt(Integer attempt) {
        this.attempt = attempt;
    }

    public String getTestInstruction() {
        return testInstruction;
    }

    public void setTestInstruction(String testInstruction) {
        this.testInstruction = testInstruction;
    }

    public Integer getDisplayQuePerPage() {
        return displayQuePerPage;
    }

    public void setDisplayQuePerPage(Integer displayQuePerPage) {
        this.displayQuePerPage = displayQuePerPage;
    }

    public Byte getAnsMandatory() {
        return ansMandatory;
    }

    public void setAnsMandatory(Byte ansMandatory) {
        this.ansMandatory = ansMandatory;
    }

    public Byte getAnsInstantReview() {
        return ansInstantReview;
    }

    public void setAnsInstantReview(Byte ansInstantReview) {
        this.ansInstantReview = ansInstantReview;
    }

    public Byte getOverallTestSetting() {
        return overallTestSetting;
    }

    public void setOverallTestSetting(Byte overallTestSetting) {
        this.overallTestSetting = overallTestSetting;
    }

    public Float getOverallTestTime() {
        return overallTestTime;
    }

    public void setOverallTestTime(Float overallTestTime) {
        this.overallTestTime = overallTestTime;
    }

    public Float getOverallTestQueCorrect() {
        return overallTestQueCorrect;
    }

    public void setOverallTestQueCorrect(Float overallTestQueCorrect) {
        this.overallTestQueCorrect = overallTestQueCorrect;
    }

    public Float getOverallTestQueNegative() {
        return overallTestQueNegative;
    }

    public void setOverallTestQueNegative(Float overallTestQueNegative) {
        this.overallTestQueNegative = overallTestQueNegative;
    }

    public Byte getPerQuestionSetting() {
        return perQuestionSetting;
    }

    public void setPerQuestionSetting(Byte perQuestionSetting) {
        this.perQuestionSetting = perQuestionSetting;
    }

    public Float getPerQuestionMin() {
        return perQuestionMin;
    }

    public void setPerQuestionMin(Float perQuestionMin) {
        this.perQuestionMin = perQuestionMin;
    }

    public Float getPerQuestionCorrect() {
        return perQuestionCorrect;
    }

    public void setPerQuestionCorrect(Float perQuestionCorrect) {
        this.perQuestionCorrect = perQuestionCorrect;
    }

    public Float getPerQuestionNegative() {
        return perQuestionNegative;
    }

    public void setPerQuestionNegative(Float perQuestionNegative) {
        this.perQuestionNegative = perQuestionNegative;
    }

    public String getRandomize() {
        return randomize;
    }

    public void setRandomize(String randomize) {
        this.randomize = randomize;
    }

    public Byte getAnsChange() {
        return ansChange;
    }

    public void setAnsChange(Byte ansChange) {
        this.ansChange = ansChange;
    }

    public Byte getAnsRandom() {
        return ansRandom;
    }

    public void setAnsRandom(Byte ansRandom) {
        this.ansRandom = ansRandom;
    }

    public Byte getCategoryWiseDisplay() {
        return categoryWiseDisplay;
    }

    public void setCategoryWiseDisplay(Byte categoryWiseDisplay) {
        this.categoryWiseDisplay = categoryWiseDisplay;
    }

    public Byte getResultScorePoints() {
        return resultScorePoints;
    }

    public void setResultScorePoints(Byte resultScorePoints) {
        this.resultScorePoints = resultScorePoints;
    }

    public Byte getResultScrorePercentage() {
        return resultScrorePercentage;
    }

    public void setResultScrorePercentage(Byte resultScrorePercentage) {
        this.resultScrorePercentage = resultScrorePercentage;
    }

    public Byte getFeedback() {
        return feedback;
    }

    public void setFeedback(Byte feedback) {
        this.feedback = feedback;
    }

    public Byte getQuestiongraded() {
        return questiongraded;
    }

    public void setQuestiongraded(Byte questiongraded) {
        this.questiongraded = questiongraded;
    }

    public Byte getResultQuestionCorrect() {
        return resultQuestionCorrect;
    }

    public void setResultQuestionCorrect(Byte resultQuestionCorrect) {
        this.resultQuestionCorrect = resultQuestionCorrect;
    }

    public Byte getResultQuestionIncorrect() {
        return resultQuestionIncorrect;
    }

    public void setResultQuestionIncorrect(Byte resultQuestionIncorrect) {
        this.resultQuestionIncorrect = resultQuestionIncorrect;
    }

    public Byte getResultCategoryWise() {
        return resultCategoryWise;
    }

    public void setResultCategoryWise(Byte resultCategoryWise) {
        this.resultCategoryWise = resultCategoryWise;
    }

    public String getPassFeedback() {
        return passFeedback;
    }

    public void setPassFeedback(String passFeedback) {
        this.passFeedback = passFeedback;
    }

    public Byte getEmail() {
        return email;
    }

    public void setEmail(Byte email) {
        this.email = email;
    }

    public Byte getEmailScorePoint() {
        return emailScorePoint;
    }

    public void setEmailScorePoint(Byte emailScorePoint) {
        this.emailScorePoint = emailScorePoint;
    }

    public Byte getEmailScorePercentage() {
        return emailScorePercentage;
    }

    public void setEmailScorePercentage(Byte emailScorePercentage) {
        this.emailScorePercentage = emailScorePercentage;
    }

    public Byte getEmailFeedback() {
        return emailFeedback;
    }

    public void setEmailFeedback(Byte emailFeedback) {
        this.emailFeedback = emailFeedback;
    }

    public Byte getEmailResultCategory() {
        return emailResultCategory;
    }

    public void setEmailResultCategory(Byte emailResultCategory) {
        this.emailResultCategory = emailResultCategory;
    }

    public Integer getQuestionLimit() {
        return questionLimit;
    }

    public void setQuestionLimit(Integer questionLimit) {
        this.questionLimit = questionLimit;
    }

    public Byte getResume() {
        return resume;
    }

    public void setResume(Byte resume) {
        this.resume = resume;
    }

    public Boolean getQuestionPaperPreview() {
        return questionPaperPreview;
    }

    public void setQuestionPaperPreview(Boolean questionPaperPreview) {
        this.questionPaperPreview = questionPaperPreview;
    }

    public Boolean getNotBackOnPrevSection() {
        return notBackOnPrevSection;
    }

    public void setNotBackOnPrevSection(Boolean notBackOnPrevSection) {
        this.notBackOnPrevSection = notBackOnPrevSection;
    }

    public Boolean getSectionWiseTiming() {
        return sectionWiseTiming;
    }

    public void setSectionWiseTiming(Boolean sectionWiseTiming) {
        this.sectionWiseTiming = sectionWiseTiming;
    }

}
