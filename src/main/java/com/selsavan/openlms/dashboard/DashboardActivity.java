/*
 * Hosts the dashboard: a navigation drawer whose list rows open the app's sections, and a content
 * frame that starts with the home fragment. onCreate sets up services and views, builds the drawer
 * list from institute config, wires the drawer toggle to the action bar, and then shows home.
 * Drawer clicks go through DrawerItemClickListener to selectItem, which switches on the row
 * position. That position must match the order in which prepareMenu adds items. The activity also
 * handles the notification menu action, the back key, and the storage-permission result that
 * starts a pending download.
 */
package com.selsavan.openlms.dashboard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.selsavan.openlms.dashboard.home.FragmentHome;
import com.selsavan.openlms.dto.ObjectDrawerItem;
import com.selsavan.openlms.service.AppNavigatorOpenLms;
import com.selsavan.openlms.service.DrawerItemCustomAdapter;
import com.selsavan.openlms.service.OpenLmsCommonService;
import com.selsavan.stud.dto.UploadBatchDataDTO;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.AppNavigatorLib;
import net.selsavan.eisdigital.base.service.DownloadDataService;
import net.selsavan.eisdigital.base.service.LoginServiceNew;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.enums.ConfigFormName;
import net.selsavan.eisdigital.enums.ConfigPropName;
import net.selsavan.eisdigital.master.MasterSyncService;
import net.selsavan.eisdigital.util.UtilityService;
import net.selsavan.eisdigital.util.PermissionUtility;

public class DashboardActivity extends AppCompatActivity {

	/**
	 * Set to this activity in onCreate before initComponents and prepareMenu, both of which pass
	 * it to services and PrefHelper.
	 */
	Context context;
	DrawerLayout drawer_layout;
	DrawerItemCustomAdapter adapter;
	ListView left_drawer_list_view;
	LinearLayout linLayoutDrawer;
	InstFormConfigDao instFormConfigDao;
	CharSequence mDrawerTitle;
	CharSequence mTitle;
	ActionBarDrawerToggle mDrawerToggle;

	LoginServiceNew loginService;
	MasterSyncService masterSyncService;
	OpenLmsCommonService openLmsCommonService;
	Button loadPublicDashboard,loadStudentDashboard;
	View loadPublicDashboardLayout;


