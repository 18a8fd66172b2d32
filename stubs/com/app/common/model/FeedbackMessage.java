// Stand-in for HockeyApp's feedback message data (feedback server, not to be had).
package com.app.common.model;

public class FeedbackMessage {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
