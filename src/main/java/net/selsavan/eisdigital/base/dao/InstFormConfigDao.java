/*
 * Reads and writes per-institute form configuration in the instFormConfig table, where each row
 * holds one property value for one form name and institute. Writers clear rows by form or by
 * institute and insert new ones. Readers look up a single propValue by property, form and
 * institute, then convert it to a boolean, string, integer or float. The typed getters catch any
 * exception and fall back to a default (false, empty string or null), so callers cannot tell a
 * missing row from a failed query. The enum overloads write each enum's toString() text into the
 * SQL, while the String overloads bind the names as arguments.
 */
package net.selsavan.eisdigital.base.dao;

import android.content.Context;
import android.database.Cursor;

import com.selsavan.cloud.base.hib.InstFormConfigDomain;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.db.BaseService;
import net.selsavan.eisdigital.enums.ConfigFormName;
import net.selsavan.eisdigital.enums.ConfigPropName;
import net.selsavan.eisdigital.util.StringUtility;

public class InstFormConfigDao extends BaseService {
    public InstFormConfigDao(Context context) {
        super(context);
    }

    /**
     * formName is bound through String.valueOf, so a null formName matches the literal text "null"
     * rather than SQL NULL. instituteId is concatenated, and a null id yields "instituteId=null",
     * which matches no row.
     */
    public void deleteByForm(String formName, Integer instituteId) {
        getDB().execSQL("DELETE FROM instFormConfig WHERE formName=? AND instituteId=" + instituteId,
                new Object[]{String.valueOf(formName)});
    }

    /**
     * The enum's toString() text is placed inside quotes, so this matches rows stored under the
     * constant's string form.
     */
    public void deleteByForm(ConfigFormName formName, Integer instituteId) {
        getDB().execSQL("DELETE FROM instFormConfig WHERE formName='" + formName + "' AND instituteId=" + instituteId);
    }

    /**
     * Removes every form's configuration for one institute; deleteAll() with no argument clears
     * the table for all institutes.
     */
    public void deleteAll(Integer instituteId) {
        getDB().execSQL("DELETE FROM instFormConfig WHERE instituteId=" + instituteId);
    }

    public void deleteAll() {
        getDB().execSQL("DELETE FROM instFormConfig");
    }

    /**
     * The list order must match the INSERT column list: propName, propValue, formName,
     * instituteId, remark. No earlier row is removed first, so saving the same form and property
     * twice leaves two rows.
     */
    public void save(InstFormConfigDomain o) {
        List<Object> fields = new ArrayList<>();
        fields.add(o.getPropName());
        fields.add(o.getPropValue());
        fields.add(o.getFormName());
        fields.add(o.getInstituteId());
        fields.add(o.getRemark());

        getDB().execSQL("INSERT into instFormConfig (propName ,propValue ,formName ,instituteId ,remark) VALUES (?,?,?,?,?) ",
                fields.toArray());

    }

    /**
     * Returns the matching row with the highest id, or null when none exists; the cursor is closed
     * on both paths.
     */
    public InstFormConfigDomain findByFormAndProperty(String formName, String propertyName, Integer instituteId) {
        StringBuilder query = new StringBuilder();
        // The id column is aliased instFornConfigId so the ORDER BY below can sort on it
        // descending. Columns are read by position, so the alias does not change the mapping.
        query.append("SELECT instFormConfigId  instFornConfigId  ,propName ,propValue ,formName ,instituteId ,remark  ");
        query.append(" FROM instFormConfig  ");
        query.append(" WHERE formName=?  ");
        query.append(" AND propName=?  ");
        query.append(" AND instituteId=").append(instituteId);
        query.append(" ORDER BY instFornConfigId DESC ");

        Cursor cursor = getDB().rawQuery(query.toString(),
                new String[]{String.valueOf(formName), String.valueOf(propertyName)});
        InstFormConfigDomain instFormConfig;

        // Only the first row is read. For example, with rows of id 3 and 7 for the same key, the
        // descending order makes id 7 the result.
        if (cursor.moveToNext()) {
            instFormConfig = new InstFormConfigDomain();
            instFormConfig.setInstFormConfigId(cursor.getInt(0));
            instFormConfig.setPropName(cursor.getString(1));
            instFormConfig.setPropValue(cursor.getString(2));
            instFormConfig.setFormName(cursor.getString(3));
            instFormConfig.setInstituteId(cursor.getInt(4));
            instFormConfig.setRemark(cursor.getString(5));
            cursor.close();
            return instFormConfig;
        }

        cursor.close();
        return null;
    }

