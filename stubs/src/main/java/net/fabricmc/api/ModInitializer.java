// Stand-in for Fabric's net.fabricmc.api.ModInitializer.
package net.fabricmc.api;

/** A {@code main} entrypoint of fabric.mod.json. */
public interface ModInitializer {
    void onInitialize();
}
