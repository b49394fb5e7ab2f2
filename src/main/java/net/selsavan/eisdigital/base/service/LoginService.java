/*
 * Handles what happens after a login response arrives. saveInstData splits the "###"-joined tokens
 * and fills a missing role and user name from them. It also saves the institution logo, stores the
 * response in preferences and subscribes to an FCM topic for the role. Finally it replaces the
 * local module-app and permission tables with those from the response. loginSuccessHandler runs
 * saveInstData and then loadDashboard. loadDashboard reads the stored role and opens either the
 * admission switch screen or the dashboard, finishing the calling Activity.
 */
package net.selsavan.eisdigital.base.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.ixvevo.brand.R;
import com.selsavan.base.hib.InstModuleApp;
import com.selsavan.mobile.dto.RestLoginResponseDto;
import com.selsavan.mobile.menu.Menu;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

import net.selsavan.eisdigital.config.Application;
import net.selsavan.eisdigital.master.MasterService;
import net.selsavan.eisdigital.util.FileUtility;
import net.selsavan.eisdigital.util.ImageUtility;
import net.selsavan.eisdigital.util.StringUtility;

public class LoginService {

    private final String LOG_TAG = "LoginService";

    public LoginService() {

    }

    /**
     * The JWT is expected in the form "token###role###userName". For "abc###Student###ravi", the
     * stored token becomes "abc", a missing role becomes "Student" and a missing user name becomes
     * "ravi". When the response has no role, the token must contain at least one "###". A user
     * name is taken only when a third part exists.
     */
    public void saveInstData(Context context, RestLoginResponseDto loginResponseDto, String appFcmToken,
                             boolean isMainBranch) {
        String[] accessTokenArray = loginResponseDto.getJwtToken().split("###");
        loginResponseDto.setJwtToken(accessTokenArray[0]);

        if (StringUtility.isEmpty(loginResponseDto.getRole())) {
            loginResponseDto.setRole(accessTokenArray[1]);
        }
        if (StringUtility.isEmpty(loginResponseDto.getUserName())) {
            if(accessTokenArray.length > 2) {
                loginResponseDto.setUserName(accessTokenArray[2]);
            }
        }

        if (StringUtility.isNotEmpty(loginResponseDto.getLogoPath())){
            saveInstLogoToLocal(context, loginResponseDto.getLogoPath(), PrefHelper.get(context).getInstCode());
        }

        if(loginResponseDto.getStudentToken() != null) {
            String[] studentAccessTokenArray = loginResponseDto.getStudentToken().split("###");
            loginResponseDto.setStudentToken(studentAccessTokenArray[0]);
        }

        // getRole must be non-null here. A "Student" role always forces the public-user flag to
        // false before storing.
        if(loginResponseDto.getRole().equals("Student"))
            loginResponseDto.setIsPublicUser(false);

        // This runs before the FCM subscription and the permission refresh, because both read role
        // and inst id back from preferences.
        PrefHelper.storeSharedPreference(context, loginResponseDto, appFcmToken, isMainBranch);

        // The subscription is controlled by a string resource. Only the text "true", in any letter
        // case, enables it.
        final String FCM_STATUS = context.getResources().getString(R.string._eis_fcm_status);
        if (FCM_STATUS.equalsIgnoreCase("true")) {
            subscribeNotificationTopic(context);
        }

        // Code related to permission - updating whole institute permission
        try {
            // The local permissions are replaced only when the response carries a non-empty list
            // of module apps. Otherwise the existing tables are kept. Permission rows are deleted
            // menu by menu before the module apps, then the new apps and their permission apps are
            // saved. Module apps use the inst id from preferences, while permissions use
            // getLoggedInInstId from the response.
            if (loginResponseDto.getInstModuleApps() != null
                    && !loginResponseDto.getInstModuleApps().isEmpty()) {
                MasterService masterService = new MasterService(context);

                List<Menu> menuList = masterService.findAllPermittedMenus(PrefHelper.get(context).getInstId());

                if (menuList != null) {
                    for (Menu menu : menuList) {
                        masterService.deleteAllPermissionApp(menu.getInstModuleAppId(),
                                PrefHelper.get(context).getInstId());
                    }
                }
                masterService.deleteAllInstModuleApp(PrefHelper.get(context).getInstId());

                masterService.saveAllInstModuleApp(loginResponseDto.getInstModuleApps(),
                        PrefHelper.get(context).getInstId());

                for (InstModuleApp instModuleApp : loginResponseDto.getInstModuleApps()) {
                    masterService.saveAllInstPermissionApp(instModuleApp.getPermissionApps(),
                            loginResponseDto.getLoggedInInstId());
                }
            }

        } catch (Exception e) {
            Log.e("SavePermissions--", e.toString());
        }
    }

