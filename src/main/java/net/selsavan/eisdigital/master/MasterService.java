/*
 * Maintains local database tables for institute menus, permissions, form configuration and cached
 * content. It extends BaseService for the database handle that getDB returns, and its constructor
 * opens three DAOs. Menus are stored as module-app rows, with permission rows under each module.
 * findAllPermittedMenus joins these back into Menu objects with their SubMenu lists, and the save
 * and delete methods are the steps a sync uses to replace them. The remaining methods empty whole
 * tables with plain DELETE statements.
 */
package net.selsavan.eisdigital.master;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.selsavan.base.hib.InstModuleApp;
import com.selsavan.base.hib.PermissionApp;
import com.selsavan.mobile.menu.Menu;
import com.selsavan.mobile.menu.SubMenu;

import java.util.List;

import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.dao.InstModuleAppDao;
import net.selsavan.eisdigital.base.dao.PermissionAppDao;
import net.selsavan.eisdigital.db.BaseService;

public class MasterService extends BaseService {

    InstModuleAppDao instModuleAppDao;
    PermissionAppDao permissionAppDao;
    InstFormConfigDao instFormConfigDao;

    /**
     * Each DAO is opened here, so callers need not open them. The service's own database handle is
     * opened separately with open(), as MasterSyncService does right after construction.
     */
    public MasterService(Context context) {
        super(context);
        instModuleAppDao = new InstModuleAppDao(context);
        instModuleAppDao.open();
        permissionAppDao = new PermissionAppDao(context);
        permissionAppDao.open();
        instFormConfigDao = new InstFormConfigDao(context);
        instFormConfigDao.open();
    }

    public void deleteAllVideoPlayingTime() {
        String sql = "DELETE FROM videoplayingtime";
        getDB().execSQL(sql);
    }

    /**
     * Looks only at the first row for the institute (LIMIT 1). It returns true when that row's
     * instFormConfigId is non-zero, and false when there is no row or the id is 0. The finally
     * block closes the cursor on both return paths.
     */
    public boolean isFormConfigAvailable(Integer instId) {
        String sql = "SELECT instFormConfigId FROM instformconfig WHERE instituteId=" + instId + " LIMIT 1";
        Cursor cursor = getDB().rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                Integer instFormConfigId = cursor.getInt(0);
                if (instFormConfigId != 0)
                    return true;
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    /**
     * Each app is given instId before saving, so its row is stored under that institute whatever
     * the server sent. A failed save is logged and the loop continues, so one bad row does not
     * stop the rest. Null or empty input does nothing.
     */
    public void saveAllInstModuleApp(List<InstModuleApp> instModuleApps, Integer instId) {
        if (instModuleApps != null && !instModuleApps.isEmpty()) {
            for (InstModuleApp instModuleApp : instModuleApps) {
                try {
                    instModuleApp.setInstituteId(instId);
                    instModuleAppDao.save(instModuleApp);
                } catch (Exception e) {
                    Log.e("saveAllInstModule()--", e.toString());
                }
            }
        }
    }
    /**
     * Loads the module menus for the institute, then fills each menu with its permission
     * sub-menus, using one DAO query per menu. Returns null if the menu query itself throws. If a
     * later sub-menu query throws, the loop ends but the partly filled list is still returned.
     */
    public List<Menu> findAllPermittedMenus(Integer instId){
        List<Menu> menus = null;
        try {
            menus = instModuleAppDao.findAllMenuByInstId(instId);
            if (menus != null && !menus.isEmpty()) {
                for (Menu menu : menus) {
                    List<SubMenu> permissions = permissionAppDao.findAllSubMenus(menu.getInstModuleAppId(), instId);
                    menu.setSubMenus(permissions);
                }
            }
        } catch (Exception e) {
            Log.e("saveAllInstModule()--", e.toString());
        }
        return menus;
    }

    public void deleteAllInstModuleApp(Integer instId) {
        try {
            instModuleAppDao.deleteAll(instId);
        } catch (Exception e) {
            Log.e("deleteAllInstModule()--", e.toString());
        }
    }

    /**
     * Unlike module apps, the institute id is passed to the DAO instead of being set on the
     * object. Failed rows are logged and skipped.
     */
    public void saveAllInstPermissionApp(List<PermissionApp> permissionApps, Integer instId) {
        if (permissionApps != null && !permissionApps.isEmpty()) {
            for (PermissionApp permissionApp : permissionApps) {
                try {
                    permissionAppDao.save(permissionApp, instId);
                } catch (Exception e) {
                    Log.e("saveAllInstModule()--", e.toString());
                }
            }
        }
    }

    public void deleteAllPermissionApp(Integer instModuleAppId, Integer instId) {
        try {
            permissionAppDao.deleteAll(instModuleAppId, instId);
        } catch (Exception e) {
            Log.e("deleteAllPermission()--", e.toString());
        }
    }

    public void deleteAllConfig(){
        instFormConfigDao.deleteAll();
    }

    /**
     * Empties nine online-test tables. Each DELETE runs as its own statement, so an exception
     * partway leaves the earlier tables already emptied.
     */
    public void truncateOnlineTestRelatedTables() {
        getDB().execSQL("DELETE FROM ottopic");
        getDB().execSQL("DELETE FROM otsubject");
        getDB().execSQL("DELETE FROM ottest");
        getDB().execSQL("DELETE FROM otquestion");
        getDB().execSQL("DELETE FROM ottestquestion");

        getDB().execSQL("DELETE FROM ottestconfig");
        getDB().execSQL("DELETE FROM ottestresult");
        getDB().execSQL("DELETE FROM ottestquestionresult");

        getDB().execSQL("DELETE FROM ottestcatdisplay");
    }

    public void deleteAllDashboardContents() {
        getDB().execSQL("DELETE FROM dashboardcontentitem");
    }
}
