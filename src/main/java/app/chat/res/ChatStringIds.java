/*
 * Integer identifiers for chat hint strings, two of which ChatController.ChatBlockState refers to.
 */
package app.chat.res;

public final class ChatStringIds
{
    public static final int hint_you_blocked = 2131886258;
    public static final int hint_comments_blocked = 2131886256;
    public static final int hint_send_comment = 2131886257;
}
