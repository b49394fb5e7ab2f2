/*
 * Keeps the dashboard content items in the local dashboardcontentitem table through the database
 * from BaseService. save inserts one row per call with a caller-supplied seq, findAll reads every
 * row back in seq order, and deleteAll empties the table. save does no duplicate check, so rows
 * build up until deleteAll runs.
 */
package com.selsavan.openlms.dao;

import android.content.Context;
import android.database.Cursor;

import com.selsavan.openlms.dto.OpenLmsDashContentItem;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.db.BaseService;

public class DashboardContentItemDao extends BaseService {

    public DashboardContentItemDao(Context context) {
        super(context);
    }

    public void save(OpenLmsDashContentItem dto, Integer seq) {
        StringBuilder sql = new StringBuilder();

        List<Object> args = new ArrayList<Object>();

        args.add(dto.getContentAction());
        args.add(dto.getTitle());
        args.add(dto.getImagePath());
        // SQLite has no boolean type, so the flag is stored as 1 or 0. A null flag is stored as 0
        // and reads back as false.
        args.add(dto.getIsDefaultIcon() != null && dto.getIsDefaultIcon() ? 1 : 0);
        // seq alone decides the order findAll returns. Rows with equal seq have no defined order
        // between them.
        args.add(seq);

        sql.append("INSERT INTO dashboardcontentitem(contentAction,title,imagePath,isDefaultIcon,seq) ");
        sql.append("VALUES(?,?,?,?,?) ");

        getDB().execSQL(sql.toString(), args.toArray());
    }

    public List<OpenLmsDashContentItem> findAll() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT  contentAction ,title ,imagePath  ,isDefaultIcon  ");
        sql.append("FROM dashboardcontentitem ");
        sql.append("ORDER BY seq ASC");

        Cursor cursor = getDB().rawQuery(sql.toString(), null);

        List<OpenLmsDashContentItem> result = new ArrayList<OpenLmsDashContentItem>();
        while (cursor.moveToNext()) {
            OpenLmsDashContentItem item = new OpenLmsDashContentItem();
            // The read index follows the SELECT column order, so changing the column list means
            // changing these reads to match.
            int i = 0;
            item.setContentAction(cursor.getString(i++));
            item.setTitle(cursor.getString(i++));
            item.setImagePath(cursor.getString(i++));
            // Any positive stored value reads as true, and 0 reads as false.
            item.setIsDefaultIcon(cursor.getInt(i++) > 0);
            result.add(item);

        }
        cursor.close();
        return result;
    }

    public void deleteAll() {
        getDB().execSQL("DELETE FROM dashboardcontentitem");
    }
}
