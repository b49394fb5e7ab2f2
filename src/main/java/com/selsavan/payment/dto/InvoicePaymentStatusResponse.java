/*
 * A reply bean that pairs the invoice with a message and two maps keyed by the same step numbers,
 * one holding labels and the other outcomes. Jackson turns JSON object keys such as "1" into
 * Integer keys.
 */
package com.selsavan.payment.dto;

import com.selsavan.payment.domain.InstituteInvoice;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Map;

/**
 * Reply of the post-payment handler. stepList and stepStatus are keyed by step number (1 and 2
 * are shown): the step's label and whether it succeeded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InvoicePaymentStatusResponse implements Serializable {

    private InstituteInvoice instituteInvoice;
    private String msg;
    private Map<Integer, String> stepList;
    /**
     * stepStatus.get(n) returns null for a step with no entry, and unboxing that to boolean
     * throws, so test Boolean.TRUE.equals(...) instead.
     */
    private Map<Integer, Boolean> stepStatus;

    public InvoicePaymentStatusResponse() {
    }

    public InstituteInvoice getInstituteInvoice() {
        return instituteInvoice;
    }

    public void setInstituteInvoice(InstituteInvoice instituteInvoice) {
        this.instituteInvoice = instituteInvoice;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Map<Integer, String> getStepList() {
        return stepList;
    }

    public void setStepList(Map<Integer, String> stepList) {
        this.stepList = stepList;
    }

    public Map<Integer, Boolean> getStepStatus() {
        return stepStatus;
    }

    public void setStepStatus(Map<Integer, Boolean> stepStatus) {
        this.stepStatus = stepStatus;
    }

}
