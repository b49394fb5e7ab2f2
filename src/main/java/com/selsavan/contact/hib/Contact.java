/*
 * One contact entry, all kept as text as received: a name, a mobile number, an email, a relation,
 * and a contact person with that person's number.
 */
package com.selsavan.contact.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Contact implements Serializable {

    private String contactName;
    /**
     * Phone numbers are Strings, so leading zeros and a plus sign survive as sent, and no format
     * is checked.
     */
    private String mobileNo;
    private String email;
    /**
     * The spelling is the JSON key the server sends.
     */
    private String ralationWith;
    private String contactPerson;
    private String contactPersonNo;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Jackson derives the key ralationWith from this getter and from setRalationWith. Renaming
     * either of them without an annotation would change the key that is read and written.
     */
    public String getRalationWith() {
        return ralationWith;
    }

    public void setRalationWith(String ralationWith) {
        this.ralationWith = ralationWith;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getContactPersonNo() {
        return contactPersonNo;
    }

    public void setContactPersonNo(String contactPersonNo) {
        this.contactPersonNo = contactPersonNo;
    }
}
