/*
 * An invoice bean passed as JSON and through Java serialization, carrying the id and invoice
 * number, payer name, mobile and email, the gross amount and the net payable, the payment date, a
 * description, a status and the gateway order id. The amounts are Doubles, so each can be null,
 * and a decimal value such as 0.1 is stored as the nearest binary fraction.
 */
package com.selsavan.payment.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * An invoice created for an online payment. netPayable is the amount charged through the
 * gateway under gatewayOrderId; invoiceStatus ("PAID" once paid) must be present.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstituteInvoice implements Serializable {

    private Integer instituteInvoiceId;
    private String invoiceNo;
    private String userName;
    /**
     * amount and netPayable are separate fields, and nothing here derives one from the other;
     * Doubles are inexact for decimals (0.1 + 0.2 gives 0.30000000000000004), so round to the
     * currency's minor unit before display or comparison.
     */
    private Double amount;
    private Double netPayable;
    private String mobile;
    private String email;
    private Date invoicePaymentDate;
    private String invoiceDesc;
    /**
     * Write the comparison as "PAID".equals(getInvoiceStatus()) so that a null status gives false
     * instead of throwing.
     */
    private String invoiceStatus;
    private String gatewayOrderId;

    public InstituteInvoice() {
    }

    public Integer getInstituteInvoiceId() {
        return instituteInvoiceId;
    }

    public void setInstituteInvoiceId(Integer instituteInvoiceId) {
        this.instituteInvoiceId = instituteInvoiceId;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getNetPayable() {
        return netPayable;
    }

    public void setNetPayable(Double netPayable) {
        this.netPayable = netPayable;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Date getInvoicePaymentDate() {
        return invoicePaymentDate;
    }

    public void setInvoicePaymentDate(Date invoicePaymentDate) {
        this.invoicePaymentDate = invoicePaymentDate;
    }

    public String getInvoiceDesc() {
        return invoiceDesc;
    }

    public void setInvoiceDesc(String invoiceDesc) {
        this.invoiceDesc = invoiceDesc;
    }

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public String getGatewayOrderId() {
        return gatewayOrderId;
    }

    public void setGatewayOrderId(String gatewayOrderId) {
        this.gatewayOrderId = gatewayOrderId;
    }

}
