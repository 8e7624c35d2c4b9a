// Stand-in for Minecraft's net.minecraft.core.HolderLookup.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** Registry access handed to save and sync code; opaque here. */
    interface Provider {
        /** Host: the provider the stand-in passes around. */
        Provider EMPTY = new Provider() {};
    }
}
