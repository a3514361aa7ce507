/*
 * Holds the ids of the last chat question and answer, with value equality, a readable toString and
 * a deserializing constructor that checks both fields arrived.
 */
package app.ui.home;

import kotlinx.serialization.internal.PluginExceptionsKt;

public final class ChatGuessParams {
    public static final ChatGuessParamsCompanion Companion = new ChatGuessParamsCompanion();
    public final int lastChatQuestionId;
    public final int lastChatAnswerId;

    /**
     * Both low bits of seen must be set, one per field; e.g. seen 1 gives 1 & 3 = 1, so the
     * missing-field exception is raised with the serializer's descriptor.
     */
    public ChatGuessParams(int seen, int lastChatQuestionId, int lastChatAnswerId) {
        if (3 != (seen & 3)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 3,
                    ChatGuessParamsSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.lastChatQuestionId = lastChatQuestionId;
        this.lastChatAnswerId = lastChatAnswerId;
    }

    public ChatGuessParams(int i, int i2) {
        this.lastChatQuestionId = i;
        this.lastChatAnswerId = i2;
    }

    @Override
    public final String toString() {
        return "ChatGuessParams(lastChatQuestionId=" + this.lastChatQuestionId + ", lastChatAnswerId="
                + this.lastChatAnswerId + ")";
    }

    @Override
    public final int hashCode() {
        // Combines as 31 * questionId + answerId; question 2 and answer 5 give 67.
        return Integer.hashCode(this.lastChatAnswerId)
                + (Integer.hashCode(this.lastChatQuestionId) * 31);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChatGuessParams p)) {
            return false;
        }
        if (this.lastChatQuestionId != p.lastChatQuestionId) {
            return false;
        }
        return this.lastChatAnswerId == p.lastChatAnswerId;
    }
}
