/*
 * Builds the left navigation drawer for a logged-in student and handles taps on its entries.
 * prepareLeftDrawerMenu picks a menu JSON asset from preference flags, and addMenusFromJson parses
 * it into Menu and SubMenu objects. init then runs prepareNewMenusWithIcon, which calls
 * getIconForRestAction to set each entry's icon and its visibility from institute config.
 * separateNonExpandableMenus splits the entries into flat rows and expandable groups, and the
 * rows, the list adapter and the list height are set up in that order. Every tap ends in
 * openSelectedActivity, which maps the entry's rest action string to a navigation call.
 */
package net.selsavan.eisdigital.util;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.selsavan.base.enums.RestActionEnum;
import com.selsavan.mobile.menu.Menu;
import com.selsavan.mobile.menu.SubMenu;
import com.selsavan.stud.dto.GetFeesScheduleParam;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.dao.PermissionAppDao;
import net.selsavan.eisdigital.base.service.AppNavigatorLib;
import net.selsavan.eisdigital.base.service.LoginServiceNew;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.enums.ConfigFormName;
import net.selsavan.eisdigital.enums.ConfigPropName;
import net.selsavan.eisdigital.master.MasterService;
import net.selsavan.eisdigital.master.MasterSyncService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance is bound to one Context, which it uses for config lookups, assets, resources and
 * navigation; the config flags read in the constructor are not re-read later, so a new instance is
 * needed to pick up changed settings.
 */
public class MenuManager {

    /**
     * Tag used when a submenu fails to parse in addMenusFromJson.
     */
    final String LOG_TAG = "MenuManager";
    CustomDialogWithMsg customDialogWithMsg;
    InstFormConfigDao instFormConfigDao;
    Boolean allowCourseEMI = false;
    Boolean hideStudentProfile = false;
    Boolean isHideCompleteIncome = false;
    Boolean isHideIncomeData = false;
    /**
     * Overwritten from preferences on every loadJSONFromAsset call; with both defaults true the
     * student asset would be menu_student.json.
     */
    Boolean showAllLibStoreItems = true;
    Boolean showLibItemsList = true;
    Context context;
    MasterService masterService;

    /**
     * Every config read here is keyed by the institute id currently stored in preferences, so the
     * instance reflects the institute that is active when it is built.
     */
    public MenuManager(Context context) {
        this.context = context;
        masterService = new MasterService(context);
        instFormConfigDao = new InstFormConfigDao(context);
        customDialogWithMsg = new CustomDialogWithMsg(context, true);

        hideStudentProfile = instFormConfigDao.getConfigBoolean(ConfigPropName.hide_student_profile, ConfigFormName.student_app_setting, PrefHelper.get(context).getInstId());
        isHideCompleteIncome = instFormConfigDao.getConfigBoolean(ConfigPropName.hide_complete_income, ConfigFormName.institute_common_setting, PrefHelper.get(context).getInstId());
        isHideIncomeData = instFormConfigDao.getConfigBoolean(ConfigPropName.hide_income_data, ConfigFormName.institute_common_setting, PrefHelper.get(context).getInstId());
    }

    /**
     * Does nothing unless a user is logged in with the role "Student" (compared
     * case-insensitively); for other roles the list stays null, so init is skipped and the drawer
     * views are left untouched.
     */
    public void prepareLeftDrawerMenu(View view) {
        if (PrefHelper.isUserLoggedIn(context)) {
            List<Menu> studentMenuList = null;
            if (PrefHelper.get(context).getRole().equalsIgnoreCase("Student")) {
                // Starts empty and is filled in place by loadJSONFromAsset; if no asset is read,
                // init still runs with an empty list.
                studentMenuList = new ArrayList<Menu>(0);
                loadJSONFromAsset(studentMenuList, "student");
            }

            if (studentMenuList != null) {
                init(view, studentMenuList);
            }
        }
    }


