/*
 * Holds only the penalty charged for a library issue, as a Double that is null when the JSON omits
 * it.
 */
package com.selsavan.library.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Libraryissue implements Serializable {

    /**
     * The spelling is the JSON key the server sends.
     */
    private Double penalityAmount;

    /**
     * Unboxing this result to a double throws NullPointerException when the key was missing.
     */
    public Double getPenalityAmount() {
        return penalityAmount;
    }

    public void setPenalityAmount(Double penalityAmount) {
        this.penalityAmount = penalityAmount;
    }
}
