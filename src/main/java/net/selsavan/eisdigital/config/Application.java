/*
 * Process-wide Application that records itself and a static context. In onCreate it creates the
 * SettingsService and SchedulerJob and loads settings into Values.config. doStartupWorksUserLogin
 * depends on that config and runs the student startup sync only when auto sync is on. Errors are
 * logged rather than propagated.
 */
package net.selsavan.eisdigital.config;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Timer;

import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.SchedulerJob;

public class Application extends android.app.Application {

    private static final String LOG_TAG = Application.class.getSimpleName();
    private static Application instance;
    public static Context context;
    private static SchedulerJob schedulerJob;
    private static SettingsService settingsService;

    final Handler handler;
    private static Timer timer;
    
    /**
     * instance is set when the system constructs the app, before onCreate, so getInstance works
     * from then on.
     */
    public Application() {
        instance = this;
        handler = new Handler();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {    
            // context must be set before loadLocalConfig, because that method passes the static
            // context on.
            context = this;     
            settingsService= new SettingsService(this);
            schedulerJob = new SchedulerJob(this);
            loadLocalConfig();
        } catch (Throwable e) {
            Log.e(LOG_TAG,e.getMessage()+"");
        }
    }
    
    
    
    @Override
    protected void attachBaseContext(Context base) {    	
        super.attachBaseContext(base);
    }
    
    public void loadLocalConfig() {
        try {
        	settingsService.loadConfig(context);
        } catch (Throwable e) {
            Log.e(LOG_TAG, e.toString());
        }
    }

    public void doStartupWorksUserLogin() {
        Log.i(LOG_TAG, "-----doStartupWorksUserLogin()-----");
               
        // Values.config must already be loaded by loadLocalConfig.
        if(Values.config.getAutoSyncStatus()){
			try{
				// Role matching ignores case, so "STUDENT" and "public_user" match. Any error,
				// including one from a null role, is logged and swallowed.
				if( PrefHelper.get(context).getRole().equalsIgnoreCase("Student") || PrefHelper.get(context).getRole().equalsIgnoreCase("Public_User") ){
					schedulerJob.syncMastersForStudentStartup();
				}	
			}catch(Throwable e){
				Log.e( LOG_TAG,  e.toString() );
			}
	    }
	}
    
    public static Application getInstance() {
        if (instance == null) {
            // Thrown only if the constructor has not run.
            throw new IllegalStateException();
        }
        return instance;
    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
    }
    
    /**
     * Cancels the timer and clears it, so a second call does nothing.
     */
    public void stopTimerEIS() {
        if (timer != null) {
            Log.e("timer===> ",String.valueOf(timer));
            timer.cancel();
            timer = null;
            Log.e(LOG_TAG, "Schedule Timer Stopped");
        }
    }

}
