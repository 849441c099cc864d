// Stand-in for Brigadier's CommandSyntaxException: a command that cannot be parsed or run; its message is shown.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
