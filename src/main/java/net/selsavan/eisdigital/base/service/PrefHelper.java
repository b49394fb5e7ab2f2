/*
 * Keeps the signed-in session in one static AppPreferenceDto that is loaded from a private
 * SharedPreferences file. storeSharedPreference writes the fields of a login response, commits
 * them, and rebuilds the cache from disk. storeVideoLibURL writes the video library fields and
 * patches the cache in place. removeSharedPreferences deletes the session keys and drops the
 * cache, so the next get(context) reloads from preferences. The remaining methods answer
 * build-type questions from string resources.
 */
package net.selsavan.eisdigital.base.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvevo.brand.R;
import com.selsavan.mobile.dto.RestLoginResponseDto;

import net.selsavan.eisdigital.base.pojo.AppPreferenceDto;
import net.selsavan.eisdigital.util.StringUtility;

public class PrefHelper {

	/**
	 * Shared cache. It is null until get(context) or storeSharedPreference runs, and null again
	 * after removeSharedPreferences.
	 */
	private static AppPreferenceDto dto;
	
	/**
	 * The context is ignored, so every read and write here uses this one file name.
	 */
	public static String getAppPref(Context context){
		return "my_pref_store";
	}
	
	/**
	 * Does no loading: it returns null when nothing has filled the cache yet.
	 */
	public static AppPreferenceDto get(){
		return dto;
	}
	
	/**
	 * The cache is reused only when it holds a non-empty access token. Otherwise initDto rebuilds
	 * it from disk, so while signed out each call reads preferences again.
	 */
	public static AppPreferenceDto get(Context context) {
		if(dto != null && !StringUtility.isEmpty(dto.getAccessToken())) {
			// While the cached URL is empty, the three video library fields are re-read on every
			// call, so a value stored after the cache was built is picked up.
			if(StringUtility.isEmpty(dto.getVidLibUrl())) {
				initVidLibPref(context);
			}
			return dto;
		}else{
			return initDto(context);
		}
	}
	
	private static AppPreferenceDto initDto(Context context){
		
		// The cache is replaced before the token check, so with no stored token callers get an
		// empty dto.
		dto = new AppPreferenceDto();
		
		String prefName = getAppPref(context);
		SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		
		String accessToken = prefs.getString("access_token", null);
		// No token means no session: the remaining fields keep their defaults and the video
		// library fields are not read.
		if(accessToken == null){
			return dto;
		}
		
		dto.setAppFcmToken(prefs.getString("app_fcm_token", null));
		dto.setAccessToken(prefs.getString("access_token", null));
		dto.setRole(prefs.getString("role", null));
		dto.setUserName(prefs.getString("user_name", null));
		// A missing int key reads as 0 and a missing boolean reads as false, except isMainBranch,
		// which defaults to true.
		dto.setUserId(prefs.getInt("loggedInUserId",0));
		dto.setInstName(prefs.getString("instName", null));
		dto.setInstTagLine(prefs.getString("instTag",null));
		dto.setInstBgColor(prefs.getString("instBGColor", null));
		dto.setInstId(prefs.getInt("loggedInInstId",0));
		dto.setInstCode(prefs.getString("loggedInInstCode",null));
		dto.setInstCurrencyCode(prefs.getString("currencyCode",null));
		dto.setInstBranchCount(prefs.getInt("instBranchCount",0));
		dto.setShowAllLibraryStoreItems(prefs.getBoolean("showAllLibStoreItems", false));
		dto.setShowLibItemList(prefs.getBoolean("showLibItemList", false));
		dto.setMainBranch(prefs.getBoolean("isMainBranch", true));
		dto.setPublicUser(prefs.getBoolean("isPublicUser", false));
		dto.setPublicUserId(prefs.getInt("publicUserId", 0));
		dto.setUserContact(prefs.getString("userContact",null));
		dto.setAllowStudentToSwitchInPublicLMS( prefs.getBoolean("allowStudentToSwitchInPublicLMS", false) );
		dto.setStudentToken(prefs.getString("studentToken",null));
		dto.setVideoNotSupportedStatus(prefs.getBoolean("videoNotSupportedStatus", false));
		dto.setVideoNotSupportedStr(prefs.getString("videoNotSupportedStr",null));

		initVidLibPref(context);
		
		return dto;
	}
	
	/**
	 * Does nothing while the cache is null, and touches only the three video library fields.
	 */
	private static void initVidLibPref(Context context) {
		if(dto != null) {
			String prefName = getAppPref(context);
			SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			dto.setVidLibUrl(prefs.getString("vid_lib_url", null));
			dto.setVidLibUserId(prefs.getInt("vid_lib_userId",0));
			dto.setVidLibRole(prefs.getString("vid_lib_role",null));
		}
	}

