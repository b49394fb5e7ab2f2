/*
 * Holds one menu entry's display and access settings as a serializable bean. Jackson fills it from
 * JSON and skips any property the class does not declare. Each field is read and written only
 * through its paired getter and setter, with no checks or derived values, so callers decide what a
 * null or zero means.
 */
package com.selsavan.mobile.menu;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubMenu implements Serializable {
    /**
     * Stored as a primitive int, so an icon that is never set reads as 0 rather than null.
     */
    private int icon;
    // which is used for rendering menu diplay
    private String name;

    // which to check whether user have given permission or not
    private String permissionTo;
    // if user not permissionTo then default permission require to access this
    // menu
    private String defPermission;
    private String restAction;
    /**
     * This field and the Integer fields below are wrapper types, so they stay null when JSON omits
     * them, and unboxing them into a primitive then throws NullPointerException.
     */
    private Boolean isMenu;
    private Integer sequence;

    private Integer permissionAppId;
    private Integer instModuleAppId;

    /**
     * Defaults to true, so an entry stays visible unless JSON or a caller sets it to false.
     */
    private boolean visibility = true;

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

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }
}
