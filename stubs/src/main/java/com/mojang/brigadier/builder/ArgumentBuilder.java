// Stand-in for Brigadier's ArgumentBuilder: a command tree node with its children and command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public List<ArgumentBuilder<S, ?>> getChildren() {
        return children;
    }

    public Command<S> getCommand() {
        return command;
    }

    /** Reads this node's word from the reader, putting an argument's value into arguments. */
    public abstract void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;
}
