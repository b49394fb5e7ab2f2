package com.selsavan.mobile.menu;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * A group of the navigation drawer. Menus are read from the menu asset files by MenuManager (name
 * and rest action, with their SubMenu entries) or from the instmoduleapp table by
 * InstModuleAppDao. Unknown JSON properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Menu implements Serializable {
    /**
     * Primitive, so a menu with no icon reads as 0 rather than null.
     */
    private int icon;
    // which is used for rendering menu diplay
    private String name;
    private String restAction;
    private Boolean isMenu;
    private Integer sequence;
    private String remark;
    private Integer instModuleAppId;
    private Integer instituteId;
    private List<SubMenu> subMenus;

    /**
     * Starts true, so a menu is shown unless something explicitly hides it.
     */
    private boolean visibility = true;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Integer getInstModuleAppId() {
        return instModuleAppId;
    }

    public void setInstModuleAppId(Integer instModuleAppId) {
        this.instModuleAppId = instModuleAppId;
    }

    public Integer getInstituteId() {
        return instituteId;
    }

    public void setInstituteId(Integer instituteId) {
        this.instituteId = instituteId;
    }

    public List<SubMenu> getSubMenus() {
        return subMenus;
    }

    public void setSubMenus(List<SubMenu> subMenus) {
        this.subMenus = subMenus;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }
}
