// Stand-in for the help-chat SDK's net.garrimex.config.enums.ShowConversationMoment:
// when the FAQ screens offer a conversation.
package net.garrimex.config.enums;

public enum ShowConversationMoment {
    ALWAYS,
    AFTER_MARKING_UNHELPFUL
}
