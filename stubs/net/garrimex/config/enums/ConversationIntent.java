// Stand-in for the help-chat SDK's net.garrimex.config.enums.ConversationIntent: whom a conversation starts with.
package net.garrimex.config.enums;

public enum ConversationIntent {
    BOT_SUPPORT,
    HUMAN_SUPPORT
}
