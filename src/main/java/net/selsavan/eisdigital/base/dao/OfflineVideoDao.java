/*
 * Keeps a local list of videos saved for offline viewing in the offlinevideo table, looked up by
 * videoId. save deletes any earlier row for the same id before inserting, so rows written only
 * through save hold at most one row per id. Lookups return a single video, all videos newest id
 * first, or whether an id is stored.
 */
package net.selsavan.eisdigital.base.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.db.BaseService;
import net.selsavan.eisdigital.pojo.OfflineVideo;

public class OfflineVideoDao extends BaseService {

    public OfflineVideoDao(Context context) {
        super(context);
    }

    /**
     * Returns true only when the video has an id and both the delete and the insert succeed. A
     * null id writes nothing and returns false, and any exception is printed and also gives false.
     */
    public boolean save(OfflineVideo offlineVideo) {
        try {
            if (offlineVideo.getVideoId() != null) {
                deleteByVideoId(offlineVideo.getVideoId());

                List<Object> fields = new ArrayList<>();
                fields.add(offlineVideo.getVideoId());
                fields.add(offlineVideo.getTitle());
                fields.add(offlineVideo.getVideoLink());
                fields.add(offlineVideo.getDescription());
                fields.add(offlineVideo.getThumbnail());
                fields.add(offlineVideo.getUploadDate());

                // The thumbnail value goes into the thumbnailPath column; bound values follow the
                // order of the fields list.
                getDB().execSQL("INSERT into offlinevideo (videoId, title, " +
                                "videoLink,description, thumbnailPath, uploadDate) " +
                                " VALUES (?,?,?,?,?,?) ",
                        fields.toArray());
                return true;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    public void deleteByVideoId(Integer videoId) {
        this.getDB().execSQL("DELETE FROM offlinevideo WHERE videoId=" + videoId);
    }

    /**
     * The link is bound as an argument, so rows are matched by exact link text.
     */
    public void deleteByVideoLink(String videoLink) {
        this.getDB().execSQL("DELETE FROM offlinevideo WHERE videoLink=?", new Object[]{videoLink});
    }

    public void deleteAll() {
        this.getDB().execSQL("DELETE FROM offlinevideo");
    }

    /**
     * Never returns null. With no matching row it returns a new OfflineVideo with no setters
     * called, so callers must inspect its fields rather than test for null. If several rows
     * matched, the loop would leave the last row's values.
     */
    public OfflineVideo findById(Integer videoId) {
        String sql = " SELECT  videoId, title, videoLink,description, thumbnailPath," +
                " uploadDate ";

        String from = " FROM offlinevideo WHERE videoId=" + videoId;

        Cursor cursor = getDB().rawQuery(sql + from, null);

        OfflineVideo offlineVideo = new OfflineVideo();
        while (cursor.moveToNext()) {
            offlineVideo.setVideoId(cursor.getInt(0));
            offlineVideo.setTitle(cursor.getString(1));
            offlineVideo.setVideoLink(cursor.getString(2));
            offlineVideo.setDescription(cursor.getString(3));
            offlineVideo.setThumbnail(cursor.getString(4));
            offlineVideo.setUploadDate(cursor.getString(5));

        }
        cursor.close();
        return offlineVideo;
    }
    /**
     * Returns every stored video ordered by videoId descending, or an empty list when there are
     * none.
     */
    public List<OfflineVideo> findAll() {
        String sql = " SELECT  videoId, title, videoLink,description, thumbnailPath," +
                " uploadDate ";

        String from = " FROM offlinevideo ORDER BY videoId DESC ";

        Cursor cursor = getDB().rawQuery(sql + from, null);

        OfflineVideo offlineVideo;
        List<OfflineVideo> offlineVideoList = new ArrayList<>();
        while (cursor.moveToNext()) {
            offlineVideo = new OfflineVideo();
            offlineVideo.setVideoId(cursor.getInt(0));
            offlineVideo.setTitle(cursor.getString(1));
            offlineVideo.setVideoLink(cursor.getString(2));
            offlineVideo.setDescription(cursor.getString(3));
            offlineVideo.setThumbnail(cursor.getString(4));
            offlineVideo.setUploadDate(cursor.getString(5));

            offlineVideoList.add(offlineVideo);
        }
        cursor.close();
        return offlineVideoList;
    }


    /**
     * COUNT always yields exactly one row, so the loop runs once. For example, two rows with the
     * id give 2 and true, and none gives 0 and false.
     */
    public Boolean checkVideoIdOffline(Integer videoId) {
        String sql = " SELECT  COUNT(videoId) as offlineVideoCount ";

        String from = " FROM offlinevideo WHERE videoId=" + videoId;

        Cursor cursor = getDB().rawQuery(sql + from, null);

        Integer videoCount = 0;
        while (cursor.moveToNext()) {
            videoCount = cursor.getInt(0);
        }
        cursor.close();
        return videoCount > 0;
    }

}
