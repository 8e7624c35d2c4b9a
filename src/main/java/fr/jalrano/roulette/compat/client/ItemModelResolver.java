/*
 * Fills an ItemStackRenderState's package-private fields with the renderer given at construction
 * plus one call's stack, context, level and seed, which its later draw, model and tint queries
 * rely on.
 */
package fr.jalrano.roulette.compat.client;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_811;
import net.minecraft.class_918;

/** Fills an {@link ItemStackRenderState} for a stack. */
public final class ItemModelResolver {
    private final class_918 renderer;

    public ItemModelResolver(class_918 renderer) {
        this.renderer = renderer;
    }

    public void updateForTopItem(ItemStackRenderState state, class_1799 stack, class_811 context,
                                 class_1937 level, class_1309 entity, int seed) {
        state.renderer = renderer;
        state.stack = stack.method_7972();
        state.context = context;
        state.level = level;
        state.seed = seed;
    }
}
