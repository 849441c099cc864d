// Stand-in for Minecraft's net.minecraft.nbt.Tag: one value of the binary NBT format (id, payload write, copy).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();

    Tag copy();

    /** Writes the payload only (no id, no name), as the NBT format does. */
    void write(DataOutput out) throws IOException;
}
