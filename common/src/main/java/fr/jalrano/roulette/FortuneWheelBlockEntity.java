/*
 * Runs a wheel-of-fortune machine on the server. Players place up to three bet stacks in a menu,
 * then start() picks a stop segment, removes the bets and computes every payout stack up front.
 * The static tick() then plays the spin time-line from FortuneWheelSpin, announces the result,
 * ejects the queued payouts from the mouth and finally unlocks. Spin state (lock, start tick,
 * seed, from and stop segments, stage, display countdown, payout queue and bets) is saved to NBT
 * so a spin survives a reload. A smaller tag goes to clients so they can rebuild the same plan
 * from from, stop and seed, while the effect methods map panel-space points on the wheel face to
 * world coordinates using the block's facing.
 */
package fr.jalrano.roulette;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/// Wheel of Fortune: holds the bets, runs the spin time-line and pays out.
public final class FortuneWheelBlockEntity extends BlockEntity implements MenuProvider, CasinoConfiguredMachine {
    /**
     * Number of bet slots; it sizes the bet container, the displayed copies and every per-slot
     * loop.
     */
    public static final int SLOTS = 3;
    /**
     * Ticks the displayed bets stay on the panel after the result; tick() counts displayTicks down
     * from this and clears the panel at zero, which at 20 ticks per second is 3.5 seconds.
     */
    private static final int PANEL_AFTER_RESULT = 70;

    // Panel-space emitter points on the wheel face.
    private static final double AXLE_X = FortuneWheelRenderGeometry.AXLE[0], AXLE_Y = FortuneWheelRenderGeometry.AXLE[1];
    /**
     * Panel-space emitter points; POINTER_Y marks the pointer and FRONT_Z is the face depth that
     * callers offset by small amounts so particles appear in front of the face.
     */
    private static final double FRONT_Z = 14.0, POINTER_Y = 26.6, CAP_Y = 31.5;
    /**
     * Payout mouth position, used as the point where item entities are ejected and payout sounds
     * play.
     */
    private static final double MOUTH_X = 8.0, MOUTH_Y = -12.0, MOUTH_Z = 14.5;
    /**
     * Distance from the axle at which fast-spin sparks are placed.
     */
    private static final double RIM_RADIUS = 21.0;

    /**
     * Coloured dust shared by every burst; each burst emits the same count of each colour.
     */
    private static final DustParticleOptions GOLD_CONFETTI = new DustParticleOptions(0xFFD168, 1.25f);
    private static final DustParticleOptions RED_CONFETTI = new DustParticleOptions(0xDF3B4B, 1.15f);
    private static final DustParticleOptions GREEN_CONFETTI = new DustParticleOptions(0x36D886, 1.15f);
    /**
     * Coin particle drawn from the gold nugget item.
     */
    private static final ItemParticleOption COIN = new ItemParticleOption(ParticleTypes.ITEM, Items.GOLD_NUGGET);

