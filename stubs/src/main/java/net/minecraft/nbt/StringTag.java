// Stand-in for Minecraft 1.21.1 (host): the NBT string tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * toString always uses double quotes; Minecraft single-quotes text whose first inner quote is
 * double.
 */
public final class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = data; }

    public static StringTag valueOf(String data) { return new StringTag(data); }

    public byte getId() { return TAG_STRING; }
    public StringTag copy() { return this; }
    public void write(DataOutput out) throws IOException { out.writeUTF(data); }
    public String getAsString() { return data; }
    public boolean equals(Object o) { return o instanceof StringTag t && t.data.equals(data); }
    public int hashCode() { return data.hashCode(); }
    public String toString() { return '"' + data.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
