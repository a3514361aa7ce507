/*
 * Mutable request parameters for one page of chat history (page number, page size, assistant id),
 * compared and hashed by all three.
 */
package app.ui.home;


public final class ChatHistoryParams {
    public static final ChatHistoryParamsCompanion Companion = new ChatHistoryParamsCompanion();
    /**
     * The fields can change, so changing one after the object is used as a hash key changes its
     * hash and equality.
     */
    public int assistantId;
    public int pageNum;
    public int size;

    @Override
    public final String toString() {
        int pageNum = this.pageNum;
        int size = this.size;
        int assistantId = this.assistantId;
        return new StringBuilder(
                "ChatHistoryParams(pageNum=" + pageNum + ", size=" + size + ", assistantId=")
                .append(assistantId).append(")").toString();
    }

    @Override
    public final int hashCode() {
        // Equals (31 * pageNum + size) * 31 + assistantId; page 1, size 20, assistant 3 gives
        // 1584.
        return Integer.hashCode(this.assistantId)
                + (Integer.hashCode(this.pageNum) * 31 + Integer.hashCode(this.size)) * 31;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChatHistoryParams)) {
            return false;
        }
        ChatHistoryParams other = (ChatHistoryParams) obj;
        if (this.pageNum != other.pageNum) {
            return false;
        }
        if (this.size != other.size) {
            return false;
        }
        return this.assistantId == other.assistantId;
    }
}
