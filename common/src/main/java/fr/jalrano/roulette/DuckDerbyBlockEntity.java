/*
 * Runs a four-lane duck race betting machine whose twelve bet slots map to lanes by slot modulo
 * four. A call to start() pays the winner's lane, refunds the runner-up's lane and forfeits the
 * rest, with every payout computed up front and queued. start() then empties the slots into a
 * display snapshot and locks the machine. Each server tick() replays the race plan, rebuilt from
 * winner and seed, to time quacks, splashes, finish effects, the announcement and the payout
 * drops, and unlocks once everything is paid and the plan's end tick passes. The full state is
 * saved and reloaded, while clients receive only the start time, winner, seed, displayed bets and
 * public settings.
 */
package fr.jalrano.roulette;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class DuckDerbyBlockEntity extends BlockEntity implements MenuProvider, CasinoConfiguredMachine {
    /**
     * A slot's lane is slot % LANES, so the three rows give slots 1, 5 and 9 to lane 1.
     */
    public static final int LANES = 4, ROWS = 3, SLOTS = 12;
    /**
     * Passed to CasinoExchange.payout: a bet on the winning lane uses PAYOUT_MULTIPLIER and a bet
     * on the runner-up uses SECOND_MULTIPLIER, which returns the stake.
     */
    public static final int PAYOUT_MULTIPLIER = 3, SECOND_MULTIPLIER = 1;
    /**
     * Ticks that the displayed bet snapshot stays after the result; tick() counts displayTicks
     * down and clears the snapshot when it reaches zero.
     */
    private static final int PANEL_AFTER_RESULT = 70;
    private static final DustParticleOptions GOLD_CONFETTI = new DustParticleOptions(0xFFD168, 1.25f);
    private static final DustParticleOptions RED_CONFETTI = new DustParticleOptions(0xDF3B4B, 1.15f);
    private static final DustParticleOptions GREEN_CONFETTI = new DustParticleOptions(0x36D886, 1.15f);
    /**
     * Indexed by the winning lane, so it needs exactly LANES entries.
     */
    private static final DustParticleOptions[] DUCK_CONFETTI = {
        new DustParticleOptions(0xFFD048, 1.3f), new DustParticleOptions(0xD83A48, 1.3f),
        new DustParticleOptions(0xF2ECD6, 1.3f), new DustParticleOptions(0x7C88A0, 1.3f),
    };
    /**
     * Forwards every container change to the block entity so that edits to the bet slots are
     * saved.
     */
    private final SimpleContainer bets = new SimpleContainer(SLOTS) {
        @Override
        public void setChanged() { super.setChanged(); DuckDerbyBlockEntity.this.setChanged(); }
    };
    /**
     * Copy of the bets taken at start, after the slots themselves are emptied. It is saved and
     * synced to clients, and never holds null.
     */
    private final ItemStack[] displayedBets = new ItemStack[SLOTS];
    /**
     * Stacks owed from the current race, built in start() and removed from the front one at a time
     * by tick(), or dropped all at once by onBroken().
     */
    private final List<ItemStack> payouts = new ArrayList<>();
    /**
     * locked spans the whole race, including payout time. won and refunded record whether a bet
     * sat on the winner or the runner-up, and broken makes onBroken run only once.
     */
    private boolean locked, won, refunded, broken;
    /**
     * Game time when the race began, or -1 when no race has been run.
     */
    private long raceStart = -1;
    private int winner = -1;
    private long seed;
    /**
     * stage moves 0 to 1 at the winner's finish and to 2 at the result, and each transition fires
     * once. quackIndex is the next quack to play, and -1 asks quacks() to skip ahead.
     */
    private int stage, displayTicks, quackIndex = -1;
    /**
     * Cache for plan(), rebuilt whenever winner or seed no longer match it.
     */
    private DuckDerbyRace.Plan plan;

    public DuckDerbyBlockEntity(BlockPos pos, BlockState state) {
        super(RouletteMod.DERBY_ENTITY, pos, state);
        // Keeps the snapshot free of nulls so callers can test isEmpty() directly.
        Arrays.fill(displayedBets, ItemStack.EMPTY);
    }

    public boolean isRacing() { return locked; }
    public SimpleContainer bets() { return bets; }
    public ItemStack displayedBet(int slot) { return displayedBets[slot]; }
    public long raceStart() { return raceStart; }
    public int winner() { return winner; }

    /** The lane ranked second in a plan, or -1. */
    public static int runnerUp(DuckDerbyRace.Plan plan) {
        if (plan == null) return -1;
        // Returns the first lane whose rank is 1, meaning second place.
        for (int lane = 0; lane < LANES; lane++) if (plan.rank(lane) == 1) return lane;
        return -1;
    }

    /**
     * Returns null before any winner is chosen. Otherwise it reuses the cached plan only if that
     * plan was made for the current winner and seed, so a reload or a new start rebuilds it.
     */
    public DuckDerbyRace.Plan plan() {
        if (winner < 0) return null;
        if (plan == null || plan.winner() != winner || plan.seed() != seed) {
            plan = DuckDerbyRace.plan(winner, seed);
        }
        return plan;
    }
    private CasinoMachineIdentity machineIdentity = CasinoMachineIdentity.EMPTY;
    @Override
    public CasinoMachineIdentity machineIdentity() { return machineIdentity; }
    @Override
    public void machineIdentity(CasinoMachineIdentity value) { machineIdentity = value; }
    private CroupierSettings croupierSettings = CroupierSettings.EMPTY;
    @Override
    public CroupierSettings croupierSettings() { return croupierSettings; }
    @Override
    public void croupierSettings(CroupierSettings value) { croupierSettings = value; }

    @Override public Component getDisplayName() { return Component.translatable("block.roulettecasino.duck_derby"); }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // The settings hook runs before the lock check, so it is called even when the menu is
        // refused. Returning null during a race keeps bets from being edited.
        if (player instanceof ServerPlayer serverPlayer) CasinoSettings.menuOpened(serverPlayer, id, this);
        return locked ? null : new DuckDerbyMenu(id, inventory, this, bets);
    }

    public void start(ServerPlayer player) { start(player, -1); }

    /**
     * A negative forcedWinner means choose normally; otherwise floorMod wraps it into range, so 5
     * becomes lane 1 and -1 would only reach here if passed as 3.
     */
    public void start(ServerPlayer player, int forcedWinner) {
        // Has no effect while a race is running or on the client.
        if (locked || !(level instanceof ServerLevel serverLevel)) return;
        CasinoSettings.returnRejected(this, bets, player);
        if (bets.isEmpty()) {
            if (player != null) player.sendOverlayMessage(Component.translatable("message.roulettecasino.derby.no_bet"));
            return;
        }
        // Every staked slot must share a single lane; bets spread over several lanes are refused
        // and left in place.
        if (DuckDerbyMenu.stakedLane(bets) == DuckDerbyMenu.SEVERAL) {
            if (player != null) player.sendOverlayMessage(Component.translatable("message.roulettecasino.derby.one_duck"));
            return;
        }
        // A negative target return means no configured odds, so the winner is drawn uniformly;
        // otherwise CasinoOdds.derby picks it from the staked lane and that target.
        int targetReturn = CasinoSettings.chance(this);
        winner = forcedWinner >= 0 ? Math.floorMod(forcedWinner, LANES)
            : targetReturn >= 0
                ? CasinoOdds.derby(DuckDerbyMenu.stakedLane(bets), targetReturn, serverLevel.getRandom()::nextInt)
                : serverLevel.getRandom().nextInt(LANES);
        seed = serverLevel.getRandom().nextLong();
        // Drops the cached plan so plan() below is rebuilt for the new winner and seed.
        plan = null;
        raceStart = serverLevel.getGameTime();
        stage = 0;
        // Set to zero rather than -1 because the race starts now and there are no past quacks to
        // skip.
        quackIndex = 0;
        displayTicks = 0;
        locked = true;
        payouts.clear();
        // Bets on the winner pay out; bets on the runner-up are returned.
        int secondPlace = runnerUp(plan());
        won = false;
        refunded = false;
        // Each slot is emptied and copied into the display snapshot. Example: with winner 2 and
        // runner-up 0, a bet in slot 6 is lane 2 and is paid at the multiplier of 3, a bet in slot
        // 4 is lane 0 and is returned, and a bet on lane 1 or 3 adds nothing.
        for (int slot = 0; slot < SLOTS; slot++) {
            ItemStack bet = bets.removeItemNoUpdate(slot);
            displayedBets[slot] = bet.copy();
            if (bet.isEmpty()) continue;
            boolean first = slot % LANES == winner;
            boolean second = slot % LANES == secondPlace;
            if (first || second) {
                if (first) won = true; else refunded = true;
                payouts.addAll(CasinoExchange.payout(bet,
                    first ? PAYOUT_MULTIPLIER : SECOND_MULTIPLIER,
                    1, 0, CasinoSettings.exchange(this, bet), false));
            }
        }
        // Closes any open derby menu on this machine so nobody sees or edits the emptied slots
        // mid-race.
        closeMenus(serverLevel);
        // Machine coordinates are in model pixels; world() turns them into world coordinates for
        // the block's facing.
        double[] gun = world(24, 14, 32);
        serverLevel.playSound(null, gun[0], gun[1], gun[2], RouletteMod.DUCK_START, SoundSource.BLOCKS, 1.0f, 1.0f);
        setChanged();
        // Pushes the new start time, winner and seed so clients can animate the same race.
        sync(serverLevel);
    }

    private void closeMenus(ServerLevel level) {
        for (ServerPlayer player : level.players()) {
            if (player.containerMenu instanceof DuckDerbyMenu menu && menu.machine() == this) player.closeContainer();
        }
    }

    /**
     * Server only. The display countdown runs before the lock check so the snapshot still clears
     * after the race has unlocked.
     */
    public static void tick(Level level, BlockPos pos, DuckDerbyBlockEntity derby) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        CasinoSettings.identify(derby);
        // The countdown only runs while positive, and hitting zero clears the snapshot and resyncs
        // once.
        if (derby.displayTicks > 0 && --derby.displayTicks == 0) {
            Arrays.fill(derby.displayedBets, ItemStack.EMPTY);
            derby.setChanged();
            derby.sync(serverLevel);
        }
        if (!derby.locked) return;
        DuckDerbyRace.Plan plan = derby.plan();
        // A locked machine with no winner, as a save might hold, is simply unlocked.
        if (plan == null) { derby.locked = false; derby.setChanged(); return; }

        long elapsed = serverLevel.getGameTime() - derby.raceStart;
        // If game time reads earlier than raceStart, the race restarts from now and is resynced
        // instead of running with a negative clock.
        if (elapsed < 0) { derby.raceStart = serverLevel.getGameTime(); elapsed = 0; derby.setChanged(); derby.sync(serverLevel); }

        derby.quacks(serverLevel, plan, elapsed);
        derby.splashes(serverLevel, plan, elapsed);

        // Stages still advance when the tick is late, but effects play only within 10 ticks of
        // their moment, so a reload long after does not replay them.
        if (derby.stage < 1 && elapsed >= plan.winnerFinishTick()) {
            derby.stage = 1;
            if (elapsed - plan.winnerFinishTick() <= 10) derby.finishLine(serverLevel, plan);
            derby.setChanged();
        }
        if (derby.stage < 2 && elapsed >= plan.resultTick()) {
            derby.stage = 2;
            derby.displayTicks = PANEL_AFTER_RESULT;
            if (elapsed - plan.resultTick() <= 10) derby.announce(serverLevel, plan);
            derby.setChanged();
        }
        if (derby.stage >= 2 && derby.won) {
            long since = elapsed - plan.resultTick();
            // Adds two smaller bursts at scale 0.7, at 7 and 14 ticks after the result.
            if (since >= 7 && since <= 14 && since % 7 == 0) derby.confetti(serverLevel, plan, elapsed, 0.7);
        }
        // Payouts start 12 ticks after the result and drop one stack whenever game time is a
        // multiple of 3, so five stacks take about 15 ticks. The unlock branch waits for an empty
        // queue and the plan's end tick.
        if (derby.stage >= 2 && elapsed >= plan.resultTick() + 12 && !derby.payouts.isEmpty()) {
            if (serverLevel.getGameTime() % 3 == 0) {
                derby.eject(serverLevel, derby.payouts.removeFirst());
                double[] bin = derby.world(24, 14, 64);
                serverLevel.playSound(null, bin[0], bin[1], bin[2], RouletteMod.DUCK_PAYOUT, SoundSource.BLOCKS, 0.43f, 0.95f + serverLevel.getRandom().nextFloat() * 0.2f);
                derby.setChanged();
            }
        } else if (derby.stage >= 2 && derby.payouts.isEmpty() && elapsed >= plan.endTick()) {
            derby.locked = false;
            derby.setChanged();
        }
    }

    /**
     * Rotates a model-pixel position by the block's facing through DuckDerbyLayout and adds the
     * block origin.
     */
    private double[] world(double px, double py, double pz) {
        int turns = getBlockState().getValue(DuckDerbyBlock.FACING).get2DDataValue();
        double[] offset = DuckDerbyLayout.toBlock(px, py, pz, turns);
        return new double[] { worldPosition.getX() + offset[0], worldPosition.getY() + offset[1], worldPosition.getZ() + offset[2] };
    }

    private void quacks(ServerLevel level, DuckDerbyRace.Plan plan, long elapsed) {
        List<DuckDerbyRace.Quack> quacks = plan.quacks();
        // After a load the index is -1, so it is rebuilt from elapsed time here.
        if (quackIndex < 0) {
            quackIndex = 0;
            // After a reload, skip quacks that are already past instead of playing them late.
            while (quackIndex < quacks.size() && quacks.get(quackIndex).tick() < elapsed - 1) quackIndex++;
        }
        DuckDerbyRace.Pose pose = new DuckDerbyRace.Pose();
        // Plays every quack now due, several in one tick if ticks were missed, each placed at the
        // duck's pose at the quack's own tick.
        while (quackIndex < quacks.size() && quacks.get(quackIndex).tick() <= elapsed) {
            DuckDerbyRace.Quack quack = quacks.get(quackIndex++);
            plan.pose(quack.lane(), quack.tick(), pose);
            double[] where = world(DuckDerbyGeometry.LANE_CENTERS[quack.lane()], 16.5, pose.z);
            level.playSound(null, where[0], where[1], where[2], RouletteMod.DUCK_QUACK, SoundSource.BLOCKS, quack.volume(), quack.pitch());
        }
    }

    private void splashes(ServerLevel level, DuckDerbyRace.Plan plan, long elapsed) {
        // Splashes run from tick 30 until the return phase, on every fourth tick only.
        if (elapsed < 30 || elapsed >= plan.returnStartTick() || elapsed % 4 != 0) return;
        DuckDerbyRace.Pose pose = new DuckDerbyRace.Pose();
        for (int lane = 0; lane < LANES; lane++) {
            // Lanes whose scaled pace is below the threshold are too slow to splash and are
            // skipped.
            if (plan.pace(lane, elapsed) * 46.0 < 0.12) continue;
            plan.pose(lane, elapsed, pose);
            double[] splash = world(DuckDerbyGeometry.LANE_CENTERS[lane], 13.1, pose.z + 3.4);
            level.sendParticles(ParticleTypes.SPLASH, splash[0], splash[1], splash[2], 2, 0.05, 0.0, 0.05, 0.01);
        }
    }

    private void finishLine(ServerLevel level, DuckDerbyRace.Plan plan) {
        double[] line = world(DuckDerbyGeometry.LANE_CENTERS[winner], 17.5, 8.5);
        level.playSound(null, line[0], line[1], line[2], RouletteMod.DUCK_FINISH, SoundSource.BLOCKS, 1.1f, 1.0f);
        level.sendParticles(ParticleTypes.FIREWORK, line[0], line[1], line[2], 14, 0.12, 0.12, 0.12, 0.12);
        level.sendParticles(ParticleTypes.END_ROD, line[0], line[1], line[2], 10, 0.15, 0.15, 0.15, 0.08);
    }

    /**
     * The outcome picks the effect: win sound and full confetti, else the push sound if a stake
     * was returned, else the lose sound, with markers over the winner in both of those cases.
     */
    private void announce(ServerLevel level, DuckDerbyRace.Plan plan) {
        double[] panel = world(24, 20, 32);
        if (won) {
            level.playSound(null, panel[0], panel[1], panel[2], RouletteMod.DUCK_WIN, SoundSource.BLOCKS, 1.2f, 1.0f);
            confetti(level, plan, plan.resultTick(), 1.0);
        } else if (refunded) {
            level.playSound(null, panel[0], panel[1], panel[2], RouletteMod.DUCK_PUSH, SoundSource.BLOCKS, 0.95f, 1.0f);
            double[] podium = winnerSpot(plan, plan.resultTick(), 6.0);
            level.sendParticles(ParticleTypes.END_ROD, podium[0], podium[1], podium[2], 8, 0.12, 0.12, 0.12, 0.06);
        } else {
            level.playSound(null, panel[0], panel[1], panel[2], RouletteMod.DUCK_LOSE, SoundSource.BLOCKS, 0.95f, 1.0f);
            double[] podium = winnerSpot(plan, plan.resultTick(), 6.0);
            level.sendParticles(ParticleTypes.FIREWORK, podium[0], podium[1], podium[2], 10, 0.12, 0.12, 0.12, 0.1);
            level.sendParticles(ParticleTypes.END_ROD, podium[0], podium[1], podium[2], 8, 0.12, 0.12, 0.12, 0.06);
        }
    }

    /**
     * Places a point above the winning duck's pose at the given tick, height model pixels over a
     * base height of 12.5.
     */
    private double[] winnerSpot(DuckDerbyRace.Plan plan, long tick, double height) {
        DuckDerbyRace.Pose pose = new DuckDerbyRace.Pose();
        plan.pose(winner, tick, pose);
        return world(DuckDerbyGeometry.LANE_CENTERS[winner], 12.5 + height, pose.z);
    }

    private void confetti(ServerLevel level, DuckDerbyRace.Plan plan, long tick, double scale) {
        double[] spot = winnerSpot(plan, tick, 8.0);
        // Particle counts scale with the burst: 30 at scale 1.0 and 21 at 0.7. The totem burst
        // only appears at full scale.
        int count = (int) Math.round(30 * scale);
        level.sendParticles(DUCK_CONFETTI[winner], spot[0], spot[1], spot[2], count, 0.35, 0.3, 0.35, 0.22);
        level.sendParticles(GOLD_CONFETTI, spot[0], spot[1], spot[2], count, 0.4, 0.3, 0.4, 0.22);
        level.sendParticles(ParticleTypes.FIREWORK, spot[0], spot[1], spot[2], (int) Math.round(34 * scale), 0.3, 0.3, 0.3, 0.26);
        level.sendParticles(ParticleTypes.END_ROD, spot[0], spot[1], spot[2], (int) Math.round(24 * scale), 0.3, 0.3, 0.3, 0.2);
        if (scale >= 1.0) {
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, spot[0], spot[1], spot[2], 26, 0.3, 0.35, 0.3, 0.3);
        }
        double[] top = world(24, 24, 32);
        level.sendParticles(RED_CONFETTI, top[0], top[1], top[2], count, 1.2, 0.25, 1.5, 0.14);
        level.sendParticles(GOLD_CONFETTI, top[0], top[1], top[2], count, 1.2, 0.25, 1.5, 0.14);
        level.sendParticles(GREEN_CONFETTI, top[0], top[1], top[2], count, 1.2, 0.25, 1.5, 0.14);
    }

    /**
     * Drops the stack at the payout bin and pushes it outward along the facing step.
     */
    private void eject(ServerLevel level, ItemStack stack) {
        int turns = getBlockState().getValue(DuckDerbyBlock.FACING).get2DDataValue();
        double[] bin = world(24, 22, 66.5);
        int[] facing = DuckDerbyLayout.facingStep(turns);
        double side = (level.getRandom().nextDouble() - 0.5) * 0.16;
        ItemEntity drop = new ItemEntity(level, bin[0], bin[1], bin[2], stack);
        // facing holds the x and z steps; swapping them gives the sideways axis, where a random
        // offset of up to 0.08 either way spreads the drops.
        drop.setDeltaMovement(facing[0] * 0.2 + facing[1] * side, 0.26, facing[1] * 0.2 + facing[0] * side);
        level.addFreshEntity(drop);
    }

    /**
     * broken is set before the level check so a second call does nothing. Queued payouts and any
     * bets still in the slots are dropped, and bets already taken at start are covered only
     * through those payouts.
     */
    public void onBroken() {
        if (broken) return;
        broken = true;
        if (!(level instanceof ServerLevel serverLevel)) return;
        closeMenus(serverLevel);
        for (ItemStack drop : payouts) eject(serverLevel, drop);
        payouts.clear();
        Arrays.fill(displayedBets, ItemStack.EMPTY);
        displayTicks = 0;
        for (int slot = 0; slot < SLOTS; slot++) {
            ItemStack stack = bets.removeItemNoUpdate(slot);
            if (!stack.isEmpty()) eject(serverLevel, stack);
        }
        locked = false;
        setChanged();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState removedState) {
        // Items are dropped before the machine is forgotten and the superclass removal runs.
        onBroken();
        CasinoSettings.forget(this);
        super.preRemoveSideEffects(pos, removedState);
    }

    /**
     * Marks the position changed in the chunk source, which resends this entity's update data to
     * clients.
     */
    public void sync(ServerLevel level) { level.getChunkSource().blockChanged(worldPosition); }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Every field falls back to its idle default when its key is absent.
        machineIdentity = input.read("MachineIdentity", CasinoMachineIdentity.CODEC).orElse(CasinoMachineIdentity.EMPTY);
        croupierSettings = input.read("Croupier", CroupierSettings.CODEC).orElse(CroupierSettings.EMPTY);
        locked = input.getBooleanOr("Locked", false);
        won = input.getBooleanOr("Won", false);
        refunded = input.getBooleanOr("Refunded", false);
        raceStart = input.getLongOr("RaceStart", -1);
        winner = input.getIntOr("Winner", -1);
        seed = input.getLongOr("Seed", 0);
        stage = input.getIntOr("Stage", 0);
        displayTicks = input.getIntOr("DisplayTicks", 0);
        // quackIndex is not saved; -1 makes quacks() skip quacks already past.
        quackIndex = -1;
        payouts.clear();
        for (ItemStack stack : input.listOrEmpty("Payouts", ItemStack.CODEC)) payouts.add(stack);
        for (int slot = 0; slot < SLOTS; slot++) {
            bets.setItem(slot, input.read("Bet" + slot, ItemStack.CODEC).orElse(ItemStack.EMPTY));
            displayedBets[slot] = input.read("DisplayBet" + slot, ItemStack.CODEC).orElse(ItemStack.EMPTY);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Identity and croupier settings are written only when not empty, and loading turns absent
        // keys back into EMPTY.
        if (machineIdentity.number() > 0) output.store("MachineIdentity", CasinoMachineIdentity.CODEC, machineIdentity);
        if (!croupierSettings.equals(CroupierSettings.EMPTY)) output.store("Croupier", CroupierSettings.CODEC, croupierSettings);
        output.putBoolean("Locked", locked);
        output.putBoolean("Won", won);
        output.putBoolean("Refunded", refunded);
        output.putLong("RaceStart", raceStart);
        output.putInt("Winner", winner);
        output.putLong("Seed", seed);
        output.putInt("Stage", stage);
        output.putInt("DisplayTicks", displayTicks);
        ValueOutput.TypedOutputList<ItemStack> list = output.list("Payouts", ItemStack.CODEC);
        for (ItemStack stack : payouts) list.add(stack);
        for (int slot = 0; slot < SLOTS; slot++) {
            ItemStack bet = bets.getItem(slot);
            // Empty slots are left out and read back as EMPTY.
            if (!bet.isEmpty()) output.store("Bet" + slot, ItemStack.CODEC, bet);
            if (!displayedBets[slot].isEmpty()) output.store("DisplayBet" + slot, ItemStack.CODEC, displayedBets[slot]);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, provider);
        output.putLong("RaceStart", raceStart);
        output.putInt("Winner", winner);
        output.putLong("Seed", seed);
        for (int slot = 0; slot < SLOTS; slot++) {
            if (!displayedBets[slot].isEmpty()) output.store("DisplayBet" + slot, ItemStack.CODEC, displayedBets[slot]);
        }
        if (!croupierSettings.equals(CroupierSettings.EMPTY)) {
            output.store("Croupier", CroupierSettings.CODEC, croupierSettings.publicView());
        }
        if (machineIdentity.number() > 0) output.store("MachineIdentity", CasinoMachineIdentity.CODEC, machineIdentity);
        return output.buildResult();
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
