/*
 * Builds server URLs by joining a root string resource and a context-path resource. Some results
 * are extended with the cached institution code or role from PrefHelper. No separator is added
 * between root and context, so the resources must carry their own slashes.
 */
package net.selsavan.eisdigital.base.service;

import android.content.Context;
import android.util.Log;

import com.ixvevo.brand.R;

public class UrlHelper {
	
	public static String getUploadAccessRoot(Context context){
		return context.getResources().getString(R.string._eis_upload_access_root);
	}
	
	public static String getEISUploadContext(Context context){
		return context.getResources().getString(R.string._eis_upload_access_context);
	}
	
	public static String getVidLibUploadContext(Context context){
		return context.getResources().getString(R.string._eis_vid_lib_upload_context);
	}
	
	public static String getUploadAccessUrl(Context context){
		return getUploadAccessRoot(context) + getEISUploadContext(context);
	}
	
	/**
	 * The code comes from cached preferences. Java string concatenation turns a null code into the
	 * text "null" in the URL.
	 */
	public static String getUploadAccessUrlWithIcode(Context context) {
		String icode = PrefHelper.get(context).getInstCode();
		return getUploadAccessRoot(context) + getEISUploadContext(context) + "/" + icode;
	}
	
	/**
	 * Same shape as above, but the caller supplies the code, so preferences are not read.
	 */
	public static String getUploadAccessUrlWithIcodeForMb(Context context, String icode) {
		return getUploadAccessRoot(context) + getEISUploadContext(context) + "/" + icode;
	}
	
	private static String getEisRootUrl(Context context) {
		return context.getResources().getString(R.string._eis_root_url);
	}
	private static String getEisContextPath(Context context) {
		return context.getResources().getString(R.string._eis_context);
	}
	public static String getEisUrl(Context context) {
		return getEisRootUrl(context) + getEisContextPath(context);
	}
	
	/**
	 * The role is lowercased, so "Student" gives ".../rest/student". A null role makes toLowerCase
	 * throw; the exception is logged and null is returned, so callers must handle null.
	 */
	public static String getEisRestUrlWithRole(Context context) {
			
		try{
			return getEisUrl(context) + "/rest/" + PrefHelper.get(context).getRole().toLowerCase() ;
		}
		catch (Exception e ) {
			Log.e("UrlHelper", e.getMessage());
		}
		
	    return null;
	}
	
	public static String getOpenLmsUrl(Context context) {
		return context.getResources().getString(R.string._eis_open_lms_root_url) + context.getResources().getString(R.string._eis_open_lms_context);
	}
}
