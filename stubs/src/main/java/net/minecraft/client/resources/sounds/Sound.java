// Stand-in for Minecraft's net.minecraft.client.resources.sounds.Sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

/** One entry of a sounds.json event: its name and whether it is streamed. */
public class Sound {
    private final Identifier location;
    private final boolean stream;

    /** Host. */
    public Sound(Identifier location, boolean stream) {
        this.location = location;
        this.stream = stream;
    }

    public Identifier getLocation() {
        return location;
    }

    /** The file: {@code ns:sounds/<name>.ogg}. */
    public Identifier getPath() {
        return Identifier.fromNamespaceAndPath(location.getNamespace(), "sounds/" + location.getPath() + ".ogg");
    }

    public boolean shouldStream() {
        return stream;
    }

    @Override
    public String toString() {
        return "Sound[" + location + "]";
    }
}
