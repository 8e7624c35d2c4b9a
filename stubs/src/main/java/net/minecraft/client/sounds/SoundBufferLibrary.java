// Stand-in for Minecraft's net.minecraft.client.sounds.SoundBufferLibrary.
package net.minecraft.client.sounds;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

/** Where the engine opens sound files. The stand-in finds the file but decodes no Vorbis itself. */
public class SoundBufferLibrary {
    private final ResourceManager resources;

    /** Host. */
    public SoundBufferLibrary(ResourceManager resources) {
        this.resources = resources;
    }

    /** The vanilla stream of an {@code .ogg} file: a failed future here (missing file, or no decoder). */
    public CompletableFuture<AudioStream> getStream(Identifier path, boolean looping) {
        if (resources.getResource(path).isEmpty())
            return CompletableFuture.failedFuture(new FileNotFoundException(path.toString()));
        return CompletableFuture.failedFuture(new IOException("the stand-in has no Vorbis decoder: " + path));
    }
}
