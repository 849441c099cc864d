// Stand-in for Minecraft's net.minecraft.commands.CommandBuildContext: handed to command registration (the stand-in
// arguments look registries up directly, so it carries nothing).
package net.minecraft.commands;

public final class CommandBuildContext {
}
