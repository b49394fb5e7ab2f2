/*
 * Wipes the locally cached data of a signed-in institution. It clears the video playing times, the
 * push messages for the institution, the per-menu permissions and module apps, the config, the
 * dashboard contents and the online-test tables, then empties five file directories. The
 * constructor opens both database services, so an instance must be constructed before
 * deleteAllDataFromDB is called. Each step runs in its own try block, so one failing step is
 * printed and the later steps still run.
 */
package net.selsavan.eisdigital.base.service;

import android.content.Context;

import com.selsavan.mobile.menu.Menu;

import java.util.List;

import net.selsavan.eisdigital.base.dao.PushNotificationHandlerService;
import net.selsavan.eisdigital.master.MasterService;
import net.selsavan.eisdigital.util.FileUtility;

public class CleanupService {
    Context context;
    PushNotificationHandlerService pushNotificationHandlerService;
    MasterService masterService;

    /**
     * Both services are opened here and are not closed anywhere in this class, so they stay open
     * for the lifetime of the instance.
     */
    public CleanupService(Context context) {
        this.context = context;

        pushNotificationHandlerService = new PushNotificationHandlerService(context);
        pushNotificationHandlerService.open();

        masterService = new MasterService(context);
        masterService.open();
    }

    /**
     * The order matters in one place only: the permitted-menu list is read before
     * deleteAllInstModuleApp runs, so each menu's instModuleAppId is still available for
     * deleteAllPermissionApp. A failure in any step is caught as Throwable and printed, and the
     * method still returns normally.
     */
    public void deleteAllDataFromDB(Integer instId) {
        try {
            masterService.deleteAllVideoPlayingTime();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            pushNotificationHandlerService.deleteAllMessagesFromMobileDatabase(instId);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            List<Menu> list = masterService.findAllPermittedMenus(instId);
            // A null menu list skips the per-menu permission deletes, but the module apps for
            // instId are still deleted.
            if (list != null) {
                for (Menu menu : list) {
                    masterService.deleteAllPermissionApp(menu.getInstModuleAppId(), instId);
                }
            }

            masterService.deleteAllInstModuleApp(instId);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            masterService.deleteAllConfig();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            masterService.deleteAllDashboardContents();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            masterService.truncateOnlineTestRelatedTables();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            deleteAllLogFiles();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name, this empties the TEMP, server images, log, screenshots and APP_DIR
     * directories, each in its own try block. A missing or locked directory therefore does not
     * stop the ones after it.
     */
    private void deleteAllLogFiles() {
        try {
            FileUtility.deleteAllFiles(FileUtility.TEMP);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            FileUtility.deleteAllFiles(FileUtility.SERVER_IMAGES_DIR);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            FileUtility.deleteAllFiles(FileUtility.LOG_DIR);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            FileUtility.deleteAllFiles(FileUtility.SCREENSHOTS_DIR);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            FileUtility.deleteAllFiles(FileUtility.APP_DIR);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
