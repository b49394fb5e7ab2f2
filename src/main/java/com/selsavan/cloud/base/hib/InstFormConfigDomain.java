/*
 * One configurable property of a named form for an institute. formName and propName pick the
 * setting, and propValue holds its value as text, alongside a row id, the institute id and a
 * remark.
 */
package com.selsavan.cloud.base.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstFormConfigDomain implements Serializable {

    private Integer instFormConfigId;
    private String formName;
    private String propName;
    /**
     * Kept as text; boolean settings arrive as "true" or "false".
     */
    private String propValue;
    private Integer instituteId;
    private String remark;

    public Integer getInstFormConfigId() {
        return instFormConfigId;
    }

    public void setInstFormConfigId(Integer instFormConfigId) {
        this.instFormConfigId = instFormConfigId;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    /**
     * Boolean.parseBoolean(getPropValue()) gives true only for "true", ignoring case. It gives
     * false for "false", for null, and for any other text.
     */
    public String getPropValue() {
        return propValue;
    }

    public void setPropValue(String propValue) {
        this.propValue = propValue;
    }

    public Integer getInstituteId() {
        return instituteId;
    }

    public void setInstituteId(Integer instituteId) {
        this.instituteId = instituteId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
