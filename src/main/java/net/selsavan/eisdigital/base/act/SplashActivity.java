/*
 * Decides where the app goes after launch. After a 100 ms delay, a user who is not logged in is
 * sent on by AppNavigator after a further 500 ms. A logged-in user instead triggers
 * SplashCallValidation, a background POST to the server. Its response, or a failure message built
 * from the error, becomes a SplashValidationResponseDto that opens WelcomeMessageActivity; a null
 * DTO falls back to AppNavigator's next screen.
 */
package net.selsavan.eisdigital.base.act;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.mobile.dto.SplashValidationResponseDto;

import java.util.HashMap;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.PermissionUtility;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;
import com.selsavan.util.CustomResponseCode;

public class SplashActivity extends AppCompatActivity {

    Context context;
    Handler handler;
    String app_name;
    PermissionUtility permissionUtility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash_activity);

        context = this;

        handler = new Handler();
        permissionUtility = new PermissionUtility(context);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSplashProcess();
            }
        }, 100);
    }


    private void startSplashProcess() {
        // app_name is set here, before the validation task starts, because the failure messages
        // use it as their title.
        app_name = getResources().getString(com.ixvevo.brand.R.string._eis_app_name);
        getResources().getString(com.ixvevo.brand.R.string._eis_debug_status).equalsIgnoreCase("true");

        if (PrefHelper.isUserLoggedIn(context)) {
            new SplashCallValidation().execute();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppNavigator.nextFromSplash(context);
                }
            }, 500);
        }
    }

    /**
     * Builds a DTO locally so failures are shown on the same welcome screen as server responses.
     */
    private void setWelcomeMsgAndOpen(String title, String msg, Integer responseCode) {
        SplashValidationResponseDto dto = new SplashValidationResponseDto();
        dto.setTitle(title);
        dto.setDescription(msg);
        dto.setResponseCode(responseCode);

        openWelcomeMsgAct(dto);
    }

    /**
     * This screen is finished here only when the welcome screen opens; the null path does not call
     * finish in this method.
     */
    private void openWelcomeMsgAct(SplashValidationResponseDto responseDto) {
        if (responseDto != null) {
            Intent intent = new Intent(context, WelcomeMessageActivity.class);
            intent.putExtra("splashResponseDto", responseDto);
            context.startActivity(intent);
            finish();
        } else {
            AppNavigator.nextFromSplash(context);
        }
    }

    public class SplashCallValidation extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The request body sends the app version and a branding code; the branch code falls
            // back to the project type when it is empty.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("versionName", UtilityService.getVersionName(context));

            String branchCode = getResources().getString(com.ixvevo.brand.R.string._eis_main_branch_icode);
            branchCode = StringUtility.isEmpty(branchCode) ? getResources().getString(com.ixvevo.brand.R.string._eis_project_type) : branchCode;
            map.put("appBrandingCode", branchCode);

            String url = UrlHelper.getEisRestUrlWithRole(context) + "/splashCallValidation";
            // Public users are validated against the open LMS endpoint instead of the role-based
            // one; both requests send the stored access token.
            if (PrefHelper.get(context).getPublicUser()) {
                url = UrlHelper.getOpenLmsUrl(context) + "/open_lms" + "/splashCallValidation";
            }
            return HttpUtil.send(context, url, "post", map, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // An error response is not parsed; its text becomes the welcome message
                // description with FAIL_MSG.
                boolean hasError = HttpUtil.hasError(response);
                if (hasError) {
                    setWelcomeMsgAndOpen(app_name, response, CustomResponseCode.FAIL_MSG);
                    return;
                }
                SplashValidationResponseDto responseDto = (SplashValidationResponseDto) JsonUtil.jsonToObject(response, SplashValidationResponseDto.class);
                openWelcomeMsgAct(responseDto);
            } catch (Exception e) {
                // Parse and navigation errors also end on the welcome screen, with the exception
                // message after a fixed prefix.
                setWelcomeMsgAndOpen(app_name, "Unable to validate user -\n\n" + e.getMessage(), CustomResponseCode.FAIL_MSG);
            }
        }

    }
}
