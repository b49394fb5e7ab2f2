/*
 * Persists received push messages in the pushnotif table and reads them back as an inbox list.
 * Each message is tagged with an institute id when saved. The inbox query leaves out the action
 * values of three MsgEnum constants and does not filter by institute. Deletion clears either all
 * of an institute's messages or only those with one action.
 */
package net.selsavan.eisdigital.base.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selsavan.pushnotify.MsgEnum;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.base.pojo.PushMessage;
import net.selsavan.eisdigital.db.BaseService;

public class PushNotificationHandlerService extends BaseService {
    Context context;
    public PushNotificationHandlerService(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * bindString throws IllegalArgumentException on null, so title, body and action must be
     * non-null; only data falls back to an empty string. msgDate and instituteId are unboxed for
     * bindLong, so a null in either throws NullPointerException.
     */
    public void savePushMessage(String title, String body, String action, String data, Long msgDate, Integer instituteId){
        String sql = "INSERT INTO pushnotif" +
                "(title, body, `action`, data, msgDateTime, instituteId)" +
                " VALUES(?,?,?,?,?,?)";
        // The compiled statement is closed in finally, so it is released even when binding or
        // execution fails.
        SQLiteStatement statement = getDB().compileStatement(sql);
        try {
            statement.bindString(1,title);
            statement.bindString(2,body);
            statement.bindString(3,action);
            statement.bindString(4,data!=null?data:"");
            statement.bindLong(5,msgDate);
            statement.bindLong(6,instituteId);
            statement.execute();
        } finally {
            statement.close();
        }
    }

    public List<PushMessage> findInboxMessageList() throws IOException {
        List<PushMessage> messageList = new ArrayList<>();
        // Enum values are embedded as quoted toString text. Results are newest first and capped at
        // 200 rows, so older messages are not returned.
        String sql = "SELECT pushNotifId, title, body, action, data, msgDateTime" +
                " FROM pushnotif" +
                " WHERE action " +
                " NOT IN('"+ MsgEnum.ACT_DEVICE_UNINSTALL_CHECK.toString() +"'," +
                "'"+MsgEnum.ACT_FORCE_LOGOUT.toString()+"'," +
                "'"+MsgEnum.ACT_ATTN_BO_NOTIF.toString()+"')" +
                " ORDER BY msgDateTime DESC LIMIT 200";

        Cursor cursor = getDB().rawQuery(sql, null);
        PushMessage pushNotif;
        try {
            while (cursor.moveToNext()){
                pushNotif = pushMsgMapper(cursor);
                messageList.add(pushNotif);
            }
        } finally {
            cursor.close();
        }
        return messageList;
    }

    /**
     * Maps a row by column position, so the cursor must select pushNotifId, title, body, action,
     * data and msgDateTime in that order. Blank or whitespace-only data is left unset, so the
     * empty string that savePushMessage writes for null data comes back unset.
     */
    public PushMessage pushMsgMapper(Cursor cursor) throws IOException {
        PushMessage pushNotif = new PushMessage();
        pushNotif.setPushNotifId(cursor.getLong(0));
        pushNotif.setTitle(cursor.getString(1));
        pushNotif.setBody(cursor.getString(2));
        pushNotif.setAction(cursor.getString(3));
        String data = cursor.getString(4);
        if (data != null && !data.trim().isEmpty()) {
            pushNotif.setData(data);
        }
        pushNotif.setMsgDateTime(cursor.getLong(5));
        return pushNotif;
    }

    public void deleteAllMessagesFromMobileDatabase(Integer instituteId) {
        String sql = "DELETE FROM pushnotif WHERE instituteId="+instituteId;
        getDB().execSQL(sql);
    }
    /**
     * action is bound via String.valueOf, so a null action matches rows whose action is the text
     * "null".
     */
    public void deleteAllMessagesFromMobileDatabase(String action, Integer instituteId) {
        String sql = "DELETE FROM pushnotif WHERE action =? AND instituteId="+instituteId;
        getDB().execSQL(sql, new Object[]{String.valueOf(action)});
    }
}