    /**
     * Order matters here: prepareNewMenusWithIcon first drops hidden entries, then
     * separateNonExpandableMenus empties menuList in place and refills it with only the groups
     * that have submenus, so the adapter built further down sees groups only, while the flat
     * entries become plain rows.
     */
    private void init(View view, List<Menu> studentMenuList) {
        final DrawerLayout mDrawerLayout = view.findViewById(R.id.drawer_layout);
        final List<Menu> menuList = prepareNewMenusWithIcon(studentMenuList);
        List<Menu> nonExpandableMenus = separateNonExpandableMenus(menuList);

        LinearLayout linLayoutNonExpandableMenus = view.findViewById(R.id.linLayoutNonExpandableMenus);
        if (linLayoutNonExpandableMenus != null && nonExpandableMenus != null) {
            // Clearing first keeps repeated calls from stacking duplicate rows.
            linLayoutNonExpandableMenus.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (final Menu menu : nonExpandableMenus) {
                View addTabView = null;
                addTabView = inflater.inflate(R.layout.adapter_childview, null);
                TextView tvName = (TextView) addTabView.findViewById(R.id.tv_name);
                LinearLayout layoutMenuItem = (LinearLayout) addTabView.findViewById(R.id.layoutMenuItem);
                ImageView ivMenu = (ImageView) addTabView.findViewById(R.id.ivMenu);
                tvName.setText(menu.getName());
                // Only a positive resource id is drawn; anything else clears the image so a reused
                // layout shows no stale icon.
                if (menu.getIcon() > 0) {
                    ivMenu.setImageDrawable(context.getResources().getDrawable(menu.getIcon()));
                } else {
                    ivMenu.setImageDrawable(null);
                }
                layoutMenuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The rest action may be null; openSelectedActivity returns at once in
                        // that case.
                        openSelectedActivity(menu.getRestAction());
                    }
                });
                linLayoutNonExpandableMenus.addView(addTabView);

