// Stand-in for Minecraft's CommandBuildContext, which commands get beside their dispatcher.
package net.minecraft.commands;

public final class CommandBuildContext {
}
