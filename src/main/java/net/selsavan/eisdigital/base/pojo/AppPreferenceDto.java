/*
 * Serializable holder for one session's state: the access and student tokens, the signed-in user's
 * role, name and ids, the institution's identity and display values, the library and video flags,
 * and the FCM token. Each field is reached only through a plain getter and setter pair, with no
 * checks, defaults or derived values. As a result any field can be null until it is set, except
 * agreeChatTNC, which starts as false. No field depends on another, so callers must keep related
 * values such as role and public-user flag consistent themselves.
 */
package net.selsavan.eisdigital.base.pojo;

import java.io.Serializable;

/**
 * Every field is a reference type (String, Integer or Boolean), so default Java serialization
 * writes the whole object without custom code.
 */
public class AppPreferenceDto implements Serializable {

    /**
     * The Integer and Boolean fields are boxed, so null means "never set" rather than 0 or false.
     * Unboxing an unset value in a condition throws NullPointerException.
     */
    private String accessToken;
    private String role;
    private String userName;
    private Integer userId;
    private String instName;
    private String instTagLine;
    private String instBgColor;
    private Integer instId;
    private String instCode;
    private String instCurrencyCode;
    private Integer instBranchCount;
    /**
     * The accessors are getMainBranch and setMainBranch, so bean-style tools see a property named
     * "mainBranch", not "isMainBranch".
     */
    private Boolean isMainBranch;
    /**
     * The accessors are getPublicUser and setPublicUser, so the property name seen by bean-style
     * tools is "publicUser".
     */
    private Boolean isPublicUser;
    private Boolean showAllLibraryStoreItems;
    private Boolean showLibItemList;
    private String vidLibUrl;
    private Integer vidLibUserId;
    private String vidLibRole;
    private String appFcmToken;
    /**
     * This is the only field with an initial value, so getAgreeChatTNC returns false, not null, on
     * a fresh instance. setAgreeChatTNC(null) can still make it null.
     */
    private Boolean agreeChatTNC=false;
    private Integer publicUserId;
    private String userContact;
    /**
     * The field is reached through getIsSwitchedDashboard and setIsSwitchedDashboard, so the
     * accessor names do not match the field name.
     */
    private Boolean isSwitchedFromStudDashboard;
    private String studentToken;
    private Boolean allowStudentToSwitchInPublicLMS;
    private Boolean videoNotSupportedStatus;
    private String videoNotSupportedStr;

    public String getAppFcmToken() {
        return appFcmToken;
    }

    public void setAppFcmToken(String appFcmToken) {
        this.appFcmToken = appFcmToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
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

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getInstName() {
        return instName;
    }

    public void setInstName(String instName) {
        this.instName = instName;
    }

    public String getInstTagLine() {
        return instTagLine;
    }

    public void setInstTagLine(String instTagLine) {
        this.instTagLine = instTagLine;
    }

    public String getInstBgColor() {
        return instBgColor;
    }

    public void setInstBgColor(String instBgColor) {
        this.instBgColor = instBgColor;
    }

    public Integer getInstId() {
        return instId;
    }

    public void setInstId(Integer instId) {
        this.instId = instId;
    }

    public String getInstCode() {
        return instCode;
    }

    public void setInstCode(String instCode) {
        this.instCode = instCode;
    }

    public String getInstCurrencyCode() {
        return instCurrencyCode;
    }

    public void setInstCurrencyCode(String instCurrencyCode) {
        this.instCurrencyCode = instCurrencyCode;
    }

    public Integer getInstBranchCount() {
        return instBranchCount;
    }

    public void setInstBranchCount(Integer instBranchCount) {
        this.instBranchCount = instBranchCount;
    }

    /**
     * This can return null when the flag was never set, so callers should compare with
     * Boolean.TRUE rather than unbox it directly.
     */
    public Boolean getMainBranch() {
        return isMainBranch;
    }

    public void setMainBranch(Boolean mainBranch) {
        isMainBranch = mainBranch;
    }

    public Boolean getPublicUser() {
        return isPublicUser;
    }

    public void setPublicUser(Boolean publicUser) {
        isPublicUser = publicUser;
    }

    public Boolean getShowAllLibraryStoreItems() {
        return showAllLibraryStoreItems;
    }

    public void setShowAllLibraryStoreItems(Boolean showAllLibraryStoreItems) {
        this.showAllLibraryStoreItems = showAllLibraryStoreItems;
    }

    public Boolean getShowLibItemList() {
        return showLibItemList;
    }

    public void setShowLibItemList(Boolean showLibItemList) {
        this.showLibItemList = showLibItemList;
    }

    public String getVidLibUrl() {
        return vidLibUrl;
    }

    public void setVidLibUrl(String vidLibUrl) {
        this.vidLibUrl = vidLibUrl;
    }

    public Integer getVidLibUserId() {
        return vidLibUserId;
    }

    public void setVidLibUserId(Integer vidLibUserId) {
        this.vidLibUserId = vidLibUserId;
    }

    public String getVidLibRole() {
        return vidLibRole;
    }

    public void setVidLibRole(String vidLibRole) {
        this.vidLibRole = vidLibRole;
    }

    public Boolean getAgreeChatTNC() {
        return agreeChatTNC;
    }

    public void setAgreeChatTNC(Boolean agreeChatTNC) {
        this.agreeChatTNC = agreeChatTNC;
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

    /**
     * This reads isSwitchedFromStudDashboard. Searching for the field name will not find this
     * accessor.
     */
    public Boolean getIsSwitchedDashboard() {
        return isSwitchedFromStudDashboard;
    }

    public void setIsSwitchedDashboard(Boolean isSwitchedDashboard) {
        this.isSwitchedFromStudDashboard = isSwitchedDashboard;
    }

    public Boolean getAllowStudentToSwitchInPublicLMS() {
        return allowStudentToSwitchInPublicLMS;
    }

    public void setAllowStudentToSwitchInPublicLMS(Boolean allowStudentToSwitchInPublicLMS) {
        this.allowStudentToSwitchInPublicLMS = allowStudentToSwitchInPublicLMS;
    }

    public String getStudentToken() {
        return studentToken;
    }

    public void setStudentToken(String studentToken) {
        this.studentToken = studentToken;
    }

    /**
     * This flag and videoNotSupportedStr are set independently. Setting one leaves the other
     * unchanged.
     */
    public Boolean getVideoNotSupportedStatus() {
        return videoNotSupportedStatus;
    }

    public void setVideoNotSupportedStatus(Boolean videoNotSupportedStatus) {
        this.videoNotSupportedStatus = videoNotSupportedStatus;
    }

    public String getVideoNotSupportedStr() {
        return videoNotSupportedStr;
    }

    public void setVideoNotSupportedStr(String videoNotSupportedStr) {
        this.videoNotSupportedStr = videoNotSupportedStr;
    }
}
