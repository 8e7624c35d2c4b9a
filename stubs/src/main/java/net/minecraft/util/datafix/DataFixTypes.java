// Stand-in for Minecraft's net.minecraft.util.datafix.DataFixTypes.
package net.minecraft.util.datafix;

/** Data fixing is not done by the stand-in; the value is only passed along. */
public enum DataFixTypes {
    LEVEL
}