    // Not implemented; always returns null
    public List<InstFormConfigDomain> findByForm(String formName) {
        return null;
    }

    /**
     * Returns true only when the first matching row has a non-empty value that
     * Boolean.parseBoolean accepts, which is "true" in any letter case. "yes", "1", empty, no row
     * or any exception all give false.
     */
    public boolean getConfigBoolean(String propName, String formName, Integer instituteId) {
        try {
            String stmt = "SELECT propValue FROM instformconfig WHERE propName=? AND formName=? AND instituteId=" + instituteId;
            // try-with-resources closes the cursor even on the early return. There is no ORDER BY,
            // so when several rows match, the query does not fix which one comes first.
            try (Cursor cursor = getDB().rawQuery(stmt, new String[]{String.valueOf(propName), String.valueOf(formName)})) {
                if (cursor.moveToNext()) {
                    if (StringUtility.isNotEmpty(cursor.getString(0)))
                        return Boolean.parseBoolean(cursor.getString(0));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
    /**
     * Same result rules as the String overload, but the enum values are written into the statement
     * as quoted text instead of bound arguments.
     */
    public boolean getConfigBoolean(ConfigPropName propName, ConfigFormName formName, Integer instituteId) {
        try {
            String stmt = "SELECT propValue FROM instformconfig WHERE propName='" + propName + "' AND formName='" + formName + "' AND instituteId=" + instituteId;
            try (Cursor cursor = getDB().rawQuery(stmt, null)) {
                if (cursor.moveToNext()) {
                    if (StringUtility.isNotEmpty(cursor.getString(0)))
                        return Boolean.parseBoolean(cursor.getString(0));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the first matching non-empty value as stored; an empty value, no row and any
     * exception all give "".
     */
    public String getConfigString(String propName, String formName, Integer instituteId) {
        try {
            String stmt = "SELECT propValue FROM instformconfig WHERE propName=? AND formName=? AND instituteId=" + instituteId;
            try (Cursor cursor = getDB().rawQuery(stmt, new String[]{String.valueOf(propName), String.valueOf(formName)})) {
                if (cursor.moveToNext()) {
                    if (StringUtility.isNotEmpty(cursor.getString(0)))
                        return cursor.getString(0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public String getConfigString(ConfigPropName propName, ConfigFormName formName, Integer instituteId) {
        try {
            String stmt = "SELECT propValue FROM instformconfig WHERE propName='" + propName + "' AND formName='" + formName + "' AND instituteId=" + instituteId;
            try (Cursor cursor = getDB().rawQuery(stmt, null)) {
                if (cursor.moveToNext()) {
                    if (StringUtility.isNotEmpty(cursor.getString(0)))
                        return cursor.getString(0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Parses with Integer.parseInt, so a non-numeric value such as "abc" throws, is caught and
     * printed, and null is returned. Null is also returned for no row or an empty value, so
     * callers unboxing to int must handle null.
     */
    public Integer getConfigInt(ConfigPropName propName, ConfigFormName formName, Integer instituteId) {
        try {
            String stmt = "SELECT propValue FROM instformconfig WHERE propName='" + propName + "' AND formName='" + formName + "' AND instituteId=" + instituteId;
            try (Cursor cursor = getDB().rawQuery(stmt, null)) {
                if (cursor.moveToNext()) {
                    if (StringUtility.isNotEmpty(cursor.getString(0)))
                        return Integer.parseInt(cursor.getString(0));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Works like getConfigInt but uses Float.parseFloat, so "2.5" gives 2.5f and an unparseable
     * value gives null.
     */
    public Float getConfigFloat(ConfigPropName propName, ConfigFormName formName, Integer instituteId) {
        try {
            String stmt = "SELECT propValue FROM instformconfig WHERE propName='" + propName + "' AND formName='" + formName + "' AND instituteId=" + instituteId;
            try (Cursor cursor = getDB().rawQuery(stmt, null)) {
                if (cursor.moveToNext()) {
                    if (StringUtility.isNotEmpty(cursor.getString(0)))
                        return Float.parseFloat(cursor.getString(0));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