	/**
	 * Details of the pending download, read in onRequestPermissionsResult once write-storage
	 * permission is granted; nothing in this class assigns it.
	 */
	public UploadBatchDataDTO uploadBatchDataDTO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_stud_dash);
		context=this;

		// Must run before prepareMenu, which uses instFormConfigDao and left_drawer_list_view
		// created here.
		initComponents();
        prepareMenu();

		mDrawerTitle = getTitle();
		mTitle = getTitle();
		// Ties the drawer to the action bar's home button, which shows the menu icon.
		mDrawerToggle = new ActionBarDrawerToggle(this, drawer_layout,
				R.drawable.ic_menu_inverse_24dp, R.string.navigation_drawer_open, R.string.navigation_drawer_close){

			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};

		// Registered as the drawer listener, so the toggle's indicator follows the drawer opening
		// and closing.
		drawer_layout.setDrawerListener(mDrawerToggle);

		// enable ActionBar app icon to behave as action to toggle nav drawer
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_inverse_24dp);
		}
		// Aligns the indicator with the drawer's current state; onPostCreate repeats this after
		// any state restore.
		mDrawerToggle.syncState();



        UtilityService.setDrawerTxt(linLayoutDrawer, context);

        //Show Home by default
        showHomeFragment();
	}

	/**
	 * Replaces whatever is in content_frame with a new home fragment, using the platform fragment
	 * manager, and titles the screen "Dashboard".
	 */
	void showHomeFragment() {
		FragmentHome fragment = new FragmentHome();

		getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();

		mTitle="Dashboard";
		setTitle("Dashboard");
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_lms_dashboard, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The notification action is checked first. Otherwise the toggle claims the home button to
		// open or close the drawer, and anything else goes to the default handling.
		if (item.getItemId() == R.id.action_notification) {
			AppNavigatorLib.inbox(context);
			return true;
		} else if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	private void initComponents() {
		loginService = new LoginServiceNew();
		instFormConfigDao=new InstFormConfigDao(context);
		masterSyncService = new MasterSyncService(context, true);
		openLmsCommonService=new OpenLmsCommonService(context, true);

		drawer_layout = findViewById(R.id.drawer_layout);
		left_drawer_list_view = findViewById(R.id.left_drawer_list_view);
		linLayoutDrawer = findViewById(R.id.linLayoutDrawer);

		loadPublicDashboardLayout =findViewById(R.id.supportLayout);
		loadPublicDashboard = (Button)findViewById(R.id.eis_btnPublicDashboard);
		loadStudentDashboard = (Button)findViewById(R.id.eis_btnStudentDashboard);

		// The two dashboard-switch buttons and their layout start hidden and are shown only when
		// the stored preference is TRUE. A null preference counts as hidden.
		loadPublicDashboardLayout.setVisibility(View.GONE);
		loadPublicDashboard.setVisibility(View.GONE);
		loadStudentDashboard.setVisibility(View.GONE);

		Boolean allowStudentToSwitchInPublicLMS=PrefHelper.get(context).getAllowStudentToSwitchInPublicLMS();
		if(allowStudentToSwitchInPublicLMS!=null && allowStudentToSwitchInPublicLMS){
			loadPublicDashboardLayout.setVisibility(View.VISIBLE);
			loadPublicDashboard.setVisibility(View.VISIBLE);
			loadStudentDashboard.setVisibility(View.VISIBLE);
		}

		View line1=findViewById(R.id.btnLine1);
		View line2=findViewById(R.id.btnLine2);
		line1.setBackgroundColor(Color.WHITE);
		line2.setBackgroundColor(Color.GRAY);

		loadPublicDashboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching dashboards is delegated entirely to the login service.
				loginService.loadPublicDashboard(context);

			}
		});
		loadStudentDashboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginService.loadStudentDashboard(context);
			}
		});
	}

	@Override
	public void setTitle(CharSequence title) {
		// Stores the title in mTitle and shows it on the support action bar. showHomeFragment
		// routes through this method.
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}


    @Override
	public void onBackPressed() {
    	try {
        	// Reads the list's selected row. A failed cast or any other exception falls back to
        	// the default back behaviour.
        	ObjectDrawerItem item=(ObjectDrawerItem) left_drawer_list_view.getSelectedItem();
        	// Only a selected row named "Home" makes back return to position 0 instead of leaving;
        	// any other name, or no selection, performs the default back.
        	if(item!=null && item.name.equals("Home")) {
				selectItem(0);
			}else {
        		super.onBackPressed();
        	}
    	} catch (Exception ex) {
    		super.onBackPressed();
    	}
	}

	public void prepareMenu() {
		instFormConfigDao.getConfigBoolean(ConfigPropName.show_downloaded_video_public_user, ConfigFormName.lms_module_setting, PrefHelper.get(context).getInstId());
        // Reads the logout-hiding flag from the student app settings for the current institute.
        boolean hideLogout =instFormConfigDao.getConfigBoolean(ConfigPropName.hide_logout_button_in_app, ConfigFormName.student_app_setting, PrefHelper.get(context).getInstId());

		List<ObjectDrawerItem> dataList = new ArrayList<ObjectDrawerItem>();

		dataList.add(new ObjectDrawerItem(R.drawable.ic_home_24dp, "Dashboard"));
		dataList.add(new ObjectDrawerItem(R.drawable.ic_study_24dp, "Courses"));
		dataList.add(new ObjectDrawerItem(R.drawable.ic_bookmark_outline_24dp, "Bookmarks"));


		// A hidden item is still added, with View.GONE, rather than left out, so list positions
		// stay fixed. For example, Subscriptions stays at index 4 whether Choose Goal is visible
		// or not, which keeps selectItem's cases valid.
		if(instFormConfigDao.getConfigBoolean("hide_choose_goal_subscription", "lms_module_setting", PrefHelper.get(context).getInstId())) {
			dataList.add(new ObjectDrawerItem(R.drawable.ic_goal_24dp, "Choose Goal", View.GONE));
		}else{
			dataList.add(new ObjectDrawerItem(R.drawable.ic_goal_24dp, "Choose Goal"));
		}

		dataList.add(new ObjectDrawerItem(R.drawable.ic_subscription_outline_24dp, "Subscriptions"));
		dataList.add(new ObjectDrawerItem(R.drawable.ic_refresh_24dp, "Re-Configure"));
		dataList.add(new ObjectDrawerItem(R.drawable.ic_contact_outline_24dp, "Contact Us / Help"));

		if (hideLogout) {
            dataList.add(new ObjectDrawerItem(R.drawable.ic_power_red_24dp, "Logout", View.GONE));
        } else {
            dataList.add(new ObjectDrawerItem(R.drawable.ic_power_red_24dp, "Logout"));
        }

		// The array keeps dataList's order, and that order defines the click positions handled by
		// selectItem.
		adapter = new DrawerItemCustomAdapter(this, R.layout.menu_drawer_item_layout, dataList.toArray(new ObjectDrawerItem[dataList.size()]));
		left_drawer_list_view.setAdapter(adapter);
		left_drawer_list_view.setOnItemClickListener(new DrawerItemClickListener());
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Highlights the clicked row in light gray and resets the previously clicked row, if
            // different, to white.
            view.setBackgroundColor(context.getResources().getColor(R.color.gray_xLight));

            if (prevSelectedView!=null && prevSelectedView!=view) {
                prevSelectedView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            prevSelectedView = view;
            selectItem(position);
        }
    }
	/**
	 * The last clicked drawer row view; null until the first click.
	 */
	View prevSelectedView;

	private void selectItem(int position) {
		// Cases follow prepareMenu's order: 0 Dashboard, 1 Courses, 2 Bookmarks, 3 Choose Goal, 4
		// Subscriptions, 5 Re-Configure, 6 Contact Us / Help, 7 Logout. Adding, removing or
		// reordering a menu item requires updating both.
		switch (position) {
            case 0:            	
            	// Users whose role is "Student" get no home reload from position 0; every other
            	// role gets a fresh home fragment.
            	if(!PrefHelper.get(context).getRole().equals("Student")) {
            		showHomeFragment();
            	}
                break;
                
            case 1:
                AppNavigatorOpenLms.courses(context);
                break;
                
            case 2:
            	AppNavigatorOpenLms.bookmarkList(context);
            	break;

			case 3:
            	AppNavigatorOpenLms.chooseGoal(context);
				break;
            case 4:
                AppNavigatorOpenLms.mySubscription(context);
                break;

            case 5:
                reconfigureSettings();
                break;                
    
            case 6:
                AppNavigatorLib.aboutEIS(context, true, true);
                break;
                
            case 7:
                loginService.logoutFromApp(context);
                break;

			default:
				break;
        }
        // Runs after every case, including default: it marks the position checked, scrolls to it
        // and closes the drawer.
        left_drawer_list_view.setItemChecked(position, true);
		left_drawer_list_view.setSelection(position);
        drawer_layout.closeDrawer(linLayoutDrawer);
	}

    public void reconfigureSettings() {
    	// Delegates reconfiguration to the common service, passing false.
    	openLmsCommonService.openLmsReconfigure(false);
    }


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the write-storage request code is handled here; any other code gets just the
		// superclass handling.
		if (requestCode == PermissionUtility.PERMISSION_WRITE_STORAGE_REQUEST_CODE) {
			// An empty result array, as from an interrupted request, is treated as a denial and
			// shows the error toast.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission granted with no pending download details does nothing.
				if(uploadBatchDataDTO != null) {
					new DownloadDataService(context).download(uploadBatchDataDTO.getUploadPath(), uploadBatchDataDTO.getFileName(), uploadBatchDataDTO.getDescription());
				}
			} else {
				Toast.makeText(context, "ERROR: Permission Denied", Toast.LENGTH_LONG).show();
			}
		}
	}
}
