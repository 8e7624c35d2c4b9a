package fr.jalrano.roulette.compat.client;

import fr.jalrano.roulette.platform.Services;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1087;
import net.minecraft.class_1092;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** Casino items that render from a standalone held-pose model ({@code item/<name>_held}). */
public final class CasinoItemModels {
    /** Block item id → its standalone held-pose model. */
    private static final Map<class_2960, class_2960> HELD = new LinkedHashMap<>();

    /**
     * Held model path is item/<name>_held. For example, casinodeco:casino_sofa maps to
     * casinodeco:item/casino_sofa_held.
     */
    private static void add(String namespace, String name) {
        HELD.put(class_2960.method_60655(namespace, name),
                class_2960.method_60655(namespace, "item/" + name + "_held"));
    }

    static {
        // Filled only during class initialization; the map is only read after that.
        add("casinodeco", "casino_chandelier");
        add("casinodeco", "casino_sign");
        add("casinodeco", "casino_sofa");
        add("casinodeco", "glass_coffee_table");
        add("casinodeco", "glass_table");
        add("casinodeco", "small_casino_sign");
        add("casinodeco", "velvet_rope_post");
        add("casinodeco", "wood_coffee_table");
        add("casinodeco", "wood_table");

        add("roulettecasino", "casino_chair");
        add("roulettecasino", "casino_stool");
        add("roulettecasino", "casino_tv");
        add("roulettecasino", "casino_tv_large");

        add("roulettecasino", "dealer_station");
    }

    /** Every standalone model that must be loaded in addition to the regular ones. */
    public static Collection<class_2960> additionalModels() {
        // Immutable copy, listed in insertion order because the map is linked.
        return List.copyOf(HELD.values());
    }

    /** The id of {@code stack}'s held-pose model, or {@code null} if it has none. */
    public static class_2960 heldModel(class_1799 stack) {
        // Null for any item whose registry id is not listed above.
        return HELD.get(class_7923.field_41178.method_10221(stack.method_7909()));
    }

    /** The baked held-pose model for {@code stack}, or {@code null} when there isn't one. */
    public static class_1087 baked(class_1092 models, class_1799 stack) {
        class_2960 id = heldModel(stack);
        // Null when the stack has no held model.
        return id == null ? null : Services.client().standaloneModel(models, id);
    }

    private CasinoItemModels() {}
}
