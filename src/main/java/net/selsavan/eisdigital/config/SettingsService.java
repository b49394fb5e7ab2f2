/*
 * Reads and writes name/value rows in the SQLite settings table through BaseService's database,
 * and turns them into a ConfigProps. loadConfig opens a new service, builds the config into
 * Values.config, then copies both HTTP timeouts into HttpUtil's static fields as ints.
 */
package net.selsavan.eisdigital.config;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.base.pojo.SettingsCommand;
import net.selsavan.eisdigital.db.BaseService;
import net.selsavan.eisdigital.util.HttpUtil;

public class SettingsService extends BaseService {

	private final String LOG_TAG = "EISDIG_SettingService";

	public SettingsService(Context context) {
		super(context);

	}

	/**
	 * Plain insert: nothing here stops a second row with the same name. SQLiteStatement.bindString
	 * throws on a null name or value.
	 */
	public void save(SettingsCommand settings) {

		String sql = "INSERT INTO settings(propertyName, propertyValue) VALUES(?,?)";
        SQLiteStatement insertStmt = getDB().compileStatement(sql);        
        insertStmt.bindString(1,settings.getPropertyName());         
        insertStmt.bindString(2,settings.getPropertyValue());
        insertStmt.execute();        
        insertStmt.close();
	}
	
	
	/**
	 * Changes every row with that name. If none exists it changes nothing, and it does not insert.
	 */
	public void update(SettingsCommand settings) {

		String sql = "UPDATE settings SET propertyValue=? WHERE propertyName=? ";
		
        SQLiteStatement updateStmt = getDB().compileStatement(sql);  
        
        updateStmt.bindString(1,settings.getPropertyValue()); 
        updateStmt.bindString(2,settings.getPropertyName());         
        
        updateStmt.execute();
        updateStmt.close();
        
	}
	
	
	public String findValueByName( String propertyName ){

		String sql = "SELECT propertyValue FROM settings WHERE propertyName=?";
		Cursor cursor = getDB().rawQuery(sql, new String[]{ String.valueOf(propertyName) });

		// only the first matching row is considered
		if (cursor.moveToNext()) {
			String value = cursor.getString(0);
			// An empty value is treated like a missing one; both return null.
			if(value!=null && !value.isEmpty()){
				cursor.close();
				return value;
			}
		}

		cursor.close();
		return null;
	}
	
	
	/**
	 * Returns names in query order, duplicates included; an empty table gives an empty list.
	 */
	public List<String> findAllPropertyNames() {

		String sql = " SELECT propertyName FROM settings";

		Cursor cursor = getDB().rawQuery(sql, null);
		List<String> propNames = new ArrayList<String>();

		while (cursor.moveToNext()) {

			String propName = cursor.getString(0);
			propNames.add(propName);
		}
		
		cursor.close();
		return propNames;
	}
	
	
	/**
	 * Each recognised name triggers its own lookup, and other names are ignored. autoSyncStatus is
	 * true only for the exact text "true", so "TRUE" gives false.
	 */
	public ConfigProps getConfigProps(){
		List<String> list  = findAllPropertyNames(); // returns all property names
		
		ConfigProps config = new ConfigProps();
		
		for(String propertyName: list){
			
			//auto sync
			if( propertyName.equals("autoSyncStatus") ){
				String tempValue = findValueByName("autoSyncStatus");
				if(tempValue!=null){
					Boolean status = tempValue.equals("true");
					config.setAutoSyncStatus(status);
				}
			}
			else if( propertyName.equals("timerRepeatInterval") ){
				String tempValue = findValueByName("timerRepeatInterval");
				if(tempValue!=null){
					// Parses a decimal number; a non-numeric value throws NumberFormatException
					// out of this method.
					config.setTimerRepeatInterval( new Long(tempValue));
				}
			}
			else if( propertyName.equals("httpTimeoutConnect") ){
				String tempValue = findValueByName("httpTimeoutConnect");
				if(tempValue!=null){
					config.setHttpTimeoutConnect(new Long(tempValue) );
				}
			}
			else if( propertyName.equals("httpTimeoutRead") ){
				String tempValue = findValueByName("httpTimeoutRead");
				if(tempValue!=null){
					config.setHttpTimeoutRead(new Long(tempValue) );
				}
			}
		}
		    	   	
		return config;
	}
	
	
	/**
	 * Uses a new service opened on the given context, not this instance.
	 */
	public void loadConfig(Context context) {
    	SettingsService settingService = new SettingsService(context);
    	settingService.open();
    	
    	Values.config = settingService.getConfigProps();
    	
    	// Requires rows for both timeouts: a missing one leaves the getter null and intValue
    	// throws, which Application.loadLocalConfig logs. intValue keeps only the low 32 bits.
    	HttpUtil.httpTimeoutConnect = Values.config.getHttpTimeoutConnect().intValue();
    	HttpUtil.httpTimeoutRead = Values.config.getHttpTimeoutRead().intValue();
    }
	
	
}
