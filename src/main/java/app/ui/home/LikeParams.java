/*
 * Mutable request body carrying one chat id, with equality and hashing by that id alone.
 */
package app.ui.home;

import app.fenmenix.CommonUtils;

public final class LikeParams {
    public static final LikeParamsCompanion Companion = new LikeParamsCompanion();
    public int chatId;

    @Override
    public final String toString() {
        // The text is assembled by the shared helper from the id and the fixed prefix and suffix.
        return CommonUtils.concatIntStrings(this.chatId, "LikePrams(chatId=", ")");
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.chatId);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LikeParams)) {
            return false;
        }
        return this.chatId == ((LikeParams) obj).chatId;
    }
}
