/*
 * Pairs a command string with its description, with a toString for logging.
 */
package com.ellaza.obd;

/** JNI结构 : 【 指令描述 】 */
public final class CommandItemDesc {
    /** 指令, 如"010C" */
    public String command;
    /** 指令说明 */
    public String description;

    public CommandItemDesc(String command, String description) {
        this.command = command;
        this.description = description;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Prints the command text exactly as stored, e.g. CommandItemDesc [command=010C,
        // description=null].
        builder.append("CommandItemDesc [command=").append(command)
               .append(", description=").append(description)
               .append("]");
        return builder.toString();
    }
}
