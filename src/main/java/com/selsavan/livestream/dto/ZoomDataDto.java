/*
 * Carries four string settings between JSON and Java through its getters and setters. Every field
 * starts null and stays null when its key is missing from the JSON.
 */
package com.selsavan.livestream.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The meeting SDK settings handed to the classroom app together with the live class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ZoomDataDto implements Serializable {

    /**
     * Jackson takes the JSON key from the accessor pair, so getApt_key and setApt_key map this
     * field to "apt_key". Renaming either method changes the key the payload must use.
     */
    private String apt_key;
    private String apt_secret;
    private String role;
    private String userName;

    public ZoomDataDto() {
    }

    public String getApt_key() {
        return apt_key;
    }

    public void setApt_key(String apt_key) {
        this.apt_key = apt_key;
    }

    public String getApt_secret() {
        return apt_secret;
    }

    public void setApt_secret(String apt_secret) {
        this.apt_secret = apt_secret;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