    /**
     * Any failure while fetching or writing the logo is only logged, so the login continues
     * without it. The file is stored as "instAppLogo_<instCode>.png".
     */
    private void saveInstLogoToLocal(Context context, String logoPath, String instCode) {
        try {
            String url = UrlHelper.getUploadAccessRoot(context) + logoPath;

            Bitmap bitmap = ImageUtility.getBitmapByUrl(url);
            if (bitmap != null) {
                FileUtility.createServerImagesDIR();
                FileUtility.storeServerImages(bitmap, "instAppLogo_" + instCode + ".png");
            }
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Failed to store Institute Logo: " + t.getMessage());
        }
    }

    /**
     * Any login id containing a space is rejected. A null id throws.
     */
    public boolean isValidIdentifier(String loginId) {
        return !loginId.contains(" ");
    }

    /**
     * Passwords need at least 6 characters; for example, "abc12" fails and "abc123" passes.
     */
    public boolean isPasswordValid(String password) {
        return password.length() > 5;
    }

    public void loginSuccessHandler(Context context, RestLoginResponseDto loginResponseDto, String appFcmToken,
                                    Boolean readmissionDone) {

        // isMainBranch is always true on this path. readmissionDone must be non-null, because it
        // is unboxed in the condition below. Worked example: readmissionDone false with the
        // setting true gives !(false || false || false) = true.
        saveInstData(context, loginResponseDto, appFcmToken, true);

        // Open the readmission switch only when readmission is pending and enabled
        loadDashboard(context, !(
                readmissionDone
                        || loginResponseDto.getIsReadmissionSetting() == null
                        || !loginResponseDto.getIsReadmissionSetting()
        ));
    }

    /**
     * Nothing happens unless a user is logged in. For a Student, openAdmissionSwitch must be
     * non-null. Other roles run the startup work before the dashboard starts. A null dashboard
     * intent leaves the user on the current screen. context must be an Activity, because it is
     * cast in order to finish it.
     */
    public void loadDashboard(Context context, Boolean openAdmissionSwitch) {

        if (PrefHelper.isUserLoggedIn(context)) {
            String role = PrefHelper.get(context).getRole();
            if (role != null && role.equalsIgnoreCase("Student")) {

                if(openAdmissionSwitch){
                    AppNavigatorLib.openAdmissionSwitchActivity(context);
                } else {
                    Intent intent = AppNavigatorLib
                            .getDashboardIntent(context);
                    if (intent != null) {
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    }
                }

            } else {

                Intent intent = AppNavigatorLib
                        .getDashboardIntent(context);
                if (intent != null) {
                    Application.getInstance().doStartupWorksUserLogin();
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
            }

        }
    }

    /**
     * Subscribes this device to an FCM topic whose name is the stored role string. Errors are only
     * logged.
     */
    private void subscribeNotificationTopic(Context context) {
        try {
            if (PrefHelper.get(context) != null && PrefHelper.get(context).getRole() != null) {
                String role = PrefHelper.get(context).getRole();
                FirebaseMessaging.getInstance().subscribeToTopic(role);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }
}
