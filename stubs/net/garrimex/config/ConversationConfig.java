// Stand-in for the help-chat SDK's net.garrimex.config.ConversationConfig: how a conversation starts
// (with the bot unless set otherwise).
package net.garrimex.config;

import net.garrimex.config.enums.ConversationIntent;

public class ConversationConfig {
    private final ConversationIntent conversationIntent;
    private final boolean alwaysShowHumanSupportButtonInBotPage;
    private final String welcomeMessage;

    private ConversationConfig(ConversationIntent conversationIntent, boolean alwaysShowHumanSupportButtonInBotPage, String welcomeMessage) {
        this.conversationIntent = conversationIntent;
        this.alwaysShowHumanSupportButtonInBotPage = alwaysShowHumanSupportButtonInBotPage;
        this.welcomeMessage = welcomeMessage;
    }

    public ConversationIntent getConversationIntent() {
        return conversationIntent;
    }

    public boolean isAlwaysShowHumanSupportButtonInBotPage() {
        return alwaysShowHumanSupportButtonInBotPage;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public static class Builder {
        private ConversationIntent conversationIntent = ConversationIntent.BOT_SUPPORT;
        private boolean alwaysShowHumanSupportButtonInBotPage;
        private String welcomeMessage;

        public Builder setConversationIntent(ConversationIntent conversationIntent) {
            this.conversationIntent = conversationIntent;
            return this;
        }

        public Builder setAlwaysShowHumanSupportButtonInBotPage(boolean alwaysShow) {
            this.alwaysShowHumanSupportButtonInBotPage = alwaysShow;
            return this;
        }

        public Builder setWelcomeMessage(String welcomeMessage) {
            this.welcomeMessage = welcomeMessage;
            return this;
        }

        public ConversationConfig build() {
            return new ConversationConfig(conversationIntent, alwaysShowHumanSupportButtonInBotPage, welcomeMessage);
        }
    }
}
