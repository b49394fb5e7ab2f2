/*
 * Describes a single permission inside an app module as a Jackson-bound bean. It holds its own id,
 * the parent module's id, an action name, a menu flag, a sequence, a default permission, a name
 * and a target. The accessors only store and return fields.
 */
package com.selsavan.base.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PermissionApp implements Serializable {
	
	private Integer permissionAppId;
	/**
	 * Refers to the parent InstModuleApp by id only, with no object link back to it.
	 */
	private Integer instModuleAppId;
	private String restAction;
	private Boolean isMenu;
	private Integer sequence;
	/**
	 * The default permission and its target are free text, and no set of allowed values is
	 * enforced here.
	 */
	private String defPermission;
	private String name;
	private String permissionTo;
	public Integer getPermissionAppId() {
		return permissionAppId;
	}
	public void setPermissionAppId(Integer permissionAppId) {
		this.permissionAppId = permissionAppId;
	}
	public Integer getInstModuleAppId() {
		return instModuleAppId;
	}
	public void setInstModuleAppId(Integer instModuleAppId) {
		this.instModuleAppId = instModuleAppId;
	}
	public String getRestAction() {
		return restAction;
	}
	public void setRestAction(String restAction) {
		this.restAction = restAction;
	}
	public Boolean getIsMenu() {
		return isMenu;
	}
	public void setIsMenu(Boolean isMenu) {
		this.isMenu = isMenu;
	}
	public Integer getSequence() {
		return sequence;
	}
	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}
	public String getDefPermission() {
		return defPermission;
	}
	public void setDefPermission(String defPermission) {
		this.defPermission = defPermission;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPermissionTo() {
		return permissionTo;
	}
	public void setPermissionTo(String permissionTo) {
		this.permissionTo = permissionTo;
	}
	
}
