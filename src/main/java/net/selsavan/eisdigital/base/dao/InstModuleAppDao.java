/*
 * Stores per-institute module entries in the instmoduleapp table and reads back those flagged as
 * menus, in sequence order, as Menu objects. An institute's entries are cleared with deleteAll
 * before new ones are saved. save writes the incoming instModuleAppId into its own column.
 */
package net.selsavan.eisdigital.base.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selsavan.base.hib.InstModuleApp;
import com.selsavan.mobile.menu.Menu;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.db.BaseService;

public class InstModuleAppDao extends BaseService {
    public InstModuleAppDao(Context context) {
        super(context);
    }

    public void save(InstModuleApp instModuleApp) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("instModuleAppId", instModuleApp.getInstModuleAppId());
        contentValues.put("restAction", instModuleApp.getRestAction());
        contentValues.put("isMenu", instModuleApp.getIsMenu());
        contentValues.put("sequence", instModuleApp.getSequence());
        contentValues.put("remark", instModuleApp.getRemark());
        contentValues.put("name", instModuleApp.getName());
        contentValues.put("instituteId", instModuleApp.getInstituteId());

        // insertOrThrow throws SQLException when the insert fails, for example on a constraint
        // violation, instead of returning -1 as insert does.
        getDB().insertOrThrow("instmoduleapp", null, contentValues);
    }

    public List<Menu> findAllMenuByInstId(Integer instituteId) {
        List<Menu> menuList = new ArrayList<>();

        String columns[] = new String[]{"instModuleAppId", "restAction", "isMenu", "sequence",
                "remark", "name", "instituteId"};
        // isMenu=1 keeps only entries flagged as menus, and the sequence column sorts them
        // ascending.
        String whereClause = "instituteId=" + instituteId + " AND isMenu=1";
        Cursor cursor = getDB().query("instmoduleapp", columns, whereClause, null, null, null, "sequence");
        while (cursor.moveToNext()) {
            Menu menu = new Menu();
            menu.setInstModuleAppId(cursor.getInt(0));
            menu.setRestAction(cursor.getString(1));
            // Any positive stored isMenu maps to true, though the filter above admits only 1.
            menu.setIsMenu(cursor.getInt(2) > 0);
            menu.setSequence(cursor.getInt(3));
            menu.setRemark(cursor.getString(4));
            menu.setName(cursor.getString(5));
            menu.setInstituteId(cursor.getInt(6));
            menuList.add(menu);
        }
        cursor.close();
        return menuList;
    }

    public void deleteAll(Integer instId){
        this.getDB().execSQL("DELETE FROM instmoduleapp WHERE instituteId="+instId);
    }
}
