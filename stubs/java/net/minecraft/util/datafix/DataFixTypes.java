// Stand-in for Minecraft's net.minecraft.util.datafix.DataFixTypes: the kind of saved data (no data fixing is done here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
