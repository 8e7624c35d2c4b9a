/*
 * Runs a roulette table on the server. Players stake items in a nine-slot container, where the
 * column (slot index mod 3) picks the color. start draws a pocket, moves the stakes into display
 * copies and a queued payout list, and locks the table. The static tick then animates the spin,
 * announces the result, drops the payouts one by one and unlocks. The spin plan, display copies
 * and settings are saved with the block, and the render-relevant part is sent to clients through
 * the update tag. Breaking the table drops everything it still holds.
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class RouletteBlockEntity extends BlockEntity implements MenuProvider, CasinoConfiguredMachine {
    /**
     * Dust colors are packed 0xRRGGBB values, and the float is the particle scale.
     */
    private static final DustParticleOptions RED_CONFETTI = new DustParticleOptions(0xDF3B4B, 1.15F);
    private static final DustParticleOptions GOLD_CONFETTI = new DustParticleOptions(0xFFD168, 1.25F);
    private static final DustParticleOptions GREEN_CONFETTI = new DustParticleOptions(0x36D886, 1.15F);

    /**
     * Nine stake slots in three rows of three, where slot i bets on color i % 3. Forwarding
     * setChanged marks the block entity dirty on every container edit, so the stakes get saved.
     */
    private final SimpleContainer bets = new SimpleContainer(9) {
        @Override
        public void setChanged() {
            super.setChanged();
            RouletteBlockEntity.this.setChanged();
        }
    };
    /**
     * Stacks owed for the current spin. start fills it, tick drains one entry per ejection, and
     * onTableBroken drops whatever is left all at once.
     */
    private final List<ItemStack> payouts = new ArrayList<>();
    /**
     * Copies of the stakes taken at spin start, kept for rendering while the container itself is
     * empty. They are cleared when displayTicks runs out.
     */
    private final ItemStack[] displayedBets = new ItemStack[9];
    /**
     * Ticks left before displayedBets is cleared. It is set to 20 when the result lands, and 0
     * means no clear is pending.
     */
    private int displayTicks;
    /**
     * Positive while the wheel is animating. tick holds it at 1 or more until the result tick, so
     * the animation branch keeps running.
     */
    private int stepsRemaining;
    private int stepCooldown;
    private int frame;
    /**
     * Winning color index: 2 for pocket 0, 1 for even pockets and 0 for odd ones; it is -1 before
     * any spin.
     */
    private int result = -1;
    /**
     * True from start until the last payout is ejected. It blocks new spins and menu opening.
     */
    private boolean locked;
    /**
     * Ensures onTableBroken does its drop work at most once.
     */
    private boolean broken;

    /**
     * The animation is computed from this plan and the game time of spinStart, not stepped tick by
     * tick; tick rebuilds the plan if it is missing mid-spin.
     */
    private RouletteSpin.Plan spinPlan;
    private long spinStart;

    public RouletteBlockEntity(BlockPos pos, BlockState state) {
        super(RouletteMod.TABLE_ENTITY, pos, state);
        // A new array holds nulls, so every entry is set to EMPTY so that rendering and saving can
        // call isEmpty safely.
        Arrays.fill(displayedBets, ItemStack.EMPTY);
    }

    public boolean isSpinning() { return locked; }
    public SimpleContainer bets() { return bets; }
    public ItemStack displayedBet(int index) { return displayedBets[index]; }
    public RouletteSpin.Plan plan() { return spinPlan; }
    public long spinStart() { return spinStart; }
    /**
     * The resting frame is read from the block state; the frame field only tracks the spin.
     */
    public int restingFrame() { return getBlockState().getValue(RouletteBlock.FRAME); }

    private CasinoMachineIdentity machineIdentity = CasinoMachineIdentity.EMPTY;

    @Override
    public CasinoMachineIdentity machineIdentity() { return machineIdentity; }

    @Override
    public void machineIdentity(CasinoMachineIdentity identity) {
        machineIdentity = identity;
    }

    private CroupierSettings croupierSettings = CroupierSettings.EMPTY;

    @Override
    public CroupierSettings croupierSettings() { return croupierSettings; }

    @Override
    public void croupierSettings(CroupierSettings settings) {
        croupierSettings = settings;
    }

    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        return Component.translatable("block.roulettecasino.roulette_table");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            // The opening is reported to CasinoSettings even when the table is locked and no menu
            // is returned.
            CasinoSettings.menuOpened(serverPlayer, containerId, this);
        }
        // Returning null while locked refuses the menu during a spin.
        return locked ? null : new RouletteMenu(containerId, inventory, this, bets);
    }

    public void start(ServerPlayer player) {
        start(player, -1);
    }

    /**
     * A negative forcedPocket means no forced result. Any other value is reduced modulo the pocket
     * count, so POCKETS + 3 lands on pocket 3.
     */
    public void start(ServerPlayer player, int forcedPocket) {
        if (locked || !(level instanceof ServerLevel serverLevel)) return;
        // Rejected stakes are handed back first, so the empty check and the color check only see
        // accepted bets.
        CasinoSettings.returnRejected(this, bets, player);
        if (bets.isEmpty()) {
            if (player != null) player.sendOverlayMessage(Component.translatable("message.roulettecasino.no_bet"));
            return;
        }
        int color = RouletteMenu.stakedColor(bets);
        // Stakes spread over more than one column cannot be resolved to a single color, so the
        // spin is refused.
        if (color == RouletteMenu.SEVERAL) {
            if (player != null) player.sendOverlayMessage(Component.translatable("gui.roulettecasino.roulette.several"));
            return;
        }
        // A negative chance means no fixed odds are set, and the pocket is then drawn uniformly
        // from the world random.
        int fixed = CasinoSettings.chance(this);
        int pocket = forcedPocket >= 0 ? Math.floorMod(forcedPocket, RouletteSpin.POCKETS)
                : fixed >= 0 ? CasinoOdds.roulette(color, fixed, serverLevel.getRandom()::nextInt)
                : serverLevel.getRandom().nextInt(RouletteSpin.POCKETS);
        // Pocket 0 gives 2 (green), even pockets give 1 and odd pockets give 0. For example,
        // pocket 17 gives 0 and pocket 4 gives 1.
        result = pocket == 0 ? 2 : (pocket & 1) == 0 ? 1 : 0;
        locked = true;
        // The spin starts from the frame the block currently shows, so the wheel does not jump.
        frame = serverLevel.getBlockState(worldPosition).getValue(RouletteBlock.FRAME);
        spinPlan = RouletteSpin.plan(frame, pocket);
        spinStart = serverLevel.getGameTime();
        stepsRemaining = spinPlan.steps();
        stepCooldown = 0;
        displayTicks = 0;
        payouts.clear();
        // Each stake is taken out without a container update and copied for display. A stake whose
        // column matches the result becomes payout stacks at 36x for green and 2x otherwise. A
        // losing stake survives only as its display copy.
        for (int i = 0; i < 9; i++) {
            ItemStack bet = bets.removeItemNoUpdate(i);
            displayedBets[i] = bet.copy();
            if (!bet.isEmpty() && i % 3 == result) {
                payouts.addAll(CasinoExchange.payout(bet, result == 2 ? 36 : 2, 1, 0,
                        CasinoSettings.exchange(this, bet), false));
            }
        }
        // Open menus on this table are closed so nobody can edit bets mid-spin; stillValid rejects
        // them too.
        for (ServerPlayer viewer : serverLevel.players()) {
            if (viewer.containerMenu instanceof RouletteMenu menu && menu.table() == this) viewer.closeContainer();
        }
        serverLevel.playSound(null, worldPosition, RouletteMod.START, SoundSource.BLOCKS, 1, 1);
        setChanged();
        // Pushes the new spin plan and displayed bets to clients.
        syncDisplay(serverLevel);
    }

    /**
     * Server-side driver with three phases: animate while stepsRemaining is above 0, eject while
     * payouts remain, then unlock. The display timer counts down independently of the lock.
     */
    public static void tick(Level level, BlockPos pos, RouletteBlockEntity table) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // This call sits before the lock check, so it also runs for idle tables.
        CasinoSettings.identify(table);
        // The decrement happens only while the timer is positive. Starting from 20, the display is
        // cleared on the 20th tick.
        if (table.displayTicks > 0 && --table.displayTicks == 0) {
            Arrays.fill(table.displayedBets, ItemStack.EMPTY);
            table.setChanged();
            table.syncDisplay(serverLevel);
        }
        if (!table.locked) return;
        if (table.stepsRemaining > 0) {
            // A locked spin with no plan, such as after a load whose spin keys failed validation,
            // gets a plan rebuilt now. It uses the saved frame and the remaining steps, clamped to
            // 1..73, the same range loadAdditional accepts.
            if (table.spinPlan == null) {
                table.spinPlan = new RouletteSpin.Plan(Math.floorMod(table.frame, RouletteSpin.POCKETS),
                        Math.clamp(table.stepsRemaining, 1, 73));
                table.spinStart = serverLevel.getGameTime();
                table.syncDisplay(serverLevel);
            }
            // If game time is behind the recorded start, the start moves to now so elapsed never
            // goes negative.
            if (serverLevel.getGameTime() < table.spinStart) {
                table.spinStart = serverLevel.getGameTime();
                table.syncDisplay(serverLevel);
            }
            double elapsed = serverLevel.getGameTime() - table.spinStart;
            double previousPhase = table.spinPlan.phase(elapsed - 1);
            double phase = table.spinPlan.phase(elapsed);
            // Remaining steps are the plan's end position minus the current phase, rounded up,
            // with a floor of 1. For example, initial 5, steps 40 and phase 20.3 give ceil(24.7) =
            // 25.
            table.stepsRemaining = Math.max(1, (int) Math.ceil(
                    table.spinPlan.initial() + table.spinPlan.steps() - phase));
            // A click plays each time the phase crosses a multiple of one third, so three clicks
            // per step. The pitch rises with the plan's speed and is capped at 1.25.
            if ((int) Math.floor(previousPhase * 3) != (int) Math.floor(phase * 3)) {
                serverLevel.playSound(null, pos, RouletteMod.TICK, SoundSource.BLOCKS,
                        0.44F, (float) (0.8 + Math.min(0.45, table.spinPlan.speed(elapsed) * 0.4)));
            }
            table.setChanged();
            // At the result tick the wheel snaps to the final frame on every segment and the bets
            // stay shown for 20 more ticks. The win or lose sound depends only on whether any
            // payout was queued.
            if (elapsed >= table.spinPlan.resultTick()) {
                table.stepsRemaining = 0;
                table.frame = table.spinPlan.finalFrame();
                table.setFrame(serverLevel, table.frame);
                table.displayTicks = 20;
                if (!table.payouts.isEmpty()) table.celebrate(serverLevel);
                serverLevel.playSound(null, pos, table.payouts.isEmpty() ? RouletteMod.LOSE : RouletteMod.WIN,
                        SoundSource.BLOCKS, table.payouts.isEmpty() ? 0.95F : 1.2F, 1);
                table.setChanged();
                table.syncDisplay(serverLevel);
            }
            // Returning here means payouts start no earlier than the tick after the result.
            return;
        }
        if (!table.payouts.isEmpty()) {
            // Ejection follows the world clock, one stack every third game tick, so the first drop
            // comes 1 to 3 ticks after the result.
            if (serverLevel.getGameTime() % 3L == 0L) {
                table.eject(serverLevel, table.payouts.removeFirst());
                serverLevel.playSound(null, pos, RouletteMod.PAYOUT, SoundSource.BLOCKS,
                        0.43F, 0.95F + serverLevel.getRandom().nextFloat() * 0.2F);
                table.setChanged();
            }
        } else {
            // The table unlocks only once the payout queue is empty.
            table.locked = false;
            table.setChanged();
        }
    }

    private void syncDisplay(ServerLevel level) {
        // Marks the position changed, so the chunk sends the packet built by getUpdatePacket from
        // getUpdateTag.
        level.getChunkSource().blockChanged(worldPosition);
    }

    private void celebrate(ServerLevel level) {
        // The effects center on the +1 x/z corner of the 2x2 footprint that setFrame walks.
        double x = worldPosition.getX() + 1.0;
        double y = worldPosition.getY() + 1.1;
        double z = worldPosition.getZ() + 1.0;
        level.sendParticles(RED_CONFETTI, x, y, z, 18, 0.52, 0.16, 0.52, 0.18);
        level.sendParticles(GOLD_CONFETTI, x, y, z, 18, 0.52, 0.16, 0.52, 0.18);
        level.sendParticles(GREEN_CONFETTI, x, y, z, 18, 0.52, 0.16, 0.52, 0.18);
        level.sendParticles(ParticleTypes.FIREWORK, x, y, z, 20, 0.42, 0.20, 0.42, 0.20);
    }

    private void setFrame(ServerLevel level, int value) {
        // The offsets i & 1 and i >> 1 give (0,0), (1,0), (0,1) and (1,1). Only table blocks whose
        // frame differs are rewritten, with client updates only.
        for (int i = 0; i < 4; i++) {
            BlockPos segment = worldPosition.offset(i & 1, 0, i >> 1);
            BlockState state = level.getBlockState(segment);
            if (state.is(RouletteMod.TABLE) && state.getValue(RouletteBlock.FRAME) != value) {
                level.setBlock(segment, state.setValue(RouletteBlock.FRAME, value), Block.UPDATE_CLIENTS);
            }
        }
    }

    private void eject(ServerLevel level, ItemStack stack) {
        double x = worldPosition.getX() + 1.0;
        double y = worldPosition.getY() + 1.0;
        double z = worldPosition.getZ() + 1.0;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        // Each stack gets a random horizontal direction at speed 0.2 plus 0.3 upward, so payouts
        // scatter around the table.
        double angle = level.getRandom().nextDouble() * Math.PI * 2.0;
        item.setDeltaMovement(Math.cos(angle) * 0.2, 0.3, Math.sin(angle) * 0.2);
        level.addFreshEntity(item);
    }

    public void onTableBroken() {
        if (broken) return;
        // The flag is set before the level check, so even a client-side call blocks later ones.
        broken = true;
        if (!(level instanceof ServerLevel serverLevel)) return;
        for (ServerPlayer viewer : serverLevel.players()) {
            if (viewer.containerMenu instanceof RouletteMenu menu && menu.table() == this) viewer.closeContainer();
        }
        for (ItemStack stack : payouts) eject(serverLevel, stack);
        payouts.clear();
        Arrays.fill(displayedBets, ItemStack.EMPTY);
        displayTicks = 0;
        // Any stakes still in the container are dropped as well as the queued payouts.
        for (int i = 0; i < 9; i++) {
            ItemStack stack = bets.removeItemNoUpdate(i);
            if (!stack.isEmpty()) eject(serverLevel, stack);
        }
        locked = false;
        setChanged();
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        machineIdentity = input.read("MachineIdentity", CasinoMachineIdentity.CODEC)
                .orElse(CasinoMachineIdentity.EMPTY);
        croupierSettings = input.read("Croupier", CroupierSettings.CODEC)
                .orElse(CroupierSettings.EMPTY);
        stepsRemaining = input.getIntOr("StepsRemaining", 0);
        stepCooldown = input.getIntOr("StepCooldown", 0);
        frame = input.getIntOr("Frame", 0);
        result = input.getIntOr("Result", -1);
        locked = input.getBooleanOr("Locked", false);
        displayTicks = input.getIntOr("DisplayTicks", 0);
        int initial = input.getIntOr("SpinInitial", -1);
        int steps = input.getIntOr("SpinSteps", 0);
        // The plan is restored only when initial is a valid pocket and steps is in 1..73.
        // Otherwise it is null, and tick rebuilds it if the table is still mid-spin.
        spinPlan = initial >= 0 && initial < RouletteSpin.POCKETS && steps >= 1 && steps <= 73
                ? new RouletteSpin.Plan(initial, steps) : null;
        spinStart = input.getLongOr("SpinStart", 0L);
        payouts.clear();
        for (ItemStack stack : input.listOrEmpty("Payouts", ItemStack.CODEC)) payouts.add(stack);
        for (int i = 0; i < 9; i++) {
            bets.setItem(i, input.read("Bet" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
            displayedBets[i] = input.read("DisplayBet" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Identity and settings are written only when they differ from the load defaults.
        if (machineIdentity.number() > 0)
            output.store("MachineIdentity", CasinoMachineIdentity.CODEC, machineIdentity);
        if (!croupierSettings.equals(CroupierSettings.EMPTY))
            output.store("Croupier", CroupierSettings.CODEC, croupierSettings);
        output.putInt("StepsRemaining", stepsRemaining);
        output.putInt("StepCooldown", stepCooldown);
        output.putInt("Frame", frame);
        output.putInt("Result", result);
        output.putBoolean("Locked", locked);
        output.putInt("DisplayTicks", displayTicks);
        // A missing SpinInitial loads as -1, which yields no plan.
        if (spinPlan != null) {
            output.putInt("SpinInitial", spinPlan.initial());
            output.putInt("SpinSteps", spinPlan.steps());
            output.putLong("SpinStart", spinStart);
        }
        ValueOutput.TypedOutputList<ItemStack> stored = output.list("Payouts", ItemStack.CODEC);
        for (ItemStack stack : payouts) stored.add(stack);
        for (int i = 0; i < 9; i++) {
            ItemStack stack = bets.getItem(i);
            if (!stack.isEmpty()) output.store("Bet" + i, ItemStack.CODEC, stack);
            if (!displayedBets[i].isEmpty()) output.store("DisplayBet" + i, ItemStack.CODEC, displayedBets[i]);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        if (spinPlan != null) {
            output.putInt("SpinInitial", spinPlan.initial());
            output.putInt("SpinSteps", spinPlan.steps());
            output.putLong("SpinStart", spinStart);
        }
        for (int i = 0; i < 9; i++) {
            if (!displayedBets[i].isEmpty())
                output.store("DisplayBet" + i, ItemStack.CODEC, displayedBets[i]);
        }
        if (!croupierSettings.equals(CroupierSettings.EMPTY))
            output.store("Croupier", CroupierSettings.CODEC, croupierSettings.publicView());
        if (machineIdentity.number() > 0)
            output.store("MachineIdentity", CasinoMachineIdentity.CODEC, machineIdentity);
        return output.buildResult();
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Contents are dropped before CasinoSettings.forget and before base removal, while the
        // level reference is still usable.
        onTableBroken();
        CasinoSettings.forget(this);
        super.preRemoveSideEffects(pos, state);
    }
}
