package fr.jalrano.roulette.compat;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

/** Base block entity with an overridable hook run before the block is removed. */
public class CasinoBlockEntity extends class_2586 {
    /**
     * Takes a wildcard type so any block entity type can be passed; the raw cast lets it reach the
     * superclass constructor.
     */
    public CasinoBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super((class_2591) type, pos, state);
    }

    /**
     * Does nothing by default. Subclasses override it to act while the block entity still exists,
     * before the block is removed.
     */
    public void preRemoveSideEffects(class_2338 pos, class_2680 state) {}
}
