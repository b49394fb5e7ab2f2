/*
 * Writes rows to the local otlanguage table, and clears it, through the database handle from
 * BaseService.
 */
package net.selsavan.eisdigital.student.dao;

import android.content.Context;

import com.selsavan.onlinetest.hib.OtLanguage;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.db.BaseService;

/**
 * Data access for otlanguage, the languages a section-wise test is offered in.
 */
public class OtLanguageDao extends BaseService {

    public OtLanguageDao(Context context) {
        super(context);
    }

    public void save(OtLanguage obj) {
        // Values are bound by position, so their order must match the column list of the INSERT.
        List<Object> params = new ArrayList<Object>();
        params.add(obj.getOtLanguageId());
        params.add(obj.getName());
        params.add(obj.getShortCode());
        getDB().execSQL("INSERT INTO otlanguage(otLanguageId, name, shortCode) VALUES(?,?,?) ",
                params.toArray());
    }

    public void deleteAll() {
        getDB().execSQL("DELETE FROM otlanguage");
    }
}
