/*
 * Remembers the last playback position of each video in the videoplayingtime table so playback can
 * resume. save replaces a video's row by deleting and then inserting. getSeekTime returns the
 * stored position or 0, and findAll lists every stored row.
 */
package net.selsavan.eisdigital.base.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.db.BaseService;
import net.selsavan.eisdigital.pojo.VideoPlayingTime;

public class VideoPlayingTimeDao extends BaseService {

    public VideoPlayingTimeDao(Context context) {
        super(context);
    }

    /**
     * Returns false, leaving any earlier row untouched, when videoId is null, when the position is
     * not above 10000 (including exactly 10000), or on any exception. For example, save(5, 9000,
     * 60000) writes nothing and keeps the previous resume point.
     */
    public boolean save(Integer videoId, long currentDuration, long totalDuration) {
        try {
            if (videoId != null && currentDuration > 10000) {
                // Only positions beyond 10 seconds are stored
                deleteByVideoId(videoId);

                List<Object> fields = new ArrayList<>();
                fields.add(videoId);
                // Values are bound in the order videoId, currentDuration, totalDuration to match
                // the INSERT column list.
                fields.add(currentDuration);
                fields.add(totalDuration);

                getDB().execSQL("INSERT into videoplayingtime(videoId, currentDuration, totalDuration)" +
                                " VALUES (?,?,?) ",
                        fields.toArray());
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public void deleteByVideoId(Integer videoId) {
        this.getDB().execSQL("DELETE FROM videoplayingtime WHERE videoId=" + videoId);
    }

    public void deleteAll() {
        this.getDB().execSQL("DELETE FROM videoplayingtime");
    }

    /**
     * Returns the first row's currentDuration. It returns 0 when videoId is null, when no row
     * exists or when the query throws. The inner finally closes the cursor even on the early
     * return.
     */
    public Long getSeekTime(Integer videoId) {
        Long defaultSeekTime = 0L;
        if (videoId == null) return defaultSeekTime;
        try {
            String sql = "SELECT currentDuration FROM videoplayingtime WHERE videoId=" + videoId;
            Cursor cursor = getDB().rawQuery(sql, null);
            try {
                if (cursor.moveToNext()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultSeekTime;
    }

    /**
     * Returns all rows unsorted, in whatever order the table yields them, or an empty list when
     * there are none.
     */
    public List<VideoPlayingTime> findAll() {
        String sql = " SELECT  videoId, currentDuration, totalDuration ";

        String from = " FROM videoplayingtime ";

        Cursor cursor = getDB().rawQuery(sql + from, null);

        VideoPlayingTime videoPlayingTime;
        List<VideoPlayingTime> videoPlayingTimeList = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                videoPlayingTime = new VideoPlayingTime();
                videoPlayingTime.setVideoId(cursor.getInt(0));
                videoPlayingTime.setCurrentDuration(cursor.getLong(1));
                videoPlayingTime.setTotalDuration(cursor.getLong(2));

                videoPlayingTimeList.add(videoPlayingTime);
            }
        } finally {
            cursor.close();
        }
        return videoPlayingTimeList;
    }

}
