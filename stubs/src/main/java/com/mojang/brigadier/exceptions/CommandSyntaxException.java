// Stand-in for brigadier's CommandSyntaxException: a checked command error carrying a Message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(CommandExceptionType type, Message message) {
        super(message.getString(), null, false, false);
    }

    /** A plain-text error, as the dispatcher and argument parsers raise. */
    public static CommandSyntaxException of(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text)).create();
    }
}
