// Stand-in for Fabric's net.fabricmc.loader.impl.launch.knot.KnotClient.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.nio.file.Path;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.main.Main;

/** Host: the launcher. Loads the mods from their metadata (main, client and JEI entrypoints), then plays the game. */
public final class KnotClient {
    private KnotClient() {
    }

    public static void main(String[] args) throws IOException {
        Path save = Main.save(args);
        FabricLoaderImpl.boot();
        System.out.println("Fabric stand-in: loaded " + FabricLoaderImpl.modIds() + ", main entrypoints "
                + FabricLoaderImpl.entrypoints("main") + ", client entrypoints " + FabricLoaderImpl.entrypoints("client")
                + ", jei_mod_plugin " + FabricLoaderImpl.entrypoints("jei_mod_plugin"));
        Main.play(save, PayloadTypeRegistry.clientboundPlay().ids(), PayloadTypeRegistry.serverboundPlay().ids());
    }
}
