/*
 * Handles logout and switching between student and public roles. logoutFromApp logs out at once
 * when no FCM token is stored. Otherwise it asks for confirmation, and on "Yes" a LogoutTask posts
 * the token to the server's delete endpoint. Only a response without error then leads to the local
 * logout and the Activity finishing. The two load*Dashboard methods overwrite the role and
 * public-user flag, then start the switched dashboard.
 */
package net.selsavan.eisdigital.base.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.master.MasterService;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.StringUtility;

public class LoginServiceNew {

    final String LOG_TAG = "login_service_lib";

    public LoginServiceNew() {

    }

    /**
     * context must be an Activity, because both logout paths cast it in order to call finish.
     */
    public void logoutFromApp(Context context) {

        MasterService masterService = new MasterService(context);
        masterService.open();

        // With no FCM token there is nothing to remove on the server, so the user is logged out
        // without a dialog or network call.
        if (StringUtility.isEmpty(PrefHelper.get(context).getAppFcmToken())) {
            AppNavigatorLib.logout(context);
            ((Activity) context).finish();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Confirm Logout?").setMessage("This action will Logout you.\nNext time you have to re-login.")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        try {
                            Map<String, Object> params = new HashMap<>();
                            params.put("fcmUserToken", PrefHelper.get(context).getAppFcmToken());
                            params.put("devicePlatform", "Android");
                            LogoutTask logoutTask = new LogoutTask(context, params);
                            logoutTask.execute();
                        } catch (Throwable t) {
                            Log.e(LOG_TAG, t.toString());
                        }

                    }
                })
                .setNegativeButton("Cancel", null);

        final AlertDialog dialog = builder.create();

        // The button colours are set in the show listener because getButton returns the dialog's
        // buttons only once the dialog has been created and shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setTextColor(context.getResources().getColor(R.color.colorPrimary));

                button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                button.setTextColor(context.getResources().getColor(R.color.btnCancelText));
            }
        });

        dialog.show();
    }

    /**
     * Role "Student" and public-user false are set together so the two values stay consistent. The
     * current Activity is not finished.
     */
    public void loadStudentDashboard(Context context){
        PrefHelper.get(context).setRole("Student");
        PrefHelper.get(context).setPublicUser(false);
        context.startActivity(AppNavigatorLib.getSwitchedDashboardIntent(context));
    }

    /**
     * This mirrors loadStudentDashboard with role "Public_User" and public-user true.
     */
    public void loadPublicDashboard(Context context){
        PrefHelper.get(context).setRole("Public_User");
        PrefHelper.get(context).setPublicUser(true);
        context.startActivity(AppNavigatorLib.getSwitchedDashboardIntent(context));
    }

    /**
     * AsyncTask that shows the loading dialog on the UI thread, posts the parameters on a worker
     * thread, and then, back on the UI thread, dismisses the dialog and either reports the error
     * or logs out.
     */
    private class LogoutTask extends AsyncTask<Void, Void, String> {

        Context context;
        Map<String, Object> params;
        CustomDialogWithMsg customDialogWithMsg;

        public LogoutTask(Context context, Map<String, Object> params) {
            this.context = context;
            this.params = params;
            // The dialog is built here, on the UI thread inside the click handler, so onPreExecute
            // can show it at once.
            this.customDialogWithMsg = new CustomDialogWithMsg(context, false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            customDialogWithMsg.showLoading("Processing...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            String url = UrlHelper.getEisRestUrlWithRole(context) + "/fcm/deleteUserToken";

            // Remove FCM token from server
            return HttpUtil.send(context, url, "post", params,
                    PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(final String responseStr) {
            customDialogWithMsg.dismiss();
            try {
                // On a server error the raw response text is shown and the user stays logged in,
                // so they can try again.
                if (HttpUtil.hasError(responseStr)) {
                    Toast.makeText(context, responseStr, Toast.LENGTH_LONG).show();
                    return;
                }

                // The local logout and finish happen only after the server has accepted the token
                // removal.
                AppNavigatorLib.logout(context);
                ((Activity) context).finish();

                return;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Failed to process logout, try again", Toast.LENGTH_LONG).show();
            }
        }
    }
}
