/*
 * Runs in the background for each push message queued by the messaging service. It rebuilds the
 * message fields from the work input and stores user-visible messages in the local push message
 * store. It then acts on control actions: a configuration update syncs institute form settings, a
 * permission update re-syncs permissions, and a forced logout clears local state. showNotifInApp
 * is shared with the messaging service, so the set of control actions both hides notification
 * targets and skips storage.
 */
package net.selsavan.eisdigital.msg;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.selsavan.pushnotify.MsgEnum;

import java.util.Map;

import net.selsavan.eisdigital.base.act.LogoutActivity;
import net.selsavan.eisdigital.base.dao.PushNotificationHandlerService;
import net.selsavan.eisdigital.base.service.CleanupService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.master.MasterSyncService;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;

public class NotifWorker extends Worker {

    /**
     * Kept for the database helper, preferences and sync services used in processFCMData.
     */
    Context context;
    public NotifWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.context=context;
    }

    /**
     * Always reports success, because processFCMData swallows its own failures; WorkManager
     * therefore never retries a message.
     */
    @NonNull
    @Override
    public Result doWork() {
        Log.i("NOTIF_WORKER", "================doWork()==================");

        String title = getInputData().getString("title");
        String body = getInputData().getString("body");
        String action = getInputData().getString("action");
        // Defaults of 0 match the values the sender writes when a field is missing.
        Long msgDateTime = getInputData().getLong("msgDateTime",0);
        Integer instId = getInputData().getInt("instId",0);

        String jsonData = getInputData().getString("jsonData");

        processFCMData(title, body, action, msgDateTime, jsonData, instId);

        return Result.success();
    }

    private void processFCMData(String title, String body, String action, Long msgDateTime, String jsonData, Integer instId) {
        try {
            PushNotificationHandlerService pushNotificationHandlerService = new PushNotificationHandlerService(context);
            pushNotificationHandlerService.open();

            // 0 means the payload carried no instituteId, so the stored institute is used for both
            // saving and syncing.
            if (instId == 0)
                instId = PrefHelper.get(context).getInstId();

            // A null action throws here and the outer catch logs it, so nothing is saved or
            // synced.
            if(showNotifInApp(action))
                pushNotificationHandlerService.savePushMessage(title, body, action, jsonData, msgDateTime, instId);

            if(action.equals(MsgEnum.ACT_UPDATE_CONFIGURATION.toString())){
                String role = PrefHelper.get(context).getRole();
                String accessToken = PrefHelper.get(context).getAccessToken();

                // Config sync needs a token; when logged out the update is ignored.
                if(StringUtility.isNotEmpty(accessToken)) {
                    MasterSyncService masterSyncService = new MasterSyncService(context, false);

                    //update inst config - formLabels, configProps
                    masterSyncService.syncInstFormConfigProps(instId, role, accessToken);

                    if(role!=null && role.equalsIgnoreCase("Public_User"))
                        masterSyncService.openLmsReconfigure(accessToken, false);
                    else if(role!=null && role.equalsIgnoreCase("Student"))
                        ;
                }

            }
            else if(action.equals(MsgEnum.ACT_UPDATE_PERMISSION.toString())){
                Integer userId = PrefHelper.get(context).getUserId();
                String role = PrefHelper.get(context).getRole();
                String accessToken = PrefHelper.get(context).getAccessToken();

                // A permission update is ignored while logged out.
                if(StringUtility.isEmpty(accessToken))
                    return;

                try{
                    // A userId in the payload overrides the stored one. If parsing fails, the
                    // stored id is kept and the sync still runs.
                    Map<String, String> messageData= (Map<String, String>) JsonUtil.jsonToObject(jsonData, Map.class);
                    if(StringUtility.isNotEmpty(messageData.get("userId")))
                        userId = Integer.parseInt(messageData.get("userId"));
                }
                catch (Throwable t){
                    t.printStackTrace();
                }

                MasterSyncService masterSyncService = new MasterSyncService(context, false);

                //update permission
                masterSyncService.syncPermission(userId, instId, role, accessToken);
            }
            else if(action.equals(MsgEnum.ACT_FORCE_LOGOUT.toString())){
                CleanupService cleanupService=new CleanupService(context);
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences appPreference=context.getSharedPreferences(PrefHelper.getAppPref(context), 0);

                LogoutActivity.postLogoutCleanupTask(cleanupService, appPreference);
            }
            else if(action.equals(MsgEnum.ACT_DEVICE_UNINSTALL_CHECK.toString())){

            }
        }
        catch(Throwable th){
            // Failures are only logged; the worker still returns success.
            Log.e("NOTIF_WORKER", ""+th);
        }
    }

    /**
     * Returns false for exactly five control actions and true for every other action. Both the
     * storage step here and the messaging service's fallback inbox intent depend on it.
     */
    static boolean showNotifInApp(String action){
        return !(action.equals(MsgEnum.ACT_ASK_QUESTION_DTO.toString())
                || action.equals(MsgEnum.ACT_DEVICE_UNINSTALL_CHECK.toString())
                || action.equals(MsgEnum.ACT_UPDATE_CONFIGURATION.toString())
                || action.equals(MsgEnum.ACT_UPDATE_PERMISSION.toString())
                || action.equals(MsgEnum.ACT_FORCE_LOGOUT.toString()));
    }
}
