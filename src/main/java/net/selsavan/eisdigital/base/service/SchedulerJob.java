/*
 * Runs the startup master-data sync for a signed-in user. It asks MasterService whether form
 * configuration for the cached institution is already stored locally. Only if it is missing does
 * it ask MasterSyncService to fetch it, using the institution id, role and token from PrefHelper.
 */
package net.selsavan.eisdigital.base.service;

import android.content.Context;
import android.util.Log;

import net.selsavan.eisdigital.master.MasterService;
import net.selsavan.eisdigital.master.MasterSyncService;

public class SchedulerJob {

	private final String LOG_TAG = "EISDIG_SchedulerJob";
	private Context context;
	
	MasterService masterService ;
	MasterSyncService masterSyncService;
	
	public SchedulerJob(Context context){
		this.context = context;
		this.masterService  = new MasterService(this.context);
		this.masterSyncService =  new MasterSyncService(this.context, false);
	}
	
	/**
	 * Each PrefHelper.get(context) call here may reload preferences when no token is cached, and
	 * an institution id of 0 is passed through unchanged.
	 */
	public void syncMastersForStudentStartup() {
		
		boolean isFormConfigAvailable = masterService.isFormConfigAvailable(PrefHelper.get(context).getInstId());
		if( !isFormConfigAvailable){
			
			masterSyncService.syncInstFormConfigProps(PrefHelper.get(context).getInstId(), PrefHelper.get(context).getRole(), PrefHelper.get(context).getAccessToken());
			Log.i(LOG_TAG, "===Call masterSyncService.syncInstFormConfigProps()===");
		}
	}
}
