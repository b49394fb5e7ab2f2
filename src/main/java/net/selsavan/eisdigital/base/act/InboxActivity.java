/*
 * Shows the push notifications stored on the device as a list and turns a tapped message into
 * navigation. On every resume, loadMessages reads the inbox from PushNotificationHandlerService,
 * which is opened once in onCreate. It then fills CustomAdapter or an empty-state view and shows
 * or hides the delete-all menu item. Each row carries its PushMessage as the view tag.
 * MyOnclickListener reads it back and passes the message's action and JSON data to
 * getNavigationIntent, which maps the action to an Intent, sends a local broadcast or returns
 * null. Back and both home items finish this screen and reopen the dashboard.
 */
package net.selsavan.eisdigital.base.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selsavan.livestream.dto.LiveStreamingDoubtDto;
import com.selsavan.livestream.dto.LiveStreamingDto;
import com.selsavan.lms.dto.LmsLabelDtoRest;
import com.selsavan.pushnotify.MsgEnum;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.dao.PushNotificationHandlerService;
import net.selsavan.eisdigital.base.pojo.PushMessage;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.LoginService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.livestream.RtmpPlayLiveActivity;
import net.selsavan.eisdigital.livestream.ZoomMeetingActivity;
import net.selsavan.eisdigital.lms.act.LmsLabelSearchActivity;
import net.selsavan.eisdigital.lms.act.LmsLectureTabViewActivity;
import net.selsavan.eisdigital.student.act.NewsEventActivity;
import net.selsavan.eisdigital.util.DateUtility;
import net.selsavan.eisdigital.util.HelpDialogHelper;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;

public class InboxActivity extends AppCompatActivity {

