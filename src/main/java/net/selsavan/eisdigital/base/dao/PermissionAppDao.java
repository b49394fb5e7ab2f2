/*
 * Stores per-institute permission entries in the permissionapp table and reads the entries flagged
 * as menus for one module as SubMenu items, in sequence order. It also looks up the
 * permissionAppId recorded for a REST action string. The Context is kept so save can call
 * PrefHelper.isClassApps and read string resources when relabelling names.
 */
package net.selsavan.eisdigital.base.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selsavan.base.hib.PermissionApp;
import com.selsavan.mobile.menu.SubMenu;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.db.BaseService;
import net.selsavan.eisdigital.util.StringUtility;

public class PermissionAppDao extends BaseService {
    Context context;
    public PermissionAppDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The row is stored under the instituteId argument passed in, not a value taken from the
     * PermissionApp.
     */
    public void save(PermissionApp permissionApp, Integer instituteId) {

        String name = permissionApp.getName();
        if (StringUtility.isNotEmpty(name)){
            // When PrefHelper.isClassApps returns true, "Employee" and then "Emp" are replaced by
            // the capp_emp_label string. Both checks run in order on the same string, so in
            // "Employee List" the "Employee" is replaced first and the second check sees only that
            // result.
            if(PrefHelper.isClassApps(context)){
                if(name.contains("Employee")){
                    name = name.replace("Employee", context.getResources().getString(R.string.capp_emp_label));
                }if(name.contains("Emp")){
                    name = name.replace("Emp", context.getResources().getString(R.string.capp_emp_label));
                }
            }
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("permissionAppId", permissionApp.getPermissionAppId());
        contentValues.put("instModuleAppId", permissionApp.getInstModuleAppId());
        contentValues.put("restAction", permissionApp.getRestAction());
        contentValues.put("isMenu", permissionApp.getIsMenu());
        contentValues.put("sequence", permissionApp.getSequence());
        contentValues.put("defPermission", permissionApp.getDefPermission());
        contentValues.put("name", name);
        contentValues.put("instituteId", instituteId);

        // insertOrThrow throws on a failed insert rather than returning -1.
        getDB().insertOrThrow("permissionapp", null, contentValues);
    }

    public List<SubMenu> findAllSubMenus(Integer instModuleId, Integer instituteId){

        // Selects only rows with isMenu=1 for that module and institute, ordered ascending by
        // sequence.
        String stmt = "SELECT pa.permissionAppId, pa.instModuleAppId, pa.restAction, pa.isMenu, pa.sequence, pa.defPermission, pa.name " +
                "FROM permissionapp pa  WHERE pa.instModuleAppId=? AND pa.isMenu=1 AND pa.instituteId=? ORDER BY pa.sequence";
        // Both ids are bound as text through toString, so a null instModuleId or instituteId
        // throws NullPointerException before any query runs.
        String selParm[] = new String[]{instModuleId.toString(),instituteId.toString()};
        Cursor cursor = getDB().rawQuery(stmt,selParm);
        List<SubMenu> subMenuList = new ArrayList<>();
        while(cursor.moveToNext()){
            SubMenu subMenu = new SubMenu();
            subMenu.setPermissionAppId(cursor.getInt(0));
            subMenu.setInstModuleAppId(cursor.getInt(1));
            subMenu.setRestAction(cursor.getString(2));
            subMenu.setIsMenu(cursor.getInt(3)>0);
            subMenu.setSequence(cursor.getInt(4));
            subMenu.setDefPermission(cursor.getString(5));
            subMenu.setName(cursor.getString(6));
            subMenuList.add(subMenu);

        }
        cursor.close();
        return subMenuList;
    }

    /**
     * Clears permissions for one module within one institute only; rows of the institute's other
     * modules stay.
     */
    public void deleteAll(Integer instModuleId, Integer instituteId){
        this.getDB().execSQL("DELETE FROM permissionapp WHERE instModuleAppId="+instModuleId+" AND instituteId="+instituteId);
    }

    /**
     * Returns the first matching permissionAppId, or null when no row has that restAction for the
     * institute. A null instituteId throws NullPointerException at toString.
     */
    public Integer getPermission(String restApi, Integer instituteId){
        String stmt = "SELECT permissionAppId FROM permissionapp pa  WHERE pa.instituteId=? AND pa.restAction=?";
        String selParm[] = new String[]{instituteId.toString(),restApi};
        Cursor cursor = getDB().rawQuery(stmt,selParm);
        Integer permissionAppId = null;
        if(cursor.moveToNext()){
            permissionAppId = cursor.getInt(0);
        }
        cursor.close();
        return permissionAppId;
    }
}