    /**
     * Bet inventory shown in the menu; the override forwards each container change to the block
     * entity so edits made through the menu mark it for saving.
     */
    private final SimpleContainer bets = new SimpleContainer(SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            FortuneWheelBlockEntity.this.setChanged();
        }
    };
    /**
     * Copies of the bets taken when a spin starts, used for the panel and by resultKind(); they
     * stay filled after the bet container has been emptied, until displayTicks runs out.
     */
    private final ItemStack[] displayedBets = new ItemStack[SLOTS];
    /**
     * Stacks to eject after the result, all computed in start() and drained from the front by
     * tick().
     */
    private final List<ItemStack> payouts = new ArrayList<>();

    // Persisted spin state.
    private boolean locked;
    /**
     * Set once by onBroken() so repeated removal paths eject items only once; it is not written by
     * saveAdditional.
     */
    private boolean broken;
    /**
     * Game time at which the current spin began; -1 means no spin has started, which makes plan()
     * return null.
     */
    private long spinStart = -1;
    /**
     * Segment the wheel rested on before this spin; start() copies the previous stop here so the
     * animation continues from where the wheel was.
     */
    private int from;
    /**
     * Segment the wheel lands on; restData reports this value to the menu.
     */
    private int stop;
    /**
     * Random value drawn for each spin; it feeds both the plan and the per-slot FairPayout rolls,
     * so the server and clients derive the same time-line.
     */
    private long seed;
    /**
     * 0 until the result tick is reached, then 1; it guards the one-time announcement and enables
     * afterbursts and payout ejection.
     */
    private int stage;
    /**
     * Countdown to clearing displayedBets; 0 means no countdown is running.
     */
    private int displayTicks;

    // Runtime only.
    private int cueIndex = -1;
    /**
     * Cached time-line, rebuilt by plan() when seed, from or stop change.
     */
    private FortuneWheelSpin.Plan plan;

    /**
     * Single read-only value for the menu: the index is ignored, get returns the current stop, and
     * writes from the menu are dropped.
     */
    private final ContainerData restData = new ContainerData() {
        @Override
        public int get(int index) {
            return stop;
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return 1;
        }
    };

    public FortuneWheelBlockEntity(BlockPos pos, BlockState state) {
        super(RouletteMod.WHEEL_ENTITY, pos, state);
        Arrays.fill(displayedBets, ItemStack.EMPTY);
    }

    public FortuneWheelGame.Kind resultKind() {
        // The outcome comes from stop, but a PARTIAL segment is reported as NONE when no slot's
        // bet would actually pay, so the announcement and afterbursts match the payouts.
        int quarters = FortuneWheelGame.quarters(stop);
        FortuneWheelGame.Kind base = FortuneWheelGame.kindOf(quarters);
        if (base != FortuneWheelGame.Kind.PARTIAL) {
            return base;
        }
        for (int slot = 0; slot < SLOTS; slot++) {
            if (paid(slot, quarters) > 0) {
                return base;
            }
        }
        return FortuneWheelGame.Kind.NONE;
    }

    private int paid(int slot, int quarters) {
        // Uses the displayed copy of the bet and the same FairPayout.roll(seed, slot, 4) arguments
        // as start(), so it matches the amount queued there; an empty slot has count 0.
        return FortuneWheelGame.payout(displayedBets[slot].getCount(), quarters,
                FairPayout.roll(seed, slot, 4));
    }

    public boolean isSpinning() {
        return locked;
    }

    public SimpleContainer bets() {
        return bets;
    }

    public ItemStack displayedBet(int slot) {
        return displayedBets[slot];
    }

    public long spinStart() {
        return spinStart;
    }

    public int stop() {
        return stop;
    }

    public int from() {
        return from;
    }

    /// The time-line of the current spin; null when idle. Cached per spin.
    public FortuneWheelSpin.Plan plan() {
        // No spin has ever started.
        if (spinStart < 0) {
            return null;
        }
        // The plan is rebuilt only when a spin input has changed; otherwise the cached plan is
        // reused every tick.
        if (plan == null || plan.seed() != seed || plan.stop() != stop || plan.from() != from) {
            plan = FortuneWheelSpin.plan(from, stop, seed);
        }
        return plan;
    }

    // #region Multi-machine support: machine identity and croupier settings
    private CasinoMachineIdentity machineIdentity = CasinoMachineIdentity.EMPTY;

    @Override
    public CasinoMachineIdentity machineIdentity() {
        return machineIdentity;
    }

    @Override
    public void machineIdentity(CasinoMachineIdentity identity) {
        this.machineIdentity = identity;
    }

    private CroupierSettings croupierSettings = CroupierSettings.EMPTY;

    @Override
    public CroupierSettings croupierSettings() {
        return croupierSettings;
    }

    @Override
    public void croupierSettings(CroupierSettings settings) {
        this.croupierSettings = settings;
    }
    // #endregion

    // #region Menu
    @Override
    public Component getDisplayName() {
        return Component.translatable("block.roulettecasino.fortune_wheel");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The settings are told about the opened menu even while a spin is running.
        if (player instanceof ServerPlayer serverPlayer) {
            fr.jalrano.roulette.CasinoSettings.menuOpened(serverPlayer, containerId, this);
        }
        // No menu is created while locked, so bets can't be changed mid-spin.
        return locked ? null : new FortuneWheelMenu(containerId, inventory, this, bets, restData);
    }
    // #endregion

    public void start(ServerPlayer player) {
        // A negative segment means no forced stop.
        start(player, -1);
    }

    /// Starts a spin with the current bets; a non-negative segment forces where the wheel stops.
    public void start(ServerPlayer player, int forcedSegment) {
        // Spins only on the server and never while a spin is already running.
        if (locked || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Called before the empty check, so the check sees only the bets this call leaves in the
        // container.
        fr.jalrano.roulette.CasinoSettings.returnRejected(this, bets, player);
        if (bets.isEmpty()) {
            if (player != null) {
                player.sendOverlayMessage(Component.translatable("message.roulettecasino.fortune_wheel.no_bet"));
            }
            return;
        }
        // A non-negative value from the settings replaces the weighted draw.
        int rigged = fr.jalrano.roulette.CasinoSettings.chance(this);
        // Priority order: first a forced segment, wrapped with floorMod so SEGMENTS + 2 becomes 2;
        // then the settings' chance through CasinoOdds; otherwise a weighted roll over
        // TOTAL_WEIGHT mapped to a segment.
        int segment = forcedSegment >= 0
                ? Math.floorMod(forcedSegment, FortuneWheelGame.SEGMENTS)
                : rigged >= 0
                ? CasinoOdds.wheel(rigged, serverLevel.getRandom()::nextInt)
                : FortuneWheelGame.segmentForRoll(serverLevel.getRandom().nextInt(FortuneWheelGame.TOTAL_WEIGHT));
        // The order matters: from must take the old stop before stop is overwritten.
        from = stop;
        stop = segment;
        seed = serverLevel.getRandom().nextLong();
        // Clearing the cache forces plan() to rebuild for the new seed.
        plan = null;
        spinStart = serverLevel.getGameTime();
        stage = 0;
        // Starting at 0 rather than -1 plays every cue from the first; -1 is kept for resuming
        // after a load.
        cueIndex = 0;
        // Stops any countdown left from the previous spin, so the new displayed bets are not
        // cleared early.
        displayTicks = 0;
        locked = true;
        payouts.clear();

        // Payouts are settled here, before the animation, from the stop already chosen.
        int quarters = FortuneWheelGame.quarters(stop);
        for (int slot = 0; slot < SLOTS; slot++) {
            // Removed without the per-slot change notification; a single setChanged follows after
            // the loop.
            ItemStack bet = bets.removeItemNoUpdate(slot);
            // Kept as a copy so the panel can still show the stake after the container is emptied.
            displayedBets[slot] = bet.copy();
            if (!bet.isEmpty()) {
                payouts.addAll(CasinoExchange.payout(bet,
                        quarters, 4, FairPayout.roll(seed, slot, 4),
                        fr.jalrano.roulette.CasinoSettings.exchange(this, bet), false));
            }
        }
        // Players still viewing this wheel's menu are closed out so they can't add bets during the
        // spin.
        closeMenus(serverLevel);

        setChanged();
        // Pushes the new spin state to clients so they can start the animation.
        sync(serverLevel);
    }

    private void closeMenus(ServerLevel level) {
        for (ServerPlayer player : level.players()) {
            // Only menus bound to this exact block entity are closed.
            if (player.containerMenu instanceof FortuneWheelMenu menu && menu.wheel() == this) {
                player.closeContainer();
            }
        }
    }

    /**
     * Server-side driver, called once per tick: it counts down the panel, then plays cues, sparks,
     * the result, afterbursts and payout ejection while the wheel is locked.
     */
    public static void tick(Level level, BlockPos pos, FortuneWheelBlockEntity entity) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Runs every server tick, before the early return for an idle wheel.
        fr.jalrano.roulette.CasinoSettings.identify(entity);

        // Decrements only while positive; on the tick it reaches zero the panel is cleared and
        // synced.
        if (entity.displayTicks > 0 && --entity.displayTicks == 0) {
            Arrays.fill(entity.displayedBets, ItemStack.EMPTY);
            entity.setChanged();
            entity.sync(serverLevel);
        }
        if (!entity.locked) {
            return;
        }

        FortuneWheelSpin.Plan plan = entity.plan();
        // A locked wheel with no spin start can come from saved data; it is unlocked here instead
        // of waiting forever.
        if (plan == null) {
            entity.locked = false;
            entity.setChanged();
            return;
        }

        // Ticks since the spin began; all cue, spark and result timing is measured against this.
        long elapsed = serverLevel.getGameTime() - entity.spinStart;
        if (elapsed < 0) {
            // Game time went backwards: restart the spin from now.
            entity.spinStart = serverLevel.getGameTime();
            elapsed = 0;
            entity.setChanged();
            entity.sync(serverLevel);
        }

        // Sounds and sparks run on every tick the wheel is locked, including while payouts drain.
        entity.cues(serverLevel, plan, elapsed);
        entity.sparks(serverLevel, plan, elapsed);

        // Happens once per spin: stage moves to 1 and the panel countdown starts.
        if (entity.stage < 1 && elapsed >= plan.resultTick()) {
            entity.stage = 1;
            entity.displayTicks = PANEL_AFTER_RESULT;
            // A result within 10 ticks counts as fresh; a spin loaded long after its result skips
            // the sound and burst.
            if (elapsed - plan.resultTick() <= 10) {
                // Announce only a fresh result (not one reached long after a reload).
                entity.announce(serverLevel, plan);
            }
            entity.setChanged();
        }
        // Called on every tick after the result; afterburst chooses the ticks that actually fire.
        if (entity.stage >= 1) {
            entity.afterburst(serverLevel, plan, elapsed - plan.resultTick());
        }

        // Ejection begins 12 ticks after the result.
        if (entity.stage >= 1 && elapsed >= plan.resultTick() + 12 && !entity.payouts.isEmpty()) {
            // Larger payout queues eject faster.
            int every = entity.payouts.size() > 48 ? 1 : entity.payouts.size() > 16 ? 2 : 3;
            // Ejects only on game ticks divisible by the interval.
            if (serverLevel.getGameTime() % every == 0) {
                entity.eject(serverLevel, entity.payouts.removeFirst());
                double[] mouth = entity.world(MOUTH_X, MOUTH_Y, MOUTH_Z);
                // At one ejection per tick the sound plays only on even ticks, which halves its
                // rate.
                if (every > 1 || serverLevel.getGameTime() % 2 == 0) {
                    serverLevel.playSound(null, mouth[0], mouth[1], mouth[2],
                            RouletteMod.WHEEL_PAYOUT, SoundSource.BLOCKS, 0.50f,
                            0.9f + serverLevel.getRandom().nextFloat() * 0.25f);
                }
                entity.setChanged();
            }
        } else if (entity.stage >= 1 && entity.payouts.isEmpty() && elapsed >= plan.readyTick()) {
            entity.locked = false;
            entity.setChanged();
        }
    }

    // #region Effects
    private double[] world(double x, double y, double z) {
        // Rotates the panel point by the block's horizontal facing, then offsets it by the block
        // position to get world coordinates.
        double[] panel = SlotMachineLayout.toBlock(x, y, z,
                getBlockState().getValue(FortuneWheelBlock.FACING).get2DDataValue());
        return new double[]{worldPosition.getX() + panel[0], worldPosition.getY() + panel[1], worldPosition.getZ() + panel[2]};
    }

    private void sound(ServerLevel level, SoundEvent event,
                       double x, double y, double z, float volume, float pitch) {
        double[] p = world(x, y, z);
        level.playSound(null, p[0], p[1], p[2], event, SoundSource.BLOCKS, volume, pitch);
    }

    private void cues(ServerLevel level, FortuneWheelSpin.Plan plan, long elapsed) {
        List<FortuneWheelSpin.Cue> cues = plan.cues();
        if (cueIndex < 0) {
            // Resuming after a reload: skip cues that are already past.
            cueIndex = 0;
            // Cues older than one tick before now count as already played; cues from the last tick
            // still play, so a single tick around the reload is not lost.
            while (cueIndex < cues.size() && cues.get(cueIndex).tick() < elapsed - 1) {
                cueIndex++;
            }
        }
        // Each cue due by now plays once; advancing cueIndex keeps it from repeating on the next
        // tick.
        while (cueIndex < cues.size() && cues.get(cueIndex).tick() <= elapsed) {
            FortuneWheelSpin.Cue cue = cues.get(cueIndex++);
            switch (cue.sound()) {
                case SPIN -> sound(level, RouletteMod.WHEEL_SPIN, AXLE_X, AXLE_Y, FRONT_Z,
                        cue.volume(), cue.pitch());
                case WHIRR -> sound(level, RouletteMod.WHEEL_WHIRR, AXLE_X, AXLE_Y, FRONT_Z,
                        cue.volume(), cue.pitch());
                case CLICK -> sound(level, RouletteMod.WHEEL_CLICK, AXLE_X, POINTER_Y, FRONT_Z,
                        cue.volume(), cue.pitch());
                case STOP -> {
                    sound(level, RouletteMod.WHEEL_STOP, AXLE_X, POINTER_Y, FRONT_Z,
                            cue.volume(), cue.pitch());
                    // Crit particles appear just below and in front of the pointer when the wheel
                    // stops.
                    double[] p = world(AXLE_X, POINTER_Y - 1.0, FRONT_Z + 1.0);
                    level.sendParticles(ParticleTypes.CRIT, p[0], p[1], p[2], 6, 0.12, 0.10, 0.04, 0.12);
                }
            }
        }
    }

    /// Sparks while the wheel turns: a fast spin throws sparks on the rim, a slow one
    /// drops gentle sparkles by the pointer.
    private void sparks(ServerLevel level, FortuneWheelSpin.Plan plan, long elapsed) {
        double speed = plan.speed(elapsed);
        // Fires every fourth tick at high speed; the angle advances 53 degrees per tick, so at
        // elapsed 8 it is 424 mod 360 = 64 degrees and successive sparks jump around the rim.
        if (speed >= 0.70 && elapsed % 4 == 0) {
            double angle = Math.toRadians((elapsed * 53) % 360);
            // Putting sin on x and cos on y places angle 0 straight above the axle.
            double[] lamp = world(AXLE_X + RIM_RADIUS * Math.sin(angle),
                    AXLE_Y + RIM_RADIUS * Math.cos(angle), FRONT_Z - 1.0);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, lamp[0], lamp[1], lamp[2],
                    2, 0.05, 0.05, 0.05, 0.12);
        } else if (speed > 0.02 && speed < 0.16 && elapsed % 4 == 0) {
            double[] p = world(AXLE_X, POINTER_Y - 1.0, FRONT_Z + 1.0);
            level.sendParticles(ParticleTypes.END_ROD, p[0], p[1], p[2], 2, 0.30, 0.14, 0.04, 0.02);
        }
    }

    private void announce(ServerLevel level, FortuneWheelSpin.Plan plan) {
        // A win with 8 or more quarters counts as big.
        int quarters = plan.result().quarters();
        // The effect is chosen by resultKind(), not the plan's result, so a PARTIAL that pays
        // nothing plays the losing effects.
        switch (resultKind()) {
            case JACKPOT -> {
                sound(level, RouletteMod.WHEEL_JACKPOT, AXLE_X, AXLE_Y, FRONT_Z, 1.5f, 1.0f);
                burst(level, 1.0, true);
            }
            case WIN -> {
                boolean big = quarters >= 8;
                sound(level, RouletteMod.WHEEL_WIN, AXLE_X, AXLE_Y, FRONT_Z, big ? 1.25f : 1.05f, 1.0f);
                burst(level, big ? 0.75 : 0.5, false);
            }
            case PUSH -> {
                sound(level, RouletteMod.WHEEL_PUSH, AXLE_X, AXLE_Y, FRONT_Z, 0.9f, 1.0f);
                double[] c = world(AXLE_X, AXLE_Y, FRONT_Z + 1.0);
                level.sendParticles(ParticleTypes.END_ROD, c[0], c[1], c[2], 10, 0.8, 0.8, 0.1, 0.03);
            }
            case PARTIAL -> {
                sound(level, RouletteMod.WHEEL_PARTIAL, AXLE_X, AXLE_Y, FRONT_Z, 0.9f, 1.0f);
                double[] mouth = world(MOUTH_X, MOUTH_Y + 1.5, FRONT_Z + 1.0);
                level.sendParticles(COIN, mouth[0], mouth[1], mouth[2], 6, 0.20, 0.08, 0.10, 0.12);
            }
            // NONE and any kind without its own case play the losing sound, smoke and sparks.
            default -> {
                sound(level, RouletteMod.WHEEL_LOSE, AXLE_X, AXLE_Y, FRONT_Z, 0.95f, 1.0f);
                double[] slot = world(AXLE_X, CAP_Y, FRONT_Z);
                level.sendParticles(ParticleTypes.SMOKE, slot[0], slot[1], slot[2], 8, 0.15, 0.05, 0.12, 0.01);
                double[] p = world(AXLE_X, POINTER_Y - 1.0, FRONT_Z + 1.0);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p[0], p[1], p[2], 6, 0.35, 0.2, 0.05, 0.1);
            }
        }
    }

    /// Follow-up bursts after a jackpot or a win.
    private void afterburst(ServerLevel level, FortuneWheelSpin.Plan plan, long sinceResult) {
        // A jackpot bursts at 5, 10, … 35 ticks after the result, with the scale falling by 0.10
        // each time from 0.80 to 0.20; a win gets one small burst at 8 ticks.
        FortuneWheelGame.Kind kind = resultKind();
        if (kind == FortuneWheelGame.Kind.JACKPOT) {
            if (sinceResult >= 5 && sinceResult <= 35 && sinceResult % 5 == 0) {
                burst(level, 0.80 - 0.10 * (sinceResult / 5 - 1), false);
            }
        } else if (kind == FortuneWheelGame.Kind.WIN && sinceResult == 8) {
            burst(level, 0.35, false);
        }
    }

    private void burst(ServerLevel level, double scale, boolean jackpot) {
        // Particle counts follow scale; at 0.5 this gives 13 coins, 12 of each confetti colour, 11
        // fireworks and 7 end rods.
        double[] mouth = world(MOUTH_X, MOUTH_Y + 1.5, MOUTH_Z + 1.0);
        level.sendParticles(COIN, mouth[0], mouth[1], mouth[2],
                (int) Math.round(26 * scale), 0.30, 0.10, 0.12, 0.20);

        double[] hub = world(AXLE_X, AXLE_Y, FRONT_Z + 1.5);
        int confetti = (int) Math.round(24 * scale);
        level.sendParticles(GOLD_CONFETTI, hub[0], hub[1], hub[2], confetti, 0.9, 0.9, 0.25, 0.16);
        level.sendParticles(RED_CONFETTI, hub[0], hub[1], hub[2], confetti, 0.9, 0.9, 0.25, 0.16);
        level.sendParticles(GREEN_CONFETTI, hub[0], hub[1], hub[2], confetti, 0.9, 0.9, 0.25, 0.16);

        double[] over = world(AXLE_X, 32.0, FRONT_Z);
        level.sendParticles(ParticleTypes.FIREWORK, over[0], over[1], over[2],
                (int) Math.round(22 * scale), 0.25, 0.20, 0.25, 0.22);
        level.sendParticles(ParticleTypes.END_ROD, over[0], over[1], over[2],
                (int) Math.round(14 * scale), 0.25, 0.20, 0.25, 0.16);

        // Strong bursts add a spark at every bulb; px,py come from FortuneWheelRenderGeometry.BULBS.
        if (scale >= 0.7) {
            // Only scales of at least 0.7 reach this loop.
            for (int index = 0; index < FortuneWheelSpin.BULBS; index++) {
                // BULBS stores three values per bulb, so index*3 and index*3+1 give its panel x
                // and y.
                double[] bulb = world(FortuneWheelRenderGeometry.BULBS[index * 3],
                        FortuneWheelRenderGeometry.BULBS[index * 3 + 1], FRONT_Z + 0.5);
                level.sendParticles(ParticleTypes.FIREWORK, bulb[0], bulb[1], bulb[2], 1, 0.04, 0.04, 0.04, 0.1);
            }
        }
        if (jackpot) {
            // Jackpot extras added on top of the scaled burst.
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, hub[0], hub[1], hub[2], 40, 0.8, 0.8, 0.3, 0.35);
            level.sendParticles(COIN, over[0], over[1] - 0.3, over[2], 30, 0.3, 0.1, 0.3, 0.28);
        }
    }

    private void eject(ServerLevel level, ItemStack stack) {
        int data = getBlockState().getValue(FortuneWheelBlock.FACING).get2DDataValue();
        // Spawns slightly offset from the mouth point.
        double[] mouth = world(MOUTH_X, MOUTH_Y + 0.5, MOUTH_Z + 0.5);
        int[] dir = SlotMachineLayout.facingStep(data);
        // Sideways jitter in the range [-0.08, 0.08).
        double spread = (level.getRandom().nextDouble() - 0.5) * 0.16;
        ItemEntity item = new ItemEntity(level, mouth[0], mouth[1], mouth[2], stack);
        // Velocity is 0.18 along the facing step, the jitter across it, and 0.22 upward.
        item.setDeltaMovement(dir[0] * 0.18 + dir[1] * spread, 0.22,
                dir[1] * 0.18 + dir[0] * spread);
        level.addFreshEntity(item);
    }
    // #endregion

    /// Ejects pending payouts and bets, once, when the wheel is broken.
    public void onBroken() {
        // The guard keeps items from being ejected twice when several removal paths call this
        // method.
        if (broken) {
            return;
        }
        // Set before the level check, so a call without a server level still marks the wheel
        // broken.
        broken = true;
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        closeMenus(serverLevel);
        // Queued payouts are ejected in full; displayed bets are copies, so they are only cleared,
        // not dropped.
        for (ItemStack payout : payouts) {
            eject(serverLevel, payout);
        }
        payouts.clear();
        Arrays.fill(displayedBets, ItemStack.EMPTY);
        displayTicks = 0;
        // Bets that were never spun are returned as well.
        for (int slot = 0; slot < SLOTS; slot++) {
            ItemStack bet = bets.removeItemNoUpdate(slot);
            if (!bet.isEmpty()) {
                eject(serverLevel, bet);
            }
        }
        locked = false;
        setChanged();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        // Items are ejected while the block entity still has its level and state.
        onBroken();
        fr.jalrano.roulette.CasinoSettings.forget(this);
        super.preRemoveSideEffects(pos, state);
    }

    public void sync(ServerLevel level) {
        // Marks the position as changed so the server sends this entity's update packet to
        // watching clients.
        level.getChunkSource().blockChanged(worldPosition);
    }

    // #region Persistence
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        machineIdentity = input.read("MachineIdentity", CasinoMachineIdentity.CODEC)
                .orElse(CasinoMachineIdentity.EMPTY);
        croupierSettings = input.read("Croupier", CroupierSettings.CODEC)
                .orElse(CroupierSettings.EMPTY);
        // Missing keys fall back to idle values: unlocked, with no spin start.
        locked = input.getBooleanOr("Locked", false);
        spinStart = input.getLongOr("SpinStart", -1);
        seed = input.getLongOr("Seed", 0);
        stage = input.getIntOr("Stage", 0);
        displayTicks = input.getIntOr("DisplayTicks", 0);
        // -1 makes cues() skip past cues on the next tick instead of replaying them.
        cueIndex = -1;
        // floorMod wraps the stored segments into range, so an out-of-range saved value can't
        // point past the wheel.
        from = Math.floorMod(input.getIntOr("From", 0), FortuneWheelGame.SEGMENTS);
        stop = Math.floorMod(input.getIntOr("Stop", 0), FortuneWheelGame.SEGMENTS);
        // The plan and the payout queue are rebuilt from the loaded values.
        plan = null;
        payouts.clear();
        for (ItemStack stack : input.listOrEmpty("Payouts", ItemStack.CODEC)) {
            payouts.add(stack);
        }
        for (int slot = 0; slot < SLOTS; slot++) {
            // Missing slot keys load as empty, matching the save side, which omits empty stacks.
            bets.setItem(slot, input.read("Bet" + slot, ItemStack.CODEC).orElse(ItemStack.EMPTY));
            displayedBets[slot] = input.read("DisplayBet" + slot, ItemStack.CODEC).orElse(ItemStack.EMPTY);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Identity and croupier settings are written only when set; otherwise they load back as
        // EMPTY.
        if (machineIdentity.number() > 0) {
            output.store("MachineIdentity", CasinoMachineIdentity.CODEC, machineIdentity);
        }
        if (!croupierSettings.equals(CroupierSettings.EMPTY)) {
            output.store("Croupier", CroupierSettings.CODEC, croupierSettings);
        }
        output.putBoolean("Locked", locked);
        output.putLong("SpinStart", spinStart);
        output.putLong("Seed", seed);
        output.putInt("Stage", stage);
        output.putInt("DisplayTicks", displayTicks);
        output.putInt("From", from);
        output.putInt("Stop", stop);
        // The payout queue is saved in order, so ejection resumes where it stopped.
        ValueOutput.TypedOutputList<ItemStack> payoutTags = output.list("Payouts", ItemStack.CODEC);
        for (ItemStack stack : payouts) {
            payoutTags.add(stack);
        }
        for (int slot = 0; slot < SLOTS; slot++) {
            ItemStack stack = bets.getItem(slot);
            if (!stack.isEmpty()) {
                output.store("Bet" + slot, ItemStack.CODEC, stack);
            }
            if (!displayedBets[slot].isEmpty()) {
                output.store("DisplayBet" + slot, ItemStack.CODEC, displayedBets[slot]);
            }
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client tag carries only what rendering needs: spin timing, segments, seed and
        // displayed bets; locked, the payout queue and the bet container stay on the server.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        output.putLong("SpinStart", spinStart);
        output.putLong("Seed", seed);
        output.putInt("From", from);
        output.putInt("Stop", stop);
        for (int slot = 0; slot < SLOTS; slot++) {
            if (!displayedBets[slot].isEmpty()) {
                output.store("DisplayBet" + slot, ItemStack.CODEC, displayedBets[slot]);
            }
        }
        // #region Multi-machine support
        if (!croupierSettings.equals(CroupierSettings.EMPTY)) {
            // Clients receive only the public view of the croupier settings.
            output.store("Croupier", CroupierSettings.CODEC, croupierSettings.publicView());
        }
        if (machineIdentity.number() > 0) {
            output.store("MachineIdentity", CasinoMachineIdentity.CODEC, machineIdentity);
        }
        // #endregion
        return output.buildResult();
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // Builds the packet from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
    // #endregion
}
