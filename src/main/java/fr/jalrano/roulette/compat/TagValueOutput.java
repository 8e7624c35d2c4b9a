package fr.jalrano.roulette.compat;

import net.minecraft.class_2487;
import net.minecraft.class_7225;

/** A {@link ValueOutput} writing into a fresh {@link class_2487}. */
public final class TagValueOutput extends ValueOutput {
    private TagValueOutput(class_7225.class_7874 registries) {
        super(new class_2487(), registries);
    }

    public static TagValueOutput create(class_7225.class_7874 registries) {
        return new TagValueOutput(registries);
    }

    /** The single tag holding every value written so far. */
    public class_2487 buildResult() {
        // Returns the live tag, not a snapshot. Later writes still show up in it, and repeated
        // calls return the same instance.
        return tag;
    }
}
