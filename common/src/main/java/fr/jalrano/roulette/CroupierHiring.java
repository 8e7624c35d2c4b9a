/*
 * Handles a player using a hiring card on a croupier villager and then plays a short particle
 * trail toward that player. onUse filters out spectators, non-croupiers and players without a
 * card, answers success on the client, and on the server checks that the villager is alive and not
 * trading before calling hire. hire frees the villager's points of interest, drops its inventory,
 * discards it, turns one card into a croupier badge, plays a burst and sounds, and queues a Stream
 * in the shared static STREAMS list. tickStreams must be called once per server tick; each call
 * advances every queued stream by one tick and removes it on arrival, or when its player is gone
 * or in another level.
 */
package fr.jalrano.roulette;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/** Hiring of croupier villagers.
 *
 *  <p>Using a hiring card on a croupier villager removes the villager, drops its
 *  inventory, and gives the player a croupier badge. A short particle stream then
 *  flies from the villager's position to the player. */
public final class CroupierHiring {
    /**
     * Ticks a trail takes to reach the player, and the divisor for its progress, so each tick
     * covers 1/14 of the path.
     */
    static final int STREAM_TICKS = 14;

    /**
     * Dust colour as packed RGB plus particle scale, shared by the burst, the trail motes and the
     * arrival burst.
     */
    private static final DustParticleOptions RED_CONFETTI = new DustParticleOptions(0xDF3B4B, 1.15F);
    private static final DustParticleOptions GOLD_CONFETTI = new DustParticleOptions(0xFFD168, 1.25F);
    private static final DustParticleOptions GREEN_CONFETTI = new DustParticleOptions(0x36D886, 1.15F);

    /**
     * One trail in flight: the level it started in, the player's UUID (looked up again every
     * tick), the start point, and an age in ticks raised once per tickStreams call.
     */
    private static final class Stream {
        final ServerLevel level;
        final UUID player;
        final Vec3 from;
        int age;

        Stream(final ServerLevel level, final UUID player, final Vec3 from) {
            this.level = level;
            this.player = player;
            this.from = from;
        }
    }

    /**
     * hire adds to this list and tickStreams removes entries through its iterator.
     */
    private static final List<Stream> STREAMS = new ArrayList<>();

    private CroupierHiring() {
    }

    /**
     * True only for a Villager whose profession matches CROUPIER_KEY; onUse relies on this before
     * casting the entity to Villager.
     */
    static boolean isCroupier(final Entity entity) {
        return entity instanceof Villager villager
            && villager.getVillagerData().profession().is(RouletteMod.CROUPIER_KEY);
    }

    /** Prefer the current stack; off-hand only mirrors an empty main-hand gesture. */
    static InteractionHand cardHand(final Player player, final InteractionHand hand) {
        // The hand used wins if it holds the card; a main-hand use with an empty main hand falls
        // back to a card in the off hand; otherwise null, meaning no card.
        if (player.getItemInHand(hand).is(RouletteMod.HIRING_CARD)) return hand;
        if (hand == InteractionHand.MAIN_HAND && player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()
            && player.getItemInHand(InteractionHand.OFF_HAND).is(RouletteMod.HIRING_CARD)) return InteractionHand.OFF_HAND;
        return null;
    }

