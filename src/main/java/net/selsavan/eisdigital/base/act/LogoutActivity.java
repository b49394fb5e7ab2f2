/*
 * Clears the signed-in session as soon as this screen is created, then offers a way back to login.
 * onCreate runs postLogoutCleanupTask, which deletes the institute's local database data, removes
 * the shared preferences and resets the home screen's static caches. It then stops the application
 * timer. Both the login button and Back open the login flow through AppNavigator and close this
 * screen.
 */
package net.selsavan.eisdigital.base.act;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.service.CleanupService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.config.Application;
import net.selsavan.eisdigital.student.dashboard.home.FragmentHome;
import net.selsavan.eisdigital.student.dashboard.home.FragmentHomeService;

public class LogoutActivity extends AppCompatActivity {

    Context context;
    CleanupService cleanupService;

    /**
     * Static so it can run without this screen. The database delete reads the institute id from
     * PrefHelper before the preferences are removed, and it is skipped when PrefHelper has no
     * instance.
     */
    public static void postLogoutCleanupTask(CleanupService cleanupService, SharedPreferences prefs){
        if(PrefHelper.get() != null){
            cleanupService.deleteAllDataFromDB(PrefHelper.get().getInstId());
        }
        PrefHelper.removeSharedPreferences(prefs);

        // Resetting these statics keeps the next session from reusing the previous user's home
        // content.
        FragmentHome.contentTypes = null;
        FragmentHomeService.cachedData = new HashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);

        context = this;
        setScreenBackground();

        cleanupService = new CleanupService(context);

        SharedPreferences prefs = getSharedPreferences(PrefHelper.getAppPref(context), MODE_PRIVATE);
        postLogoutCleanupTask(cleanupService, prefs);

        Application.getInstance().stopTimerEIS();
    }

    private void setScreenBackground() {
        if (PrefHelper.isClassApps(context)) {
            findViewById(R.id.layoutLogoutActivity).setBackground(ContextCompat.getDrawable(context, R.drawable.image_bg_dash_classapps));
        }
    }


    public void onLoginAgain(View view) {
        finish();
        AppNavigator.login(context, true, null, null, null, null);
    }

    @Override
    public void onBackPressed() {
        AppNavigator.login(context, true, null, null, null, null);
        finish();
    }

}
