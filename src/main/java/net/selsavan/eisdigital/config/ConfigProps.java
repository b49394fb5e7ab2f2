/*
 * Holds the runtime settings read from the settings table: the auto sync flag, the timer interval
 * and the HTTP timeouts. Every field is static, so all instances share the same values and the
 * last setter call wins process-wide. Jackson ignores unknown JSON properties when it fills this
 * type.
 */
package net.selsavan.eisdigital.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ConfigProps implements Serializable {
  

    /**
     * Fixed at 5000; it has no setter.
     */
    private static final Long timerStartDelay = 5000L;
    private static Long timerRepeatInterval;
    private static Long httpTimeoutConnect;
    private static Long httpTimeoutRead;

    /**
     * Stays null when the settings table has no usable autoSyncStatus row.
     */
    private static Boolean autoSyncStatus;
   

    public Boolean getAutoSyncStatus() {
        return autoSyncStatus;
    }

    public void setAutoSyncStatus(Boolean autoSyncStatus) {
        this.autoSyncStatus = autoSyncStatus;
    }

    
    public Long getTimerStartDelay() {
        return timerStartDelay;
    }

    
    public Long getTimerRepeatInterval() {
        return timerRepeatInterval;
    }
    public void setTimerRepeatInterval(Long timerRepeatInterval) {
        this.timerRepeatInterval = timerRepeatInterval;
    }


    public Long getHttpTimeoutConnect() {
        return httpTimeoutConnect;
    }

    public void setHttpTimeoutConnect(Long httpTimeoutConnect) {
        this.httpTimeoutConnect = httpTimeoutConnect;
    }

    public Long getHttpTimeoutRead() {
        return httpTimeoutRead;
    }
  
    public void setHttpTimeoutRead(Long httpTimeoutRead) {
        this.httpTimeoutRead = httpTimeoutRead;
    }

}