    public static InteractionResult onUse(final Player player, final Level level,
                                          final InteractionHand hand, final Entity entity) {
        // PASS leaves the interaction to other handlers.
        if (player.isSpectator() || !isCroupier(entity)) return InteractionResult.PASS;
        final InteractionHand cardHand = cardHand(player, hand);
        if (cardHand == null) return InteractionResult.PASS;
        // The client answers success without changing anything; the hire itself runs only on the
        // server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer serverPlayer)
            || !(level instanceof ServerLevel serverLevel)) return InteractionResult.PASS;
        final Villager villager = (Villager) entity;
        // After hire discards the villager, isRemoved is true, so a second use on the same
        // villager fails instead of hiring it twice.
        if (!villager.isAlive() || villager.isRemoved()) return InteractionResult.FAIL;
        if (villager.isTrading()) {
            serverPlayer.sendOverlayMessage(Component.translatable("message.roulettecasino.croupier_busy"));
            return InteractionResult.FAIL;
        }
        hire(serverPlayer, serverLevel, villager, cardHand);
        return InteractionResult.SUCCESS;
    }

    static void hire(final ServerPlayer player, final ServerLevel level,
                     final Villager villager, final InteractionHand hand) {
        // The centre is taken before discard, since the trail, the burst and the sounds all start
        // from it.
        final Vec3 at = villager.getBoundingBox().getCenter();
        // Release workstation claims and drop the inventory before removing the entity.
        for (final MemoryModuleType poi : Villager.POI_MEMORIES.keySet()) {
            // Frees each point of interest the villager holds so another villager can claim it.
            villager.releasePoi(poi);
        }
        final SimpleContainer inventory = villager.getInventory();
        // removeItemNoUpdate empties each slot in turn; only non-empty stacks are dropped at the
        // villager's block position.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            final ItemStack remaining = inventory.removeItemNoUpdate(slot);
            if (!remaining.isEmpty()) Block.popResource(level, villager.blockPosition(), remaining);
        }
        villager.discard();

        // With a stack of three cards the stack drops to two and the badge goes to the inventory;
        // with one card the stack empties and the badge takes its slot.
        final ItemStack held = player.getItemInHand(hand);
        final ItemStack badge = new ItemStack(RouletteMod.CROUPIER_BADGE);
        // Creative players keep the card; otherwise the badge takes its slot when it runs out.
        if (player.isCreative()) {
            give(player, level, badge);
        } else {
            held.shrink(1);
            if (held.isEmpty()) player.setItemInHand(hand, badge);
            else give(player, level, badge);
        }
        // Push the changed inventory to the client right away.
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
        burst(level, at);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 1F, 1F);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.7F, 1.2F);
        // The trail starts at the villager's centre and finds the player again by UUID each tick.
        STREAMS.add(new Stream(level, player.getUUID(), at));
    }

    /**
     * Inventory.add shrinks the stack by what fits, so any remainder is dropped at the player's
     * position.
     */
    private static void give(final ServerPlayer player, final ServerLevel level, final ItemStack stack) {
        player.getInventory().add(stack);
        if (!stack.isEmpty()) player.spawnAtLocation(level, stack);
    }

    private static void burst(final ServerLevel level, final Vec3 at) {
        // Each call gives the particle, the position, a count, the x/y/z spread, then a speed.
        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, at.x, at.y, at.z,
            34, 0.30D, 0.45D, 0.30D, 0.45D);
        level.sendParticles(ParticleTypes.POOF, at.x, at.y - 0.2D, at.z,
            12, 0.25D, 0.40D, 0.25D, 0.04D);
        level.sendParticles(RED_CONFETTI, at.x, at.y, at.z, 14, 0.40D, 0.55D, 0.40D, 0.20D);
        level.sendParticles(GOLD_CONFETTI, at.x, at.y, at.z, 16, 0.40D, 0.55D, 0.40D, 0.20D);
        level.sendParticles(GREEN_CONFETTI, at.x, at.y, at.z, 14, 0.40D, 0.55D, 0.40D, 0.20D);
        level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z,
            14, 0.30D, 0.50D, 0.30D, 0.12D);
    }

    /** Advance every pending stream by one tick, driven from the server tick. */
    public static void tickStreams() {
        // An explicit iterator allows entries to be removed while looping.
        final Iterator<Stream> streams = STREAMS.iterator();
        while (streams.hasNext()) {
            final Stream stream = streams.next();
            // Stop on a removed player or one that left the stream's level.
            final ServerPlayer player = stream.level.getPlayerByUUID(stream.player) instanceof ServerPlayer found
                && !found.isRemoved() ? found : null;
            if (player == null || player.level() != stream.level) {
                streams.remove();
                continue;
            }
            // A moving landing spot: the path re-aims every tick, no fixed goal.
            final Vec3 target = player.getEyePosition()
                .add(player.getLookAngle().scale(0.55D)).add(0.0D, -0.45D, 0.0D);
            // This tick's slice of the trip, eased onto the player.
            final double u0 = stream.age / (double) STREAM_TICKS;
            final double u1 = (stream.age + 1) / (double) STREAM_TICKS;
            // Four samples step through the slice at quarters: t = u0 + (u1 - u0) * i / 4.
            for (int i = 0; i < 4; i++) {
                final double t = Mth.lerp(i / 4.0D, u0, u1);
                // Smoothstep easing: t = 0.5 gives e = 0.5, t = 0.25 gives e = 0.15625, so motes
                // start and end slowly.
                final double e = t * t * (3.0D - 2.0D * t);
                // An arc over the straight path.
                final Vec3 carried = stream.from.lerp(target, e)
                    .add(0.0D, Math.sin(Math.PI * t) * 0.9D, 0.0D);
                // Swirl around the path and shrink on arrival; the four motes are
                // out of phase so they braid instead of riding one line.
                final double angle = t * 9.0D + i * 1.57D;
                final double spread = 0.22D * (1.0D - t);
                final Vec3 at = carried.add(
                    Math.cos(angle) * spread, 0.0D, Math.sin(angle) * spread);
                // Each of the four sample slots always uses the same particle kind.
                final ParticleOptions mote = switch (i) {
                    case 0 -> ParticleTypes.END_ROD;
                    case 1 -> GOLD_CONFETTI;
                    case 2 -> ParticleTypes.HAPPY_VILLAGER;
                    default -> GREEN_CONFETTI;
                };
                stream.level.sendParticles(mote, at.x, at.y, at.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
            // The age reaches STREAM_TICKS after 14 ticks; the last samples drawn have t at most
            // 13.75/14.
            if (++stream.age >= STREAM_TICKS) {
                // Arrival: a final burst and chime.
                stream.level.sendParticles(ParticleTypes.HAPPY_VILLAGER, target.x, target.y, target.z,
                    10, 0.25D, 0.20D, 0.25D, 0.0D);
                stream.level.sendParticles(GOLD_CONFETTI, target.x, target.y, target.z,
                    10, 0.20D, 0.20D, 0.20D, 0.05D);
                stream.level.playSound(null, target.x, target.y, target.z,
                    RouletteMod.CARD_FLIP, SoundSource.PLAYERS, 0.9F, 1.0F);
                stream.level.playSound(null, target.x, target.y, target.z,
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.9F, 1.4F);
                streams.remove();
            }
        }
    }
}
