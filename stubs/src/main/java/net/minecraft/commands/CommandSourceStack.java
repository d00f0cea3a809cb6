// Stand-in for Minecraft's CommandSourceStack: where a command's feedback and errors go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    private final Consumer<Component> feedback;
    private final Consumer<Component> error;

    public CommandSourceStack(Consumer<Component> feedback, Consumer<Component> error) {
        this.feedback = feedback;
        this.error = error;
    }

    /**
     * Ignores broadcastToAdmins, which in the game can relay the message to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        feedback.accept(message.get());
    }

    public void sendFailure(Component message) {
        error.accept(message);
    }
}
