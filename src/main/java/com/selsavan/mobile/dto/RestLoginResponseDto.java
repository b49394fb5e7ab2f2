/*
 * Holds the data returned after a login: a JWT string, an error message, institute and user
 * identifiers, institute branding and currency, display flags, module apps and admission switches.
 * Every field is a reference type (String, Integer, Boolean or List), so any of them may be null,
 * and no accessor checks, defaults or copies a value. Jackson reads and writes it through the
 * accessor pairs and skips unknown JSON properties, so the JSON keys follow the accessor names.
 */
package com.selsavan.mobile.dto;

import com.selsavan.base.hib.InstModuleApp;
import com.selsavan.stud.dto.StudentAdmissionSwitchDto;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RestLoginResponseDto implements Serializable {
    /**
     * jwtToken and errorMsg are plain strings set independently. Nothing here forces one to be
     * empty when the other is present.
     */
    private String jwtToken;
    private String errorMsg;
    private Integer loggedInInstId;
    private String loggedInInstCode;
    private String instituteName;
    private String instituteTag;
    private String logoPath;
    private String instAppBGColor;
    private Integer loggedInUserId;
    private String userName;
    private String role;
    private String currencyCode;
    /**
     * Three Boolean wrappers share one declaration but each has its own getter and setter. Any of
     * them left unset is null, not false.
     */
    private Boolean hideStudPayments, showAllLibStoreItems, showLibItemList;
    private Integer instBranchCount;
    /**
     * instModuleApps and admissionSwitchDtos have default access, unlike the private fields.
     * Same-package code can therefore change them without the setters.
     */
    List<InstModuleApp> instModuleApps;
    private Boolean isPublicUser;
    private Boolean skipGoalSelection;
    private Integer publicUserId;
    List<StudentAdmissionSwitchDto> admissionSwitchDtos;
    private Boolean isReadmissionSetting;
    private String userContact;
    private Boolean allowStudentToSwitchInPublicLMS;
    private String studentToken;
    /**
     * videoNotSupportedStatus and videoNotSupportedStr are separate fields. Setting one does not
     * set the other.
     */
    private Boolean videoNotSupportedStatus;
    private String videoNotSupportedStr;
    /**
     * The no-argument constructor lets Jackson create an empty instance before calling the
     * setters.
     */
    public RestLoginResponseDto() {
    }

    public Integer getLoggedInUserId() {
        return loggedInUserId;
    }

    public void setLoggedInUserId(Integer loggedInUserId) {
        this.loggedInUserId = loggedInUserId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getJwtToken() {
        return jwtToken;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Integer getLoggedInInstId() {
        return loggedInInstId;
    }

    public void setLoggedInInstId(Integer loggedInInstId) {
        this.loggedInInstId = loggedInInstId;
    }

    public String getLoggedInInstCode() {
        return loggedInInstCode;
    }

    public void setLoggedInInstCode(String loggedInInstCode) {
        this.loggedInInstCode = loggedInInstCode;
    }

    public String getInstituteName() {
        return instituteName;
    }

    public void setInstituteName(String instituteName) {
        this.instituteName = instituteName;
    }

    public String getInstituteTag() {
        return instituteTag;
    }

    public void setInstituteTag(String instituteTag) {
        this.instituteTag = instituteTag;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getInstAppBGColor() {
        return instAppBGColor;
    }

    public void setInstAppBGColor(String instAppBGColor) {
        this.instAppBGColor = instAppBGColor;
    }

    public List<InstModuleApp> getInstModuleApps() {
        return instModuleApps;
    }

    public void setInstModuleApps(List<InstModuleApp> instModuleApps) {
        this.instModuleApps = instModuleApps;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public Integer getInstBranchCount() {
        return instBranchCount;
    }

    public void setInstBranchCount(Integer instBranchCount) {
        this.instBranchCount = instBranchCount;
    }

    public Boolean getHideStudPayments() {
        return hideStudPayments;
    }

    public void setHideStudPayments(Boolean hideStudPayments) {
        this.hideStudPayments = hideStudPayments;
    }

    public Boolean getShowAllLibStoreItems() {
        return showAllLibStoreItems;
    }

    public void setShowAllLibStoreItems(Boolean showAllLibStoreItems) {
        this.showAllLibStoreItems = showAllLibStoreItems;
    }

    public Boolean getShowLibItemList() {
        return showLibItemList;
    }

    public void setShowLibItemList(Boolean showLibItemList) {
        this.showLibItemList = showLibItemList;
    }

    /**
     * Jackson derives the property name from this getter, so the JSON key is isPublicUser.
     * Renaming the accessor would change that key.
     */
    public Boolean getIsPublicUser() {
        return isPublicUser;
    }

    /**
     * The parameter is named publicUser but assigns the isPublicUser field. That works because
     * there is no clash, so this setter needs no this prefix.
     */
    public void setIsPublicUser(Boolean publicUser) {
        isPublicUser = publicUser;
    }

    public Boolean getSkipGoalSelection() {
        return skipGoalSelection;
    }

    public void setSkipGoalSelection(Boolean skipGoalSelection) {
        this.skipGoalSelection = skipGoalSelection;
    }

    public List<StudentAdmissionSwitchDto> getAdmissionSwitchDtos() {
        return admissionSwitchDtos;
    }

    public void setAdmissionSwitchDtos(List<StudentAdmissionSwitchDto> admissionSwitchDtos) {
        this.admissionSwitchDtos = admissionSwitchDtos;
    }

    /**
     * Like getIsPublicUser, this getter yields the JSON key isReadmissionSetting. A null value
     * means the setting was never supplied.
     */
    public Boolean getIsReadmissionSetting() {
        return isReadmissionSetting;
    }

    public void setIsReadmissionSetting(Boolean readmissionSetting) {
        isReadmissionSetting = readmissionSetting;
    }

    public Integer getPublicUserId() {
        return publicUserId;
    }

    public void setPublicUserId(Integer publicUserId) {
        this.publicUserId = publicUserId;
    }

    public String getUserContact() {
        return userContact;
    }

    public void setUserContact(String userContact) {
        this.userContact = userContact;
    }

    public Boolean getAllowStudentToSwitchInPublicLMS() {
        return allowStudentToSwitchInPublicLMS;
    }

    public void setAllowStudentToSwitchInPublicLMS(Boolean allowStudentToSwitchInPublicLMS) {
        this.allowStudentToSwitchInPublicLMS = allowStudentToSwitchInPublicLMS;
    }

    /**
     * studentToken is held apart from jwtToken. Each is set and read independently.
     */
    public String getStudentToken() {
        return studentToken;
    }

    public void setStudentToken(String studentToken) {
        this.studentToken = studentToken;
    }

    public Boolean getVideoNotSupportedStatus() {
        return videoNotSupportedStatus;
    }

    public void setVideoNotSupportedStatus(Boolean videoNotSupportedStatus) {
        this.videoNotSupportedStatus = videoNotSupportedStatus;
    }

    public String getVideoNotSupportedStr() {
        return videoNotSupportedStr;
    }

    /**
     * This is the last accessor pair. Any new field needs its own getter and setter here, or
     * Jackson will not read or write it.
     */
    public void setVideoNotSupportedStr(String videoNotSupportedStr) {
        this.videoNotSupportedStr = videoNotSupportedStr;
    }
}
