/*
 * A serialisable holder that pairs an InstituteInvoice with a message string, with plain getters
 * and setters.
 */
package com.selsavan.payment.dto;

import com.selsavan.payment.domain.InstituteInvoice;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Unknown JSON properties are ignored when this holder is deserialised, so extra response fields
 * do not cause a failure.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstituteInvoiceRestDto implements Serializable {
    private InstituteInvoice instituteInvoice;
    private String msg;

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
}