	/**
	 * The parameter dto shadows the static cache, so every getter below reads the login response.
	 * After commit, initDto reloads the cache from what was just written.
	 */
	public static void storeSharedPreference(Context context, RestLoginResponseDto dto, String appFcmToken, Boolean isMainBranch){
		
		String prefName = getAppPref(context);
		SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
	    
		if(appFcmToken != null){
			editor.putString("app_fcm_token", appFcmToken);
		}
		// Only the text before the first "###" is kept; for example "abc###xyz" stores "abc". A
		// null token throws before anything is written.
		String jwtToken = dto.getJwtToken();
		if(jwtToken.contains("###"))
			jwtToken = jwtToken.split("###")[0];
	    editor.putString("access_token", jwtToken);
	    editor.putString("role", dto.getRole());
	    editor.putString("user_name", dto.getUserName());
	    editor.putString("loggedInInstCode", dto.getLoggedInInstCode());
	    editor.putString("currencyCode", dto.getCurrencyCode());
	    editor.putString("instName", dto.getInstituteName());
	    editor.putString("instTag", dto.getInstituteTag());
	    editor.putString("instBGColor", dto.getInstAppBGColor());
	    
	    // Null Integer and Boolean values are stored as 0 and false. isMainBranch falls back to
	    // false here, while a read with no key yields true.
	    editor.putInt("loggedInInstId",(dto.getLoggedInInstId()!=null)?dto.getLoggedInInstId():0);
	    editor.putInt("loggedInUserId", (dto.getLoggedInUserId()!=null)?dto.getLoggedInUserId():0);
	    editor.putInt("instBranchCount", (dto.getInstBranchCount()!=null)?dto.getInstBranchCount():0);
	    editor.putInt("publicUserId", (dto.getPublicUserId()!=null)?dto.getPublicUserId():0);
	    editor.putString("userContact", dto.getUserContact() );
		editor.putBoolean("allowStudentToSwitchInPublicLMS", (dto.getAllowStudentToSwitchInPublicLMS()!=null)? dto.getAllowStudentToSwitchInPublicLMS() : false);
		editor.putString("studentToken",(dto.getStudentToken()!=null)? dto.getStudentToken() : null);
	    editor.putBoolean("showAllLibStoreItems", (dto.getShowAllLibStoreItems()!=null)? dto.getShowAllLibStoreItems() : false);
	    editor.putBoolean("showLibItemList", (dto.getShowLibItemList()!=null)? dto.getShowLibItemList(): false);
	    editor.putBoolean("isMainBranch", isMainBranch != null ? isMainBranch : false);
	    editor.putBoolean("isPublicUser", (dto.getIsPublicUser()!=null) ? dto.getIsPublicUser() : false);
	    editor.putBoolean("videoNotSupportedStatus", (dto.getVideoNotSupportedStatus()!=null)? dto.getVideoNotSupportedStatus() : false);
		editor.putString("videoNotSupportedStr",dto.getVideoNotSupportedStr());

		// commit writes synchronously, so the initDto call below sees the new values.
		editor.commit();
	    
	    initDto(context);
	}
	
	/**
	 * Per SharedPreferences, a null URL removes the key. userId and role are written only when
	 * non-null, yet the cache takes all three arguments as given, so a null can sit in the cache
	 * over an older stored value until the next reload.
	 */
	public static void storeVideoLibURL(Context context, String vidLibUrl, Integer userId, String role) {
		String prefName = getAppPref(context);
		SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString("vid_lib_url", vidLibUrl);
		if(userId!=null) editor.putInt("vid_lib_userId", userId);
		if(role!=null) editor.putString("vid_lib_role", role);
		
		editor.commit();
		if(dto != null) {
			dto.setVidLibUrl(vidLibUrl);
			dto.setVidLibUserId(userId);
			dto.setVidLibRole(role);
		}
	}
	
	/**
	 * Works on whatever prefs object it is given. Keys such as userContact, publicUserId,
	 * studentToken, allowStudentToSwitchInPublicLMS and the videoNotSupported ones are not in this
	 * list.
	 */
	public static void removeSharedPreferences(SharedPreferences prefs){
		
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.remove("app_fcm_token");
		editor.remove("access_token");
		editor.remove("role");
		editor.remove("user_name");
		editor.remove("instName");
		editor.remove("instTag");
		editor.remove("instBGColor");
		
		editor.remove("loggedInUserId");
		editor.remove("loggedInInstId");
		editor.remove("loggedInInstCode");
		editor.remove("currencyCode");
		editor.remove("instBranchCount");
		editor.remove("showAllLibStoreItems");
		editor.remove("showLibItemList");
		editor.remove("isMainBranch");
		editor.remove("isPublicUser");
		
		editor.remove("vid_lib_userId");
		editor.remove("vid_lib_role");
		editor.remove("vid_lib_url");
		
		editor.commit();
		// With access_token gone, the next get(context) returns a fresh empty dto.
		dto = null;
	}
	
	/**
	 * True only when both the token and the role are non-empty. Each get(context) call may re-read
	 * preferences.
	 */
	public static boolean isUserLoggedIn(Context context) {
		String token = get(context).getAccessToken();
		String role = get(context).getRole();
		
		if(StringUtility.isNotEmpty(token) && StringUtility.isNotEmpty(role)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Branding means the main-branch icode resource is non-empty and differs, ignoring case, from
	 * the project type. For example, icode "abc" with type "eisc" gives true, and an empty icode
	 * gives false.
	 */
	public static boolean isBranding(Context context) {
		String mainBranchIcode = context.getString( R.string._eis_main_branch_icode );
		String projectType = context.getString(R.string._eis_project_type);
		
		return ( StringUtility.isNotEmpty(mainBranchIcode) &&  !(mainBranchIcode).equalsIgnoreCase(projectType) );
	}
		
	public static boolean isNotBranding(Context context){
		return !isBranding(context);
	}
	
	/**
	 * Exact, case-sensitive match on the project type resource, as in the two checks below.
	 */
	public static boolean isEIS(Context context) {
		return context.getString( R.string._eis_project_type).equals("eisc");
	}
	
	public static boolean isClassApps(Context context) {
		return context.getString( R.string._eis_project_type).equals("capp");
	}
	
	public static boolean isSchool(Context context) {
		return context.getString(R.string._eis_project_type).equals("sc21");
	}
}
