/*
 * Stores and reads batch rows in the shared SQLite database and maps them to and from Batch
 * objects, always scoped by institute id. Every call goes through the handle inherited from
 * BaseService, so open() must already have run on some BaseService instance, otherwise getDB()
 * returns null. Dates are written as epoch milliseconds through DateUtility and converted back on
 * read.
 */
package net.selsavan.eisdigital.dao;

import android.content.Context;
import android.database.Cursor;

import com.selsavan.stud.hib.Batch;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.db.BaseService;
import net.selsavan.eisdigital.util.DateUtility;

public class BatchDao extends BaseService {
	public BatchDao(Context context) {
		super(context);
	}

	/**
	 * The caller supplies batchId, so the table's autoincrement is bypassed; inserting an id that
	 * already exists breaks the primary key and execSQL throws. The status and batDisplayName
	 * columns are not written and stay NULL.
	 */
	public void save(Batch b, Integer instId) {
		List<Object> params = new ArrayList<>();
		params.add(b.getBatchId());
		params.add(b.getBatchName());
		params.add(b.getSchedule());
		params.add(b.getRemark());
		params.add(b.getDisplayBatchName());
		params.add(instId);
		params.add(DateUtility.dateToMillisec(b.getDateFrom()));
		params.add(DateUtility.dateToMillisec(b.getDateTo()));
		String sql = "INSERT INTO batch(batchId,batchName,schedule"
				+ ",remark,displayBatchName,instituteId,dateFrom,dateTo) VALUES(?,?,?,?,?,?,?,?) ";
		getDB().execSQL(sql, params.toArray());
	}

	/**
	 * Returns null when no row has this batchId. Because batchId is the primary key, there is at
	 * most one match. The cursor indexes 0 to 7 follow the order of the SELECT list, so any change
	 * to that list must be mirrored in the getters below.
	 */
	public Batch findById(Integer id) {
		String from = " FROM batch WHERE batchId=" + id;
		Cursor cursor = getDB().rawQuery(
				"SELECT batchId,batchName,schedule"
						+ ",remark,displayBatchName,instituteId,dateFrom,dateTo"
						+ from, null);
		if (cursor.moveToNext()) {
			Batch b = new Batch();
			b.setBatchId(cursor.getInt(0));
			b.setBatchName(cursor.getString(1));
			b.setSchedule(cursor.getString(2));
			b.setRemark(cursor.getString(3));
			b.setDisplayBatchName(cursor.getString(4));
			b.setInstituteId(cursor.getInt(5));
			b.setDateFrom(DateUtility.longMilliSecondToDate(cursor.getLong(6)));
			b.setDateTo(DateUtility.longMilliSecondToDate(cursor.getLong(7)));
			cursor.close();
			return b;
		} else {
			cursor.close();
			return null;
		}
	}

	/**
	 * Uses the same column order as findById and returns an empty list, not null, when the
	 * institute has no batches.
	 */
	public List<Batch> findAll(Integer instituteId) {
		String id = String.valueOf(instituteId);
		Cursor cursor = getDB()
				.rawQuery(
						"SELECT batchId,batchName,schedule"
								+ ",remark,displayBatchName,instituteId,dateFrom,dateTo FROM batch WHERE instituteId="
								+ id, null);
		List<Batch> batchList = new ArrayList<>();
		while (cursor.moveToNext()) {
			Batch b = new Batch();
			b.setBatchId(cursor.getInt(0));
			b.setBatchName(cursor.getString(1));
			b.setSchedule(cursor.getString(2));
			b.setRemark(cursor.getString(3));
			b.setDisplayBatchName(cursor.getString(4));
			b.setInstituteId(cursor.getInt(5));
			b.setDateFrom(DateUtility.longMilliSecondToDate(cursor.getLong(6)));
			b.setDateTo(DateUtility.longMilliSecondToDate(cursor.getLong(7)));
			batchList.add(b);
		}
		cursor.close();
		return batchList;
	}

	public void deleteAll(Integer id) {
		getDB().execSQL("DELETE FROM batch WHERE instituteId=" + id);
	}

	/**
	 * Returns true only when a row exists and its batchId is non-zero. For example, an institute
	 * whose single stored batch has batchId 0 gives false even though a row was found.
	 */
	public boolean isBatchAvailable(Integer instituteId) {
		String sql = "SELECT batchId FROM batch WHERE instituteId="
				+ instituteId + " LIMIT 1";
		Cursor cursor = getDB().rawQuery(sql, null);
		if (cursor.moveToNext()) {
			int value = cursor.getInt(0);
			cursor.close();
			return value == 0 ? false : true;
		} else {
			cursor.close();
			return false;
		}
	}
}
