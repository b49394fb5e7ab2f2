/*
 * Describes one module of an institute's app as a Jackson-bound bean. It holds the module's id,
 * action name, menu flag, display sequence, name, remark, owning institute and the permissions
 * under it. The accessors only store and return fields.
 */
package com.selsavan.base.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstModuleApp implements Serializable {
	private Integer instModuleAppId;
	private String restAction;
	/**
	 * The Boolean and Integer wrappers allow null for absent JSON values, so unboxing them needs a
	 * null check.
	 */
	private Boolean isMenu;
	private Integer sequence;
	private String remark;
	private String name;
	/**
	 * Each child PermissionApp carries its own instModuleAppId, but nothing here keeps those ids
	 * matched to this module's id.
	 */
	private List<PermissionApp> permissionApps;
	private Integer instituteId;
	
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
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<PermissionApp> getPermissionApps() {
		return permissionApps;
	}
	public void setPermissionApps(List<PermissionApp> permissionApps) {
		this.permissionApps = permissionApps;
	}
	public Integer getInstituteId() {
		return instituteId;
	}
	public void setInstituteId(Integer instituteId) {
		this.instituteId = instituteId;
	}



}
