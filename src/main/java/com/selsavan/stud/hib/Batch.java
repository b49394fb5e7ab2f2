package com.selsavan.stud.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Batch implements Serializable {

    private Integer batchId;
    private String batchName;
    private String displayBatchName;
    private String schedule;
    private String remark;
    /**
     * Current, Demo or Complete (see BatchStatus); read without a null check.
     */
    private String status;
    private Integer instituteId;
    private Date dateFrom;
    private Date dateTo;

    public Batch() {
    }

    /**
     * Used for the "All" entry of the batch spinner (a null id means no batch filter).
     */
    public Batch(Integer batchId, String batchName) {
        this.batchId = batchId;
        this.batchName = batchName;
    }

    public Integer getBatchId() {
        return batchId;
    }

    public void setBatchId(Integer batchId) {
        this.batchId = batchId;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public String getDisplayBatchName() {
        return displayBatchName;
    }

    public void setDisplayBatchName(String displayBatchName) {
        this.displayBatchName = displayBatchName;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getInstituteId() {
        return instituteId;
    }

    public void setInstituteId(Integer instituteId) {
        this.instituteId = instituteId;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    /**
     * ArrayAdapters (the batch spinner of AttSummaryActivity) show this text, and the
     * attendance criteria keep it as the selected batch name.
     */
    @Override
    public String toString() {
        return batchName;
    }
}
