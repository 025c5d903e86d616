/*
 * Pairs an integer message type with its text, with a toString for logging.
 */
package com.ellaza.obd;

/** JNI结构 : 【 体检提示消息 】 */
public final class CheckerMessage {
    /** 消息类型 */
    public int type;
    /** 消息内容 */
    public String message;

    public CheckerMessage(int type, String message) {
        this.type = type;
        this.message = message;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Prints the type as a plain number followed by the text, e.g. CheckerMessage [type=0,
        // message=null].
        builder.append("CheckerMessage [type=").append(type)
               .append(", message=").append(message)
               .append("]");
        return builder.toString();
    }
}
