// Stand-in for NeoForge's net.neoforged.fml.startup.Client.
package net.neoforged.fml.startup;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Host: the launcher. Loads the mods from their metadata ({@code @Mod} classes, common then client, and JEI
 * plugins), then plays the game.
 */
public final class Client {
    private Client() {
    }

    public static void main(String[] args) throws IOException {
        Path save = Main.save(args);
        ModLoader.boot();
        System.out.println("NeoForge stand-in: loaded " + ModLoader.modIds() + ", @Mod classes " + ModLoader.modClasses());
        Main.play(save, PayloadRegistrar.TO_CLIENT.ids(), PayloadRegistrar.TO_SERVER.ids());
    }
}
