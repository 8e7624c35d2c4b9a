/*
 * Adds an integer field to every BlockElementFace and exposes it through the getter and setter of
 * CasinoLightEmission.Face.
 */
package fr.jalrano.roulette.mixin;

import fr.jalrano.roulette.compat.client.CasinoLightEmission;

import net.minecraft.client.renderer.block.model.BlockElementFace;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(BlockElementFace.class)
public abstract class LightEmissionFaceMixin implements CasinoLightEmission.Face {
    /**
     * Starts at 0 until the setter is called.
     */
    @Unique
    private int minevegas$emission;

    @Override
    public int minevegas$lightEmission() {
        return minevegas$emission;
    }

    @Override
    public void minevegas$lightEmission(int emission) {
        minevegas$emission = emission;
    }
}
