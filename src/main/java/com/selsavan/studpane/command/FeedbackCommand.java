/*
 * Wraps the list of quick feedback choices as a Jackson-mapped bean with unknown properties
 * skipped. A missing list stays null rather than becoming empty.
 */
package com.selsavan.studpane.command;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * The feedback form: the quick feedback choices offered in the spinner.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackCommand implements Serializable {

    private List<String> quickFeedbacks;

    public FeedbackCommand() {
    }

    public List<String> getQuickFeedbacks() {
        return quickFeedbacks;
    }

    public void setQuickFeedbacks(List<String> quickFeedbacks) {
        this.quickFeedbacks = quickFeedbacks;
    }

}
