// Stand-in for Fabric's net.fabricmc.api.ClientModInitializer.
package net.fabricmc.api;

/** A {@code client} entrypoint of fabric.mod.json, run after every {@code main} one. */
public interface ClientModInitializer {
    void onInitializeClient();
}
