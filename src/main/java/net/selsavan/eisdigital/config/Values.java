/*
 * Global holder for the ConfigProps that SettingsService.loadConfig builds; null until that runs.
 */
package net.selsavan.eisdigital.config;

import java.io.Serializable;

public class Values implements Serializable {

	public static ConfigProps config;
	
}