    final String LOG_TAG = "EISdig_InboxAct";
    ListView listView;
    PushNotificationHandlerService service;
    LoginService loginService;
    Context context;
    /**
     * Kept so loadMessages can show or hide delete-all after the menu exists; it stays null until
     * onCreateOptionsMenu runs.
     */
    MenuItem action_del_all;
    /**
     * Set only by a non-empty load, so onCreateOptionsMenu can decide visibility when the menu is
     * built after the first load.
     */
    int messageSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_inbox_message);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        listView = (ListView) findViewById(R.id.listViewInbox);

        // The service must be opened before onResume calls loadMessages; onCreate always runs
        // first, so the first query finds it open.
        initServices();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.inbox_msg_option_menu, menu);

        // The menu can be built before or after the first load. The item is shown here only if
        // messages were already counted. loadMessages later shows or hides it through
        // action_del_all depending on whether the list is empty.
        MenuItem deleteAllItem = menu.findItem(R.id.action_del_all);
        action_del_all = deleteAllItem;
        if (messageSize > 0) {
            deleteAllItem.setVisible(true);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMessages();
    }

    /**
     * Rebuilds the list on each call. A null or empty result replaces the list contents with a
     * not-found view. A thrown exception does the same but puts the exception message in the text.
     * A non-empty result sets messageSize and installs a new adapter, which may append a limit
     * notice to the list.
     */
    private void loadMessages() {
        try {
            List<PushMessage> pushMessageList = service.findInboxMessageList();
            if (pushMessageList != null && 0 < pushMessageList.size()) {
                messageSize = pushMessageList.size();
                // Null when the menu has not been created yet; onCreateOptionsMenu then relies on
                // messageSize instead.
                if (action_del_all != null) {
                    action_del_all.setVisible(true);
                }
                CustomAdapter adapter = new CustomAdapter(context, pushMessageList);
                listView.setAdapter(adapter);
            } else {
                if (action_del_all != null) {
                    action_del_all.setVisible(false);
                }

                CommonService.addRecordNotFoundView(context, listView,
                        "You don't have any notification",
                        "Notifications not available");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "" + e);
            CommonService.addRecordNotFoundView(context, listView,
                    "Unable to load data, please try again.\n ERROR: " + e.getMessage(),
                    "Sorry! Having trouble finding notifications");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow and the itemHome entry both go through onBackPressed so the dashboard
            // is reopened; itemHome then also reaches the superclass call because it breaks
            // instead of returning.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_del_all:
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("Confirm Delete All?")
                        .setMessage("This action will remove all messages and cannot undo once deleted. Sure?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Deletes only the current institute's messages, then reloads, so
                                // the list shows the empty view and the delete-all item is hidden.
                                service.deleteAllMessagesFromMobileDatabase(PrefHelper.get(context).getInstId());
                                loadMessages();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .create();
                // Button colours are set in onShow because the dialog's buttons are only available
                // once it is shown.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btnCancelText));
                    }
                });
                dialog.show();
                return true;
            case R.id.action_page_help:
                preparePageHelpDialog();
                return true;
            case R.id.itemHome:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates and opens the inbox data service; in this class loginService is used only by
     * onBackPressed.
     */
    public void initServices() {
        service = new PushNotificationHandlerService(this);
        loginService = new LoginService();
        service.open();
    }

    private void preparePageHelpDialog() {
        HelpDialogHelper dialogHelper = new HelpDialogHelper();
        dialogHelper.createDialog(this, getResources().getString(R.string.page_help_inbox_title),
                getResources().getString(R.string.page_help_inbox_desc));
    }

    /**
     * A null Intent means the action has no screen, as with a doubt broadcast, or its data could
     * not be read, so the tap does nothing.
     */
    private void openActivityByType(String action, String data) {
        Intent intent = getNavigationIntent(context, action, data);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Finishes first, then asks LoginService to load the dashboard, so this screen is removed
     * before the dashboard opens.
     */
    @Override
    public void onBackPressed() {
        finish();
        loginService.loadDashboard(context, false);
    }

    /**
     * Maps a notification action string to an Intent and is static so it can be used without this
     * screen. The action must be non-null because equals is called on it. The data is a JSON map
     * whose values are read as strings, some of them holding nested JSON. Unknown actions, the
     * news action for a non-Student role and missing keys all end at the final return null.
     */
    public static Intent getNavigationIntent(Context context, String action, String data) {
        Intent intent = null;
        if (action.equals(MsgEnum.ACT_FORCE_LOGOUT.toString())) {
            intent = new Intent(context, LoginActivity.class);
            return intent;
        } else if (action.equals(MsgEnum.ACT_UPDATE_EIS_APP.toString())) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.selsavan.eisdigital"));
            return intent;
        } else if (action.equals(MsgEnum.ACT_NEWS_EVENT.toString()) && PrefHelper.get(context).getRole().equalsIgnoreCase("Student")) {
            intent = new Intent(context, NewsEventActivity.class);
            return intent;
        } else if (action.equals(MsgEnum.ACT_ASK_QUESTION_DTO.toString())) {
            // Doubt messages are broadcast locally instead of opening a screen
            Intent doubtBroadcast = new Intent("DoubtObject");
            try {
                // The doubt DTO is encoded twice: the outer JSON map holds it as a string that is
                // parsed again. Parse failures are only printed, and the method still returns
                // null.
                Map<String, Object> map = (Map<String, Object>) JsonUtil.jsonToObject(data, Map.class);
                if (map != null && map.containsKey("liveStreamingDoubtDto")) {
                    LiveStreamingDoubtDto dtoDoubt = (LiveStreamingDoubtDto) JsonUtil.jsonToObject((String) map.get("liveStreamingDoubtDto"), LiveStreamingDoubtDto.class);
                    doubtBroadcast.putExtra("liveStreamingDoubtDto", dtoDoubt);
                    // Nothing is broadcast when the key is absent.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(doubtBroadcast);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        } else if (action.equals(MsgEnum.ACT_LECTURE.toString())) {
            try {
                Map<String, Object> map = (Map<String, Object>) JsonUtil.jsonToObject(data, Map.class);
                if (map != null && map.containsKey("lmsLectureId")) {
                    // The id arrives as a string; for example "42" becomes int 42. A non-numeric
                    // or non-string value throws, and the still-null intent is returned.
                    String id = (String) map.get("lmsLectureId");
                    intent = new Intent(context, LmsLectureTabViewActivity.class);
                    intent.putExtra("lmsLectureId", Integer.parseInt(id));
                    return intent;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return intent;
            }
        } else if (action.equals(MsgEnum.ACT_LECTURE_DATA.toString())) {
            try {
                Map<String, Object> map = (Map<String, Object>) JsonUtil.jsonToObject(data, Map.class);
                if (map != null && map.containsKey("lmsLectureDataId")) {
                    Integer lectureDataId = Integer.parseInt((String) map.get("lmsLectureDataId"));
                    intent = new Intent(context, ActivityDirector.class);
                    intent.putExtra("isLectureData", true);
                    intent.putExtra("lmsLectureDataId", lectureDataId);
                }
                // If both keys are present, this branch replaces the Intent built above, so the
                // result carries videoId and isLectureData but not lmsLectureDataId. With neither
                // key the intent stays null.
                if (map != null && map.containsKey("videoId")) {
                    Integer videoId = Integer.parseInt((String) map.get("videoId"));
                    intent = new Intent(context, ActivityDirector.class);
                    intent.putExtra("videoId", videoId);
                    intent.putExtra("isLectureData", true);
                }
                return intent;
            } catch (Exception e) {
                e.printStackTrace();
                return intent;
            }
        } else if (action.equals(MsgEnum.ACT_LMS_TOPIC.toString())) {
            try {
                Map<String, Object> map = (Map<String, Object>) JsonUtil.jsonToObject(data, Map.class);
                // The Intent is created before the keys are checked, so it is returned without
                // extras when neither key is present. A parse failure before this line returns
                // null.
                intent = new Intent(context, LmsLabelSearchActivity.class);
                if (map.containsKey("selectedLmsDto")) {
                    intent.putExtra("selectedLmsDto", (LmsLabelDtoRest) JsonUtil.jsonToObject((String) map.get("selectedLmsDto"), LmsLabelDtoRest.class));
                }
                if (map.containsKey("title")) {
                    intent.putExtra("title", (String) map.get("title"));
                }
                return intent;
            } catch (Exception e) {
                e.printStackTrace();
                return intent;
            }
        } else if (action.equals(MsgEnum.ACT_VIDEO_LIVE.toString())) {
            try {
                Map<String, Object> map = (Map<String, Object>) JsonUtil.jsonToObject(data, Map.class);
                // Without the key the branch falls through to the final null.
                if (map.containsKey("liveStreamingDto")) {
                    LiveStreamingDto streamingDto = (LiveStreamingDto) JsonUtil.jsonToObject((String) map.get("liveStreamingDto"), LiveStreamingDto.class);
                    intent = getIntentForLiveClass(context, streamingDto);
                    return intent;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Only a link type exactly equal to "Zoom" (case-sensitive) opens the meeting screen; null,
     * empty or any other value goes to the RTMP player. Either screen receives the DTO under
     * "dto".
     */
    private static Intent getIntentForLiveClass(Context context, LiveStreamingDto liveStreamingDto) {
        Intent intent;
        if (StringUtility.isNotEmpty(liveStreamingDto.getLinkType()) && liveStreamingDto.getLinkType().equals("Zoom")) {
            intent = new Intent(context, ZoomMeetingActivity.class);
        } else {
            intent = new Intent(context, RtmpPlayLiveActivity.class);
        }
        intent.putExtra("dto", liveStreamingDto);
        return intent;
    }

    /**
     * The message comes from the tag set in getView, and only a view whose id is layoutInboxRow is
     * handled.
     */
    class MyOnclickListener implements View.OnClickListener {

        public void onClick(View v) {
            PushMessage message = (PushMessage) v.getTag();

            switch (v.getId()) {
                case R.id.layoutInboxRow:
                    openActivityByType(message.getAction(), message.getData());
                    break;
            }
        }

    }


    /**
     * Inflates a fresh row for every position and does not reuse convertView.
     */
    class CustomAdapter extends ArrayAdapter<PushMessage> {
        private final Context context;
        private final List<PushMessage> items;

        public CustomAdapter(Context context, List<PushMessage> items) {
            super(context, -1, items);
            this.context = context;
            this.items = items;

            // At 50 or more messages, a notice entry is appended to the same list that was passed
            // in, so 50 messages show as 51 rows.
            if (items.size() >= 50) {
                items.add(new PushMessage("Limit Recent 50 Messages",
                        "Only recent 50 messages are allowed here. You can remove old messages or you can check all messages from Web Panel"));
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.inbox_list_item_layout, parent, false);
            try {
                // The listener is cleared first and attached again only at the end, so a row that
                // fails while binding stays unclickable.
                rowView.setOnClickListener(null);
                TextView txtTitle = (TextView) rowView.findViewById(R.id.title);
                TextView txtBody = (TextView) rowView.findViewById(R.id.body);
                txtBody.setLinksClickable(true);
                TextView txtDate = (TextView) rowView.findViewById(R.id.msgDate);
                TextView txtDataType = (TextView) rowView.findViewById(R.id.msgType);

                PushMessage pushMessage = items.get(position);
                rowView.setTag(pushMessage);


                txtTitle.setText(pushMessage.getTitle());
                // A null or empty body is shown blank; otherwise surrounding whitespace is
                // trimmed.
                String body = StringUtility.isNotEmpty(pushMessage.getBody()) ? pushMessage.getBody().trim() : "";
                txtBody.setText(body);

                // msgDateTime is passed to Date as milliseconds since the epoch. The pattern gives
                // day, short month name and year, then a 12-hour time with AM/PM.
                Date date = new Date(pushMessage.getMsgDateTime());
                final String EIS_DAY_FORMAT = "dd-MMM-yyyy  hh:mm a";
                String strDate = DateUtility.dateToString(date, EIS_DAY_FORMAT);
                String tagType = null;
                try {
                    // The tag is optional; data that is missing or cannot be parsed leaves tagType
                    // null and the type label blank.
                    Map<String, Object> map = (Map<String, Object>) JsonUtil.jsonToObject(pushMessage.getData(), Map.class);
                    if (map != null && map.containsKey("tag")) {
                        tagType = (String) map.get("tag");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Drop the tag prefix up to the first underscore and show the rest as words
                if (tagType != null) {
                    // For example "MSG_LIVE_CLASS" becomes "LIVE CLASS". A tag with no underscore
                    // is kept whole because indexOf returns -1 and substring(0) is the full
                    // string.
                    tagType = tagType.substring(tagType.indexOf("_") + 1).replaceAll("_", " ");
                }
                if (tagType == null || tagType.trim().equalsIgnoreCase("Other")) {
                    txtDataType.setText("");
                    // With no type label, the date gets a left padding of 2 pixels and zero on the
                    // other sides.
                    txtDate.setPadding(2, 0, 0, 0);
                } else {
                    txtDataType.setText(tagType);
                }
                txtDate.setText(strDate);

                rowView.setOnClickListener(new MyOnclickListener());
            } catch (Exception e) {
                // Binding errors are printed, and the partly filled row is still returned.
                e.printStackTrace();
            }
            return rowView;
        }

    }
}
