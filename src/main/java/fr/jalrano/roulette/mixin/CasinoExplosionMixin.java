/*
 * Hooks the end of Explosion's explode method and filters the shadowed block position list
 * f_46020_. The filter runs only when f_46012_.m_5776_() is false and CasinoSettings.breakable
 * reports false for that level. It then drops every position where CasinoMachine.at finds a
 * machine.
 */
package fr.jalrano.roulette.mixin;

import fr.jalrano.roulette.CasinoMachine;
import fr.jalrano.roulette.CasinoSettings;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Removes casino machines from the blocks an explosion destroys when the casino settings
 * make them unbreakable.
 */
@Mixin(Explosion.class)
public abstract class CasinoExplosionMixin {
    @Shadow @Final private Level f_46012_;
    @Shadow @Final private ObjectArrayList<BlockPos> f_46020_;

    /**
     * At TAIL, the filter runs after the rest of explode's body, on whatever the list holds at
     * that point.
     */
    @Inject(method = "explode", at = @At("TAIL"))
    private void roulettecasino$keepProtectedMachines(CallbackInfo info) {
        if (!f_46012_.m_5776_() && !CasinoSettings.breakable(f_46012_)) {
            // The field is final, so the list is edited in place rather than replaced.
            f_46020_.removeIf(pos -> CasinoMachine.at(f_46012_, pos) != null);
        }
    }
}
