package fr.jalrano.roulette.mixin;

import fr.jalrano.roulette.compat.client.CasinoLightEmission;

import net.minecraft.class_785;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Stores a model element's light emission level so it is still there when the element is baked.
 */
@Mixin(class_785.class)
public abstract class LightEmissionElementMixin implements CasinoLightEmission.Element {

    /**
     * An int field starts at 0, so elements never given a level emit nothing.
     */
    @Unique
    private int minevegas$emission;

    @Override
    public int minevegas$lightEmission() { return minevegas$emission; }

    @Override
    public void minevegas$lightEmission(int level) { this.minevegas$emission = level; }
}
