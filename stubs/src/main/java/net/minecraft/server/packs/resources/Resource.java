// Stand-in for Minecraft's net.minecraft.server.packs.resources.Resource.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** One file of a resource pack; each open gives a new stream. */
public class Resource {
    private final IoSupplier opener;

    /** Host. */
    public Resource(IoSupplier opener) {
        this.opener = opener;
    }

    public InputStream open() throws IOException {
        return opener.open();
    }

    public BufferedReader openAsReader() throws IOException {
        return new BufferedReader(new InputStreamReader(open(), StandardCharsets.UTF_8));
    }

    /** Host. */
    @FunctionalInterface
    public interface IoSupplier {
        InputStream open() throws IOException;
    }
}
