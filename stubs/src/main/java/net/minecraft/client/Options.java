// Stand-in for Minecraft's net.minecraft.client.Options.
package net.minecraft.client;

/** The client's settings the mod reads. */
public class Options {
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    public OptionInstance<Integer> fov() {
        return fov;
    }
}
