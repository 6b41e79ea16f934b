// Stand-in for the Facebook SDK's com.facebook.share.model.GameRequestContent: a game request (invite),
// its title, message and recipients ("to": user ids separated by commas).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent {
    private final String title;
    private final String message;
    private final String to;

    private GameRequestContent(String title, String message, String to) {
        this.title = title;
        this.message = message;
        this.to = to;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /** The recipient user ids given with setTo, in order; empty when none were given. */
    public List<String> getRecipients() {
        List<String> recipients = new ArrayList<>();
        if (to != null) {
            for (String id : to.split(",")) {
                if (!id.trim().isEmpty()) {
                    recipients.add(id.trim());
                }
            }
        }
        return recipients;
    }

    public static final class Builder {
        private String title;
        private String message;
        private String to;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(title, message, to);
        }
    }
}
