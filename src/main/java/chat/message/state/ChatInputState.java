/*
 * Maps numeric codes to chat input states for typing events; fromCode turns 0, 1 and 2 into
 * states, and any other code gives FINISH_INPUT_MESSAGE.
 */
package chat.message.state;

public enum ChatInputState {
    INPUT_MESSAGE(0),

    CLEAN_MESSAGE(1),

    FINISH_INPUT_MESSAGE(2),;

    ChatInputState(int code) {
    }

    public static ChatInputState fromCode(int code) {
        switch (code) {
            case 0:
                return INPUT_MESSAGE;

            case 1:
                return CLEAN_MESSAGE;

            case 2:
                return FINISH_INPUT_MESSAGE;
            // Unknown codes fall back to the finished state rather than throwing.
            default:
                return FINISH_INPUT_MESSAGE;
        }
    }
}