                // A 1-pixel separator follows every row, including the last one.
                View viewSeparator = new View(context);
                viewSeparator.setBackgroundColor(context.getResources().getColor(R.color.list_separator));
                viewSeparator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                linLayoutNonExpandableMenus.addView(viewSeparator);
            }
        }

        final MenuAdapter menuAdapter = new MenuAdapter(context, menuList, this, mDrawerLayout);
        final ExpandableListView ev_menu = (ExpandableListView) view.findViewById(R.id.ev_menu);
        ev_menu.setAdapter(menuAdapter);
        // For a group with children, the height is recalculated before the default expand or
        // collapse runs, so setListViewHeight counts the state the group is about to reach; a
        // childless group navigates, or shows a toast when it has no rest action. Returning false
        // lets the list perform its normal toggle.
        ev_menu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int position, long l) {
                if (menuAdapter.getChildrenCount(position) > 0) {
                    setListViewHeight(expandableListView, position);
                } else {
                    Menu menu = (Menu) menuAdapter.getGroup(position);
                    if (StringUtility.isNotEmpty(menu.getRestAction())) {
                        openSelectedActivity(menu.getRestAction());
                    } else {
                        Toast.makeText(context, "Permission not found", Toast.LENGTH_LONG).show();
                    }
                }
                return false;
            }
        });

        // Sets the list height to its full content once the adapter is attached; at this point no
        // group has been expanded, so mostly group rows, padding and dividers are counted.
        setExpandableListViewHeightBasedOnChildren(ev_menu);

        UtilityService.setDrawerTxt(view.findViewById(R.id.drawerHeading), context);

        // Tapping the header area opens the drawer from the left edge.
        RelativeLayout navHeader = (RelativeLayout) view.findViewById(R.id.rl_menu);
        if (navHeader != null) {
            navHeader.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            });
        }
        ImageView ivInbox = view.findViewById(R.id.ivInbox);
        if (ivInbox != null) {
            // MyOnclickListener picks its action by view id.
            ivInbox.setOnClickListener(new MyOnclickListener());
        }
        // Debug ui

        if (context.getResources().getString(com.ixvevo.brand.R.string._eis_debug_status).equalsIgnoreCase("true")) {
            ImageView ivDB = view.findViewById(R.id.ivDB);
            ivDB.setVisibility(View.VISIBLE);
            ivDB.setOnClickListener(new MyOnclickListener());
        }
    }

    /**
     * Partitions the menus: a menu with a non-empty submenu list stays in menuList in its original
     * order, and a childless menu is returned only if canShowWithoutSubMenu accepts its action;
     * any other menu is dropped from both. Example: [Exam with subs, Logout, Result without subs]
     * leaves menuList as [Exam] and returns [Logout]. A null input returns an empty list.
     */
    private List<Menu> separateNonExpandableMenus(List<Menu> menuList) {
        List<Menu> nonSubMenus = new ArrayList<Menu>(0);
        List<Menu> newMenus = new ArrayList<Menu>(0);
        if (menuList != null) {
            for (Menu menu : menuList) {
                if (menu.getSubMenus() != null && !menu.getSubMenus().isEmpty()) {
                    newMenus.add(menu);
                } else if (canShowWithoutSubMenu(menu.getRestAction())) {
                    nonSubMenus.add(menu);
                }
            }
            // Replaces the contents in place, not the reference, because the caller keeps using
            // the same list object.
            menuList.removeAll(menuList);
            menuList.clear();
            menuList.addAll(newMenus);
        }
        return nonSubMenus;
    }

    /**
     * Builds a new list but changes the Menu and SubMenu objects themselves (icon, visibility,
     * sometimes name). A group is kept only if at least one submenu is still visible, and its
     * submenu list is replaced by the visible ones. A leaf menu is kept when it is visible. The
     * group menu's own visibility is not checked.
     */
    private List<Menu> prepareNewMenusWithIcon(List<Menu> menuList) {
        List<Menu> newMenuList = new ArrayList<Menu>(0);
        for (Menu menu : menuList) {
            if (menu.getSubMenus() != null && !menu.getSubMenus().isEmpty()) {
                List<SubMenu> newSubMenuList = new ArrayList<>();
                for (SubMenu subMenu : menu.getSubMenus()) {
                    // The icon lookup must run before the visibility test, because
                    // getIconForRestAction also shows or hides the entry; passing a null Menu
                    // limits that change to the submenu.
                    subMenu.setIcon(getIconForRestAction(subMenu.getRestAction(), subMenu, null));
                    if (subMenu.isVisibility()) {
                        newSubMenuList.add(subMenu);
                    }
                }

                if (newSubMenuList.size() > 0) {
                    menu.setSubMenus(newSubMenuList);
                    newMenuList.add(menu);
                }
            } else {
                // For a leaf menu the lookup changes the Menu, and the result decides whether the
                // leaf stays in the list.
                menu.setIcon(getIconForRestAction(menu.getRestAction(), null, menu));
                if (menu.isVisibility()) {
                    newMenuList.add(menu);
                }
            }
        }
        return newMenuList;
    }

    /**
     * Matches the whole action as one token in a comma-delimited list, ignoring case. The
     * surrounding commas stop partial matches: "Logout" becomes ",logout," and is found, while
     * "log" becomes ",log," and is not. A null or empty action returns false.
     */
    private boolean canShowWithoutSubMenu(String action) {
        if (StringUtility.isEmpty(action)) {
            return false;
        }

        return ",logout,profile,".toLowerCase().contains("," + action.toLowerCase() + ",");

    }

    /**
     * Called before the list toggles a group, so it measures the layout as it will look
     * afterwards. It counts the children of every expanded group other than the tapped one, plus
     * the tapped group's children if it is collapsed now and about to open. Example: A is expanded
     * and B collapsed; tapping B counts the children of both, while tapping A counts neither.
     */
    private void setListViewHeight(ExpandableListView listView, int group) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        int totalHeight = 0;
        // Uses the list's current width exactly, so the list must already be laid out; heights are
        // measured unconstrained.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += groupItem.getMeasuredHeight();
            if (((listView.isGroupExpanded(i)) && (i != group))
                    || (!listView.isGroupExpanded(i) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Divider height is added only between group rows (groupCount - 1 times), not between
        // children.
        int height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Expects {"menus":[{"name","id","defaultVisibility"?,"submenu":[{"submenu_name","id"}]}]}. A
     * missing menus array, name or id throws into the outer catch, which stops the loop while
     * keeping the menus already added. Submenu errors are caught separately, so the menu is still
     * added with the submenus parsed before the failure.
     */
    private void addMenusFromJson(List<Menu> studentMenuList, String json) {
        try {
            // Parsing json
            JSONObject jsonRootObject = new JSONObject(json);
            JSONArray jsonMenuArray = jsonRootObject.getJSONArray("menus");
            for (int i = 0; i < jsonMenuArray.length(); i++) {
                JSONObject jsonMenuObject = jsonMenuArray.getJSONObject(i);
                Menu menu;
                if (studentMenuList.contains(jsonMenuObject.getString("name"))) {
                    menu = studentMenuList.get(studentMenuList.indexOf(jsonMenuObject.getString("name")));
                } else {
                    menu = new Menu();
                    menu.setName(jsonMenuObject.getString("name"));
                    // The JSON "id" becomes the rest action, which later drives the icon, the
                    // visibility and the navigation target.
                    menu.setRestAction(jsonMenuObject.getString("id"));
                    // defaultVisibility is optional; when it is absent, the Menu keeps whatever
                    // visibility it starts with.
                    if (!jsonMenuObject.isNull("defaultVisibility")) {
                        menu.setVisibility(jsonMenuObject.getBoolean("defaultVisibility"));
                    }
                }

                ArrayList<SubMenu> subMenuList = new ArrayList();
                try {
                    if (!jsonMenuObject.isNull("submenu")) {
                        JSONArray jsonSubmenuArray = jsonMenuObject.getJSONArray("submenu");
                        for (int i_submenu = 0; i_submenu < jsonSubmenuArray.length(); i_submenu++) {
                            JSONObject jsonSubmenuObject = jsonSubmenuArray.getJSONObject(i_submenu);
                            SubMenu subMenu = new SubMenu();
                            subMenu.setName(jsonSubmenuObject.getString("submenu_name"));
                            subMenu.setRestAction(jsonSubmenuObject.getString("id"));
                            // A rateUs submenu is kept only when the brand rating resource equals
                            // "true", ignoring case.
                            if (!subMenu.getRestAction().equalsIgnoreCase("rateUs")) {
                                subMenuList.add(subMenu);
                            } else {
                                if (context.getResources().getString(com.ixvevo.brand.R.string._eis_rating_enable).equalsIgnoreCase("true")) {
                                    subMenuList.add(subMenu);
                                }
                            }
                            // Each submenu's visibility comes from the parent menu's
                            // defaultVisibility, not from the submenu object; getIconForRestAction
                            // may override it later.
                            if (!jsonMenuObject.isNull("defaultVisibility")) {
                                subMenu.setVisibility(jsonMenuObject.getBoolean("defaultVisibility"));
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "==addMenusFromJson==SubMenu==" + ex.toString());
                }

                // A submenu list is always set, and is empty when the JSON has no "submenu", so
                // that menu is treated as a leaf from here on.
                menu.setSubMenus(subMenuList);
                if (!studentMenuList.contains(jsonMenuObject.getString("name"))) {
                    studentMenuList.add(menu);
                }
            }
        } catch (Exception ex) {
            Log.e("==addMenusFromJson==", ex.toString());
        }
    }

    /**
     * Asset choice: showAll and showLibItems both true gives menu_student.json, showAll true with
     * showLibItems false gives menu_stud_library.json, and showAll false gives
     * menu_stud_nolibrary.json; the initial menu_default.json value is overwritten in every case.
     * Role "common" or "default" opens a fixed file instead, and any other role opens nothing, so
     * nothing is added.
     */
    private void loadJSONFromAsset(List<Menu> studentMenuList, String role) {
        showAllLibStoreItems = PrefHelper.get(context).getShowAllLibraryStoreItems();
        showLibItemsList = PrefHelper.get(context).getShowLibItemList();
        String fileName = "menu_default.json";
        // The Boolean fields are unboxed here, so the preference getters must not return null.
        if (showAllLibStoreItems) {
            fileName = showLibItemsList ? "menu_student.json" : "menu_stud_library.json";
        } else {
            fileName = "menu_stud_nolibrary.json";
        }
        String json = null;
        InputStream is = null;
        try {
            switch (role) {
                case "student":
                    is = context.getAssets().open(fileName);
                    break;
                case "common":
                    is = context.getAssets().open("menu_common.json");
                    break;
                case "default":
                    is = context.getAssets().open("menu_default.json");
                    break;
            }

            if (is != null) {
                // The buffer is sized from available() and filled by a single read call, then
                // decoded as UTF-8.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                json = new String(buffer, StandardCharsets.UTF_8);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The stream is closed whether or not reading succeeded.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (StringUtility.isNotEmpty(json)) {
            addMenusFromJson(studentMenuList, json);
        }
    }

    /**
     * Sums top and bottom padding, every group row, the children of expanded groups and the
     * dividers between groups, then sets that as the list height. The adapter is cast to
     * MenuAdapter, so this only works with that adapter. Example: three 48-px groups, no padding
     * and 1-px dividers give 144 + 2 = 146. With no groups the result is -1, which is below 10 and
     * becomes 100.
     */
    private static void setExpandableListViewHeightBasedOnChildren(ExpandableListView listView) {
        MenuAdapter listAdapter = (MenuAdapter) listView.getExpandableListAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            // A measure spec of 0 means UNSPECIFIED with size 0, so the row reports its natural
            // size.
            groupItem.measure(0, 0);
            totalHeight += groupItem.getMeasuredHeight();

            if (listView.isGroupExpanded(i)) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, listView);
                    // Each child gets fresh 0×0 layout params before it is measured with
                    // unspecified specs.
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, 0);
                    listItem.setLayoutParams(lp);
                    listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    totalHeight += listItem.getMeasuredHeight();

                }
            }
        }

        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        int newHeight = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        if (newHeight < 10) {
            newHeight = 100;
        }
        lp.height = newHeight;
        listView.setLayoutParams(lp);
        listView.requestLayout();

    }

    /**
     * An inner, non-static class, so it can read the enclosing manager's context.
     */
    class MyOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivInbox:
                    AppNavigator.inbox(context);
                    break;
            }
        }
    }

    /**
     * Uses the institute id stored in preferences for the lookup.
     */
    public static boolean isPermitted(RestActionEnum permissionId, Context context) {
        return isPermitted(permissionId, PrefHelper.get(context).getInstId(), context);
    }

    @Deprecated
    public static boolean isPermitted(RestActionEnum permissionId, Integer instId, Context context) {
        Integer id = null;
        try {
            PermissionAppDao permissionAppDao = new PermissionAppDao(context);
            permissionAppDao.open();
            id = permissionAppDao.getPermission(permissionId.name(), instId);
        } catch (Exception ex) {
            Log.e("isPermitted('" + permissionId + "')", ex.getMessage());
            return false;
        }

        return id != null;
    }

    /**
     * Returns a drawable id and, as a side effect, shows or hides (and sometimes renames)
     * whichever of menu or subMenu is non-null, based on PrefHelper.isEIS and institute config. A
     * null or unknown action returns the default arrow and leaves visibility unchanged, and cases
     * that never call showMenu or hideMenu keep the visibility set from the JSON.
     */
    private int getIconForRestAction(String restAction, SubMenu subMenu, Menu menu) {
        if (restAction == null) return R.drawable.ic_arrow_filled_right_24;
        switch (restAction) {
            case "offlineVideoList":
                // The entry shows only when isEIS is true and the downloaded-video config is on;
                // otherwise it is hidden and gets the arrow.
                if (PrefHelper.isEIS(context)) {
                    boolean showDownloadedVideo = instFormConfigDao.getConfigBoolean(ConfigPropName.show_downloaded_video_eis_user, ConfigFormName.lms_module_setting, PrefHelper.get(context).getInstId());
                    if (showDownloadedVideo) {
                        showMenu(menu, subMenu);
                    } else {
                        hideMenu(menu, subMenu);
                    }
                    return R.drawable.ic_downloading_24;
                }
                hideMenu(menu, subMenu);
                return R.drawable.ic_arrow_filled_right_24;
            case "myProfile":
                return R.drawable.ic_user_circle_24dp;
            case "attSummary":
                return R.drawable.ic_batch_schedule_outline_24dp;
            case "myLeaves":
                // Each hide condition works on its own: with isEIS true but
                // hide_apply_leave_in_app set, the leave icon is returned yet the entry is hidden.
                int leaveIcon = R.drawable.ic_arrow_filled_right_24;
                if (PrefHelper.isEIS(context))
                    leaveIcon = R.drawable.ic_my_leave_outline_24dp;
                else
                    hideMenu(menu, subMenu);
                boolean hide_apply_leave_in_app = instFormConfigDao.getConfigBoolean(ConfigPropName.hide_apply_leave_in_app, ConfigFormName.student_app_setting, PrefHelper.get(context).getInstId());
                if (hide_apply_leave_in_app) {
                    hideMenu(menu, subMenu);
                }
                return leaveIcon;
            case "feesSchedule":
                // feesSchedule and payments both depend on the same hide_payment_details flag, so
                // they are shown or hidden together.
                boolean hide_payment_details = instFormConfigDao.getConfigBoolean(ConfigPropName.hide_payment_details, ConfigFormName.student_app_setting, PrefHelper.get(context).getInstId());
                if (hide_payment_details) {
                    hideMenu(menu, subMenu);
                } else {
                    showMenu(menu, subMenu);
                }
                return R.drawable.ic_batch_schedule_outline_24dp;
            case "payments":
                boolean hide_payment_details_menu = instFormConfigDao.getConfigBoolean(ConfigPropName.hide_payment_details, ConfigFormName.student_app_setting, PrefHelper.get(context).getInstId());
                if (hide_payment_details_menu) {
                    hideMenu(menu, subMenu);
                } else {
                    showMenu(menu, subMenu);
                }
                return R.drawable.ic_rupee_outline_24dp;
            case "studyLinks":
                // Outside isEIS the entry is hidden but still returns its own icon, unlike the
                // other isEIS-only cases, which fall back to the arrow.
                if (!PrefHelper.isEIS(context)) {
                    hideMenu(menu, subMenu);
                }
                return R.drawable.ic_study_link_outline_24dp;
            case "result":
                return R.drawable.ic_exam_result_outline_24dp;
            case "testimonialList":
                boolean show_testimonial = instFormConfigDao.getConfigBoolean(ConfigPropName.show_testimonial, ConfigFormName.student_app_setting, PrefHelper.get(context).getInstId());
                if (show_testimonial) {
                    // The custom testimonial label renames submenus only; a top-level menu keeps
                    // its JSON name.
                    String testimonial_label = instFormConfigDao.getConfigString(ConfigPropName.testimonial_label, ConfigFormName.default_setting, PrefHelper.get(context).getInstId());
                    if (subMenu != null && StringUtility.isNotEmpty(testimonial_label)) {
                        subMenu.setName(testimonial_label.trim());
                    }
                    showMenu(menu, subMenu);
                } else {
                    hideMenu(menu, subMenu);
                }
                return R.drawable.ic_feedback_24dp;
            case "logout":
                boolean isConfigurationPropVal = instFormConfigDao.getConfigBoolean(ConfigPropName.hide_logout_button_in_app, ConfigFormName.student_app_setting, PrefHelper.get(context).getInstId());
                // The config flag can hide logout only for the Student role; for any other role
                // logout is always shown.
                if (PrefHelper.get(context).getRole().equalsIgnoreCase("Student")) {
                    if (isConfigurationPropVal) {
                        hideMenu(menu, subMenu);
                    } else {
                        showMenu(menu, subMenu);
                    }
                } else {
                    showMenu(menu, subMenu);
                }
                // hide logout button for student
                return R.drawable.ic_power_red_24dp;
            case "feedbackList":
                return R.drawable.ic_feedback_outline_24dp;
            case "addFeedback":
                return R.drawable.ic_feedback_add_outline_24dp;
            case "courseDetails":
                // The course details entry follows show_course_details_pdf; openSelectedActivity
                // also needs a path ending in "pdf" before it opens anything.
                boolean showCourseDetailsPdf = instFormConfigDao.getConfigBoolean(ConfigPropName.show_course_details_pdf, ConfigFormName.common_setting, PrefHelper.get(context).getInstId());
                if (showCourseDetailsPdf) {
                    showMenu(menu, subMenu);
                } else {
                    hideMenu(menu, subMenu);
                }
                return R.drawable.ic_info_outline_24dp;
            case "attendanceInbox":
            case "inbox":
                return R.drawable.ic_inbox_outline_24dp;
            case "downloadCenter":
                return R.drawable.ic_study_24dp;
            case "changePassword":
                return R.drawable.ic_key_24dp;
            case "profile":
                return R.drawable.ic_setting_outline_24dp;
            case "batchSchedule":
                return R.drawable.ic_batch_schedule_outline_24dp;
            case "allBatchSchedule":
                return R.drawable.ic_all_batch_schedule_24dp;
            case "addBatchSchedule":
            case "myBatchSchedule":
                return R.drawable.ic_clock_24dp;
            case "setting":
                return R.drawable.ic_settings_24dp;
            case "LiveClasses":
                boolean isLiveClassAllow = instFormConfigDao.getConfigBoolean(ConfigPropName.live_streaming_setting_status, ConfigFormName.live_streaming_setting, PrefHelper.get(context).getInstId());
                if (isLiveClassAllow) {
                    showMenu(menu, subMenu);
                } else {
                    hideMenu(menu, subMenu);
                }
                return R.drawable.ic_live_classes_outline_24dp;
            case "myOfflineAssignmentList":
                if (subMenu != null) {
                    String assignmentLabel = instFormConfigDao.getConfigString(ConfigPropName.assignment_label, ConfigFormName.default_setting, PrefHelper.get(context).getInstId());
                    if (StringUtility.isNotEmpty(assignmentLabel)) {
                        // Example: a configured label " Homework " becomes "My Homework"; the
                        // visibility is left unchanged.
                        subMenu.setName("My " + assignmentLabel.trim());
                    }
                }
                return R.drawable.ic_list_24dp;
            case "offlineAssignmentList":
                // Only a submenu is handled; a top-level menu with this action gets the arrow and
                // its visibility is left unchanged.
                if (subMenu != null) {
                    boolean isShowOfflineAssignment = instFormConfigDao.getConfigBoolean(ConfigPropName.show_offline_assignment, ConfigFormName.extra_module_setting, PrefHelper.get(context).getInstId());
                    if (isShowOfflineAssignment) {
                        showMenu(menu, subMenu);
                        String assignmentLabel = instFormConfigDao.getConfigString(ConfigPropName.assignment_label, ConfigFormName.default_setting, PrefHelper.get(context).getInstId());
                        if (StringUtility.isNotEmpty(assignmentLabel)) {
                            subMenu.setName(assignmentLabel.trim());
                        }
                    } else {
                        // hide menu
                        hideMenu(menu, subMenu);
                        return R.drawable.ic_arrow_filled_right_24;
                    }

                    // The role is compared ignoring case, so "Student" and "student" both get the
                    // assignment icon, while other roles get the list icon.
                    if (PrefHelper.get(context).getRole().equalsIgnoreCase("student")) {
                        return R.drawable.ic_assignment_outline_24dp;
                    }
                    return R.drawable.ic_list_24dp;
                }
                return R.drawable.ic_arrow_filled_right_24;
            case "newsAndEvents":
                // newsAndEvents, books, issuedLibraryItems and issuedStoreItems follow one
                // pattern: under isEIS they return their icon and leave visibility as it is;
                // otherwise they are hidden and get the arrow.
                if (PrefHelper.isEIS(context)) {
                    return R.drawable.ic_clock_outline_24dp;
                } else {
                    hideMenu(menu, subMenu);
                    return R.drawable.ic_arrow_filled_right_24;
                }
            case "exam":
                return R.drawable.ic_exam_outline_24dp;
            case "applyLeave":
                int applyLeaveIcon = R.drawable.ic_arrow_filled_right_24;
                if (PrefHelper.isEIS(context))
                    applyLeaveIcon = R.drawable.ic_leave_outline_24dp;
                else
                    hideMenu(menu, subMenu);
                // Uses the same hide_apply_leave_in_app flag as myLeaves, so both leave entries
                // hide together when it is set.
                boolean isHideApplyLeave = instFormConfigDao.getConfigBoolean(ConfigPropName.hide_apply_leave_in_app, ConfigFormName.student_app_setting, PrefHelper.get(context).getInstId());
                if (isHideApplyLeave) {
                    hideMenu(menu, subMenu);
                }
                return applyLeaveIcon;
            case "mySubscription":
                return R.drawable.ic_subscription_outline_24dp;
            case "about":
                return R.drawable.ic_contact_outline_24dp;
            case "videoLibrary":
                // Under isEIS the video library follows its hide flag; outside isEIS it is always
                // hidden.
                if (PrefHelper.isEIS(context)) {
                    boolean hide_video_library_in_app = instFormConfigDao.getConfigBoolean(ConfigPropName.hide_video_library_in_app, ConfigFormName.student_app_setting, PrefHelper.get(context).getInstId());
                    if (hide_video_library_in_app) {
                        hideMenu(menu, subMenu);
                    } else {
                        showMenu(menu, subMenu);
                    }
                } else {
                    hideMenu(menu, subMenu);
                    return R.drawable.ic_arrow_filled_right_24;
                }
                return R.drawable.ic_video_lib_outline_24dp;
            case "books":
                if (PrefHelper.isEIS(context)) {
                    return R.drawable.ic_book_search_outline_24dp;
                } else {
                    hideMenu(menu, subMenu);
                }
                return R.drawable.ic_arrow_filled_right_24;
            case "issuedLibraryItems":
                if (PrefHelper.isEIS(context)) {
                    return R.drawable.ic_lib_outline_24dp;
                } else {
                    hideMenu(menu, subMenu);
                }
                return R.drawable.ic_arrow_filled_right_24;
            case "issuedStoreItems":
                if (PrefHelper.isEIS(context)) {
                    return R.drawable.ic_store_outline_24dp;
                } else {
                    hideMenu(menu, subMenu);
                }
                return R.drawable.ic_arrow_filled_right_24;
            case "bookmarkList":
                // Bookmarks follow the LMS module flag, whatever isEIS returns.
                boolean showLmsModule = instFormConfigDao.getConfigBoolean(ConfigPropName.show_lms_module, ConfigFormName.lms_module_setting, PrefHelper.get(context).getInstId());
                if (showLmsModule) {
                    showMenu(menu, subMenu);
                } else {
                    hideMenu(menu, subMenu);
                }
                return R.drawable.ic_bookmark_outline_24dp;
        }
        return R.drawable.ic_arrow_filled_right_24;
    }

    /**
     * Each caller passes exactly one non-null target; if both are null, nothing changes.
     */
    private void hideMenu(Menu menu, SubMenu subMenu) {
        if (menu != null)
            menu.setVisibility(false);
        if (subMenu != null)
            subMenu.setVisibility(false);
    }

    private void showMenu(Menu menu, SubMenu subMenu) {
        if (menu != null)
            menu.setVisibility(true);
        if (subMenu != null)
            subMenu.setVisibility(true);
    }


    /**
     * Matches the action exactly, with case, against the navigation targets; a null action returns
     * at once, and actions with no case here (for example myProfile, setting or offlineVideoList)
     * fall to default and do nothing.
     */
    public void openSelectedActivity(String restAction) {
        if (restAction == null) return;
        switch (restAction) {
            case "profile":
                AppNavigatorLib.stud.selfProfileView(context);
                break;
            case "attSummary":
                AppNavigator.openAttSummary(context, null);
                break;
            case "myLiveClasses":
                AppNavigator.stud.openMyLiveStreamList(context);
                break;
            case "result":
                AppNavigator.stud.openTestResultList(context);
                break;
            case "changePassword":
                AppNavigator.openChangePwdActivity(context);
                break;
            case "inbox":
                AppNavigator.inbox(context);
                break;
            case "downloadCenter":
                AppNavigator.stud.openDownloads(context, null, null);
                break;
            case "LiveClasses":
                AppNavigator.stud.openLiveStreamList(context);
                break;
            case "feedbackList":
                AppNavigator.feedbackList(context, null, null);
                break;
            case "addFeedback":
                AppNavigator.openStudentFeedbackActivity(context);
                break;
            case "exam":
                AppNavigator.stud.assignedTestList(context, null, null);
                break;
            case "payments":
                AppNavigatorLib.stud.paymentInfo(context);
                break;
            case "logout":
                LoginServiceNew loginServiceNew = new LoginServiceNew();
                loginServiceNew.logoutFromApp(context);
                break;
            case "studyLinks":
                AppNavigatorLib.stud.study(context, null);
                break;
            case "myOfflineAssignmentList":
                AppNavigator.assignmentList(context, true);
                break;
            case "offlineAssignmentList":
                AppNavigator.assignmentList(context, false);
                break;
            case "newsAndEvents":
                AppNavigator.stud.newsEvent(context);
                break;
            case "myLeaves":
                AppNavigator.myLeaves(context);
                break;
            case "applyLeave":
                AppNavigator.leave(context);
                break;
            case "courseDetails":
                // Opens a PDF only when the configured path is non-empty and ends with "pdf",
                // ignoring case; the URL is the upload base, a slash, then the path. Example:
                // "docs/c.PDF" gives base + "/docs/c.PDF". Any other path does nothing.
                String course_filepath = instFormConfigDao.getConfigString(ConfigPropName.course_details_filepath, ConfigFormName.common_setting, PrefHelper.get(context).getInstId());
                if (StringUtility.isNotEmpty(course_filepath)) {
                    if (course_filepath.toLowerCase().endsWith("pdf")) {
                        String url = UrlHelper.getUploadAccessUrlWithIcode(context) + "/";
                        url += course_filepath;
                        AppNavigator.stud.showPdf(context, url);
                    }
                }
                break;
            case "feesSchedule":
                // The fees schedule screen is opened with a newly created parameter object that
                // has no fields set here.
                GetFeesScheduleParam param = new GetFeesScheduleParam();
                AppNavigator.feesSchedule(context, param, null);
                break;
            case "testimonialList":
                AppNavigator.testimonialsItems(context);
                break;
            case "videoLibrary":
                AppNavigator.videoLibrary(context, null);
                break;
            case "bookmarkList":
                AppNavigatorLib.stud.bookmarkListActivity(context);
                break;
            case "mySubscription":
                AppNavigatorLib.stud.myCoursesSubs(context);
                break;
            // Starts the video library and student batch sync tasks, then the config sync for the
            // stored institute id, role and access token, without waiting for any of them; the
            // flags this manager read in its constructor are not refreshed.
            case "reConfigure":
                //noinspection deprecation
                new SyncVideoLibraryUrlAsyncTask(context).execute();
                new SyncStudentBatchAsyncTask(context, null).execute();
                new MasterSyncService(context, true).syncInstFormConfigProps(
                        PrefHelper.get(context).getInstId(),
                        PrefHelper.get(context).getRole(),
                        PrefHelper.get(context).getAccessToken()
                );
                break;
            case "books":
                AppNavigator.libraryItemsAvailability(context);
                break;
            case "issuedLibraryItems":
                AppNavigator.issuedLibraryItems(context);
                break;
            case "issuedStoreItems":
                AppNavigator.issuedStoreItems(context);
                break;
            case "about":
                AppNavigatorLib.aboutEIS(context, true, true);
                break;
            case "batchSchedule":
                AppNavigator.studBatchSchedule(context);
                break;
            default:
                break;
        }
    }
}
