/*
 * A serializable holder for one property name and its value, set and read through plain getters
 * and setters with no checks, so either field may be null.
 */
package net.selsavan.eisdigital.base.pojo;

import java.io.Serializable;

/**
 * One name/value row of the settings table.
 */
public class SettingsCommand implements Serializable {

    private String propertyName;
    private String propertyValue;

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }
}
