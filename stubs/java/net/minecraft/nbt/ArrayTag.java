// Stand-in for Minecraft's byte/int/long array tags (net.minecraft.nbt.ByteArrayTag, IntArrayTag, LongArrayTag).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class ArrayTag implements Tag {
    private final byte id;
    private final Object array; // byte[], int[] or long[]

    ArrayTag(byte id, Object array) {
        this.id = id;
        this.array = array;
    }

    Object array() {
        return array;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return switch (id) {
            case 7 -> new ArrayTag(id, ((byte[]) array).clone());
            case 11 -> new ArrayTag(id, ((int[]) array).clone());
            default -> new ArrayTag(id, ((long[]) array).clone());
        };
    }

    @Override
    public void write(DataOutput out) throws IOException {
        if (array instanceof byte[] b) {
            out.writeInt(b.length);
            out.write(b);
        } else if (array instanceof int[] a) {
            out.writeInt(a.length);
            for (int v : a) out.writeInt(v);
        } else {
            long[] l = (long[]) array;
            out.writeInt(l.length);
            for (long v : l) out.writeLong(v);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArrayTag t && t.id == id && Arrays.deepEquals(new Object[]{array}, new Object[]{t.array});
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[]{array}) * 31 + id;
    }

    @Override
    public String toString() {
        // Elements are joined with ", " and carry no B or L suffix, so bytes {1,2} print as [B;1,
        // 2] where the game prints [B;1B,2B].
        String s = array instanceof byte[] b ? Arrays.toString(b) : array instanceof int[] a ? Arrays.toString(a) : Arrays.toString((long[]) array);
        String prefix = id == 7 ? "B;" : id == 11 ? "I;" : "L;";
        return "[" + prefix + s.substring(1);
    }
}
