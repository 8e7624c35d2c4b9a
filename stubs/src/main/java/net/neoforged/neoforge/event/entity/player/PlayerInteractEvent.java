// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

/** Game bus, both sides, before vanilla; once cancelled, the host uses the cancellation result instead. */
public abstract class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    protected PlayerInteractEvent(Player player, InteractionHand hand) {
        super(player);
        this.hand = hand;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public Level getLevel() {
        return getEntity().level();
    }

    public void setCancellationResult(InteractionResult result) {
        cancellationResult = result;
    }

    /** Host. */
    public InteractionResult getCancellationResult() {
        return cancellationResult;
    }

    /** A right click on an entity. */
    public static class EntityInteract extends PlayerInteractEvent implements ICancellableEvent {
        private final Entity target;

        /** Host. */
        public EntityInteract(Player player, InteractionHand hand, Entity target) {
            super(player, hand);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }

    /** A right click in the air, before the item's use. */
    public static class RightClickItem extends PlayerInteractEvent implements ICancellableEvent {
        /** Host. */
        public RightClickItem(Player player, InteractionHand hand) {
            super(player, hand);
        }
    }
}
