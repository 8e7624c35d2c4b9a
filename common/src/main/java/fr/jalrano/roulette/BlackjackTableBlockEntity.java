/*
 * Runs a single-player blackjack table that takes item stakes and pays out in items. A player
 * reserves the table through use and stages items in the menu. The DEAL button turns the accepted
 * items into a wager and starts a BlackjackRound that draws from a shoe kept across rounds. The
 * round reports through the Events listener, which updates the client-facing view, schedules
 * sounds against the round clock and, once the round is decided, queues payout stacks. serverTick
 * drives the round, plays due sounds, ejects one payout at a time from the player's spot, and
 * after an end hold clears the round and frees the table. The wager, payouts and result are saved,
 * so a reload refunds undecided stakes or pays queued payouts on the first tick.
 */
package fr.jalrano.roulette;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class BlackjackTableBlockEntity extends BlockEntity implements MenuProvider, CasinoConfiguredMachine {
    private static final net.minecraft.core.particles.DustParticleOptions RED_CONFETTI = new net.minecraft.core.particles.DustParticleOptions(0xDF3B4B, 1.15f);
    private static final net.minecraft.core.particles.DustParticleOptions GOLD_CONFETTI = new net.minecraft.core.particles.DustParticleOptions(0xFFD168, 1.25f);
    private static final net.minecraft.core.particles.DustParticleOptions GREEN_CONFETTI = new net.minecraft.core.particles.DustParticleOptions(0x36D886, 1.15f);
    /**
     * Counted in server ticks by serverTick while the table is reserved between rounds: 20 * 120 =
     * 2400 ticks.
     */
    private static final int BET_TIMEOUT = 20 * 120;
    /**
     * PAYOUT_DELAY is the countdown before the first payout stack is ejected once the round is
     * decided, and PAYOUT_STEP is the gap between later stacks. With three stacks, they leave
     * about 22, 25 and 28 ticks after the decision.
     */
    private static final int PAYOUT_DELAY = 22;
    private static final int PAYOUT_STEP = 3;
    // Table-local point the player's view is aimed at.
    private static final double AIM_X = 32;
    private static final double AIM_Y = 20;
    private static final double AIM_Z = 6;

    /** A stake: one item prototype and how many of it were bet. */
    public record Stake(net.minecraft.world.item.ItemStack proto, int count) {
        /**
         * Stored as a one-item prototype plus a separate count, so a count can exceed a stack's
         * size. Doubling multiplies the count and never touches the prototype.
         */
        static final com.mojang.serialization.Codec<Stake> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
                net.minecraft.world.item.ItemStack.CODEC.fieldOf("item").forGetter(Stake::proto),
                com.mojang.serialization.Codec.INT.fieldOf("count").forGetter(Stake::count)).apply(i, Stake::new));

        /**
         * Puts the whole count on one stack. Raw refunds go through ejectStack instead, which
         * splits the count by the prototype's max stack size.
         */
        public net.minecraft.world.item.ItemStack display() {
            return proto.copyWithCount(count);
        }
    }

    /**
     * at is a time on the round's own clock (round.now()), not on the game clock.
     */
    private record ScheduledSound(int at, net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {}

    private BlackjackShoe shoe;   // kept across rounds
    private BlackjackRound round; // null between rounds
    private UUID owner;           // player holding the table
    /**
     * Empty whenever owner is null. It is sent to clients in the update tag and used in the busy
     * message.
     */
    private String ownerName = "";

    /**
     * Paired by index with wagerExchanges: decided() pays stake i with rule i and passes a null
     * rule where the exchange list is shorter.
     */
    private final java.util.List<Stake> wager = new ArrayList<>();
    // Exchange rules fixed when the stakes are accepted.
    private final java.util.List<CasinoExchange.Rule> wagerExchanges = new ArrayList<>();
    /**
     * Payout stacks, handed out first-in first-out, one per step. They are saved, so a reload pays
     * out what is left.
     */
    private final java.util.ArrayDeque<net.minecraft.world.item.ItemStack> payouts = new ArrayDeque<>();
    private final java.util.List<ScheduledSound> sounds = new ArrayList<>();
    /**
     * Stays NONE until the round reports a decision. Payout ejection waits for a decision, and
     * breaking the table or recovering after a load refunds the raw stakes only while it is NONE.
     */
    private BlackjackRound.Result decided = BlackjackRound.Result.NONE;
    /**
     * Counts down to the next payout ejection.
     */
    private int payoutWait;
    /**
     * Ticks the reservation has been idle between rounds. It is reset when a player uses the table
     * and when the timeout fires.
     */
    private int betIdle;
    /**
     * Ticks spent with the round over and no payouts left; finishRound runs once it passes
     * END_HOLD.
     */
    private int endHold;
    /**
     * Set by the round callbacks and button actions; serverTick sends at most one block update per
     * tick and clears it.
     */
    private boolean dirty;
    // Set on load when a saved wager or payout still has to be handed out.
    private boolean recoveryPending;
    /**
     * Once set, use and menuButton refuse everything and onTableBroken does nothing more.
     */
    private boolean broken;

    // Ready-made player aim (camera angles in 0.1deg units), computed when a
    // round opens.
    private boolean aimSet;
    /**
     * All three are copied into menu data only when aimSet is true. They are recomputed for each
     * round and dropped by finishRound.
     */
    private int aimYaw;
    private int aimPitch;
    private int aimSpread;

    /**
     * Cache of the menu data array. menuData rebuilds it on the next read after anything marks it
     * stale.
     */
    private boolean snapshotStale = true;
    private final int[] snapshot = new int[BlackjackMenu.DATA_COUNT];
    /**
     * Client-facing table state, encoded into the update tag. A fresh one replaces it at the start
     * and end of every round.
     */
    private BlackjackTableState view = new BlackjackTableState();
    /**
     * The stakes as clients see them. They stay after the decision until finishRound clears them.
     */
    private final java.util.List<Stake> shownWager = new ArrayList<>();
    /**
     * A single listener instance handed to every round that this table creates.
     */
    private final Events events = new Events();

    public BlackjackTableBlockEntity(BlockPos pos, BlockState state) {
        super(RouletteMod.BLACKJACK_ENTITY, pos, state);
    }

    public BlackjackTableState view() { return view; }
    public java.util.List<Stake> shownWager() { return shownWager; }
    public String ownerName() { return ownerName; }
    public boolean isRoundOn() { return round != null; }

    // Table-local coordinates to world coordinates for the block's facing.
    private int turns() {
        // A horizontal facing yields 0 to 3, used as the number of quarter turns by world,
        // worldVector and tablePosition.
        return getBlockState().getValue(BlackjackTableBlock.FACING).get2DDataValue();
    }

    /**
     * BlackjackLayout.toBlock does the rotation into block-relative offsets; only the block
     * position is added here.
     */
    private double[] world(double lx, double ly, double lz) {
        double[] b = BlackjackLayout.toBlock(lx, ly, lz, turns());
        return new double[] { worldPosition.getX() + b[0], worldPosition.getY() + b[1], worldPosition.getZ() + b[2] };
    }

    // Direction vectors rotate but never translate.
    private double[] worldVector(double x, double z) {
        // Each turn maps (x, z) to (-z, x). For example (1, 0) becomes (0, 1) after one turn and
        // (-1, 0) after two. No offset is added.
        for (int t = 0; t < turns(); t++) {
            double nx = -z;
            z = x;
            x = nx;
        }
        return new double[] { x, z };
    }

    /**
     * The check is against a squared distance of 64, so the player must be within 8 blocks of the
     * table-local point, mapped to the world for the current facing.
     */
    public boolean isInRange(Player player) {
        double[] p = world(32, 14, 12);
        return player.distanceToSqr(p[0], p[1], p[2]) <= 8.0 * 8.0;
    }

    /**
     * Configuration from CasinoConfiguredMachine. It is saved and sent to clients only when its
     * number is above zero.
     */
    private CasinoMachineIdentity machineIdentity = CasinoMachineIdentity.EMPTY;

    @Override
    public CasinoMachineIdentity machineIdentity() {
        return machineIdentity;
    }

    @Override
    public void machineIdentity(final CasinoMachineIdentity identity) {
        machineIdentity = identity;
    }

    /**
     * Saved only when it differs from EMPTY; clients receive its publicView form.
     */
    private CroupierSettings croupierSettings = CroupierSettings.EMPTY;

    @Override
    public CroupierSettings croupierSettings() {
        return croupierSettings;
    }

    @Override
    public void croupierSettings(final CroupierSettings settings) {
        croupierSettings = settings;
    }

    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        return net.minecraft.network.chat.Component.translatable("block.roulettecasino.blackjack_table");
    }

    /**
     * CasinoSettings is told about every server player who opens the menu, before the ownership
     * check. Returning null for anyone but the owner means no menu is created for them.
     */
    @Override
    public net.minecraft.world.inventory.AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        if (player instanceof ServerPlayer sp) {
            CasinoSettings.menuOpened(sp, id, this);
        }
        if (owner == null || !owner.equals(player.getUUID())) {
            return null;
        }
        // During a round the slots get copies of the stakes. menuClosed does not return slots
        // while a round runs, and finishRound clears them, so these copies are never handed out.
        net.minecraft.world.SimpleContainer betSlots = new net.minecraft.world.SimpleContainer(BlackjackMenu.BET_SLOTS);
        // Re-show live stakes when the menu is opened during a round.
        if (round != null) {
            for (int i = 0; i < wager.size() && i < BlackjackMenu.BET_SLOTS; i++) {
                betSlots.setItem(i, wager.get(i).display());
            }
        }
        // Read-only: the menu pulls every value through menuData and its cached snapshot, and
        // writes from the menu are ignored.
        net.minecraft.world.inventory.ContainerData data = new net.minecraft.world.inventory.ContainerData() {
            @Override public int get(int index) { return menuData(index); }
            @Override public void set(int index, int value) {}
            @Override public int getCount() { return BlackjackMenu.DATA_COUNT; }
        };
        return new BlackjackMenu(id, inventory, this, betSlots, data);
    }

    // ===================== player actions =====================

    public void use(ServerPlayer player) {
        if (broken) {
            return;
        }
        // The round ended while this player walked away: collect the result.
        if (round != null && round.isOver() && payouts.isEmpty() && player.getUUID().equals(owner)
                && level instanceof ServerLevel serverLevel) {
            finishRound(serverLevel);
        }
        // Another player's reservation gives way once they left the table; a
        // running round or pending payouts keep it.
        if (owner != null && !owner.equals(player.getUUID())) {
            ServerPlayer current = ownerPlayer();
            boolean atTable = current != null
                    && current.containerMenu instanceof BlackjackMenu m && m.table() == this;
            if (round != null || !payouts.isEmpty() || atTable) {
                player.sendOverlayMessage(net.minecraft.network.chat.Component
                        .translatable("message.roulettecasino.blackjack.busy", ownerName));
                return;
            }
            owner = null;
            ownerName = "";
        }
        // Reserving resets the idle timer, so each use starts a full betting timeout.
        owner = player.getUUID();
        ownerName = player.getName().getString();
        betIdle = 0;
        // createMenu runs here through MenuProvider and sees this player as owner, since the owner
        // was set just above.
        player.openMenu(this);
        // openMenu may not open this table's menu: do not strand the
        // reservation until the betting timeout.
        if (!(player.containerMenu instanceof BlackjackMenu m && m.table() == this) && round == null) {
            owner = null;
            ownerName = "";
        }
        // Pushes the new or cleared owner name to watching clients.
        sync();
    }

    private ServerPlayer ownerPlayer() {
        if (owner == null || level == null) {
            return null;
        }
        // Null when the owner is offline or the player found is not a server player.
        return level.getPlayerByUUID(owner) instanceof ServerPlayer sp ? sp : null;
    }

    /** Test hook: replace the shoe with a rigged one. */
    public void rigShoe(int... cards) {
        // The fixed seed makes the rigged shoe repeatable. beginRound only creates a shoe when
        // none exists, so the next round draws from this one.
        shoe = BlackjackShoe.rigged(new java.util.Random(7L), cards);
    }

    /**
     * Menu button. Returns whether the click was accepted.
     */
    boolean menuButton(ServerPlayer player, BlackjackMenu menu, int button) {
        if (broken || owner == null || !owner.equals(player.getUUID())) {
            return false;
        }
        switch (button) {
            case BlackjackMenu.DEAL:
                return round == null && payouts.isEmpty() && beginRound(player, menu);
            case BlackjackMenu.HIT:
                return round != null && round.hit() && changed();
            case BlackjackMenu.STAND:
                return round != null && round.stand() && changed();
            case BlackjackMenu.DOUBLE:
                // Order matters: the round is first asked whether doubling is allowed, then the
                // extra items are taken from the inventory, and only then is the double applied to
                // the round.
                if (round == null || !round.canDouble()) {
                    return false;
                }
                if (!takeExtraStake(player)) {
                    player.sendOverlayMessage(net.minecraft.network.chat.Component.translatable("message.roulettecasino.blackjack.cannot_double"));
                    return false;
                }
                if (!round.doubleDown()) {
                    return false;
                }
                // Tells clients the bet was doubled; the menu's stake display is updated with the
                // doubled counts.
                view.doubled = true;
                menu.showWager(displayStakes());
                return changed();
            default:
                return false;
        }
    }

    /**
     * Marks the table for a sync on the next tick and for a snapshot rebuild. It returns true so a
     * button case can end with it.
     */
    private boolean changed() {
        dirty = true;
        snapshotStale = true;
        return true;
    }

    /**
     * One stack per stake, each carrying the full staked count.
     */
    private java.util.List<net.minecraft.world.item.ItemStack> displayStakes() {
        java.util.List<net.minecraft.world.item.ItemStack> out = new ArrayList<>();
        for (Stake s : wager) {
            out.add(s.display());
        }
        return out;
    }

    private boolean beginRound(ServerPlayer player, BlackjackMenu menu) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }
        // Hand back what this table does not accept; the accepted items become
        // the stakes.
        CasinoSettings.returnRejected(this, menu.bets(), player);
        // For example, a slot holding 16 of an accepted item becomes Stake(that item x1, 16).
        // Empty slots and slots the table does not accept are skipped.
        java.util.List<Stake> bets = new ArrayList<>();
        for (int i = 0; i < BlackjackMenu.BET_SLOTS; i++) {
            net.minecraft.world.item.ItemStack s = menu.bets().getItem(i);
            if (!s.isEmpty() && CasinoSettings.accepts(this, s)) {
                bets.add(new Stake(s.copyWithCount(1), s.getCount()));
            }
        }
        // With nothing acceptable the round does not start and the slots stay as they were.
        if (bets.isEmpty()) {
            player.sendOverlayMessage(net.minecraft.network.chat.Component.translatable("message.roulettecasino.blackjack.no_bet"));
            return false;
        }
        // Every slot is emptied: accepted items now live only in the wager, and any stack this
        // table still does not accept goes back to the player.
        for (int i = 0; i < BlackjackMenu.BET_SLOTS; i++) {
            net.minecraft.world.item.ItemStack s = menu.bets().removeItemNoUpdate(i);
            if (!s.isEmpty() && !CasinoSettings.accepts(this, s)) {
                giveBack(player, s);
            }
        }
        // Return anything held on the cursor.
        net.minecraft.world.item.ItemStack carriedBet = menu.getCarried();
        if (!carriedBet.isEmpty()) {
            menu.setCarried(net.minecraft.world.item.ItemStack.EMPTY);
            giveBack(player, carriedBet);
        }
        wager.clear();
        wager.addAll(bets);
        wagerExchanges.clear();
        for (Stake s : bets) {
            wagerExchanges.add(CasinoSettings.exchange(this, s.proto()));
        }
        shownWager.clear();
        shownWager.addAll(bets);
        // Clears anything left over from an earlier decision so the new round starts with no
        // payouts or sounds.
        decided = BlackjackRound.Result.NONE;
        payouts.clear();
        sounds.clear();
        endHold = 0;
        snapshotStale = true;
        // Created once, seeded from the level's random, and kept for later rounds.
        if (shoe == null) {
            shoe = new BlackjackShoe(new java.util.Random(serverLevel.getRandom().nextLong()));
        }
        // Play at the spot nearest to where the player stands.
        double[] tp = tablePosition(player);
        int spot = BlackjackLayout.nearestSpot(tp[0], tp[1]);
        computeAim(player, spot);
        // The view records the game time and the chosen spot, and enters the dealing phase at
        // delay 0.
        view = new BlackjackTableState(serverLevel.getGameTime(), spot);
        view.phaseChanged(BlackjackRound.Phase.DEALING, 0);
        // Created last: from here round is non-null, which keeps the reservation and blocks a
        // second DEAL.
        round = new BlackjackRound(shoe, events, CasinoSettings.bias(this));
        menu.showWager(displayStakes());
        setChanged();
        sync();
        return true;
    }

    // Camera angles and spread that frame the dealer hand and the given spot.
    private void computeAim(Player player, int spot) {
        double[] view = world(AIM_X, AIM_Y, AIM_Z);
        Vec3 eye = player.getEyePosition();
        double dx = view[0] - eye.x;
        double dy = view[1] - eye.y;
        double dz = view[2] - eye.z;
        // h is the horizontal distance from the eye to the aim point; dy is the height difference.
        double h = Math.sqrt(dx * dx + dz * dz);
        // Almost straight above the aim point the yaw is meaningless: skip it.
        aimSet = h > 0.25;
        if (!aimSet) {
            return;
        }
        // With this formula a target straight toward +Z gives yaw 0 and a target toward -X gives
        // 90. Pitch comes out negative when the target is above the eye: dy = 1 and h = 1 give -45
        // degrees, stored as -450.
        double yaw = Math.toDegrees(Math.atan2(-dx, dz));
        aimYaw = (int) Math.round(net.minecraft.util.Mth.wrapDegrees(yaw) * 10);
        aimPitch = (int) Math.round(Math.toDegrees(-Math.atan2(dy, h)) * 10);
        // Widest bearing from the aim line to the points that must stay in view.
        double spread = 0;
        for (double[] p : essentialPoints(spot)) {
            double[] w = world(p[0], p[1], p[2]);
            double bearing = Math.toDegrees(Math.atan2(-(w[0] - eye.x), w[2] - eye.z));
            spread = Math.max(spread, net.minecraft.util.Mth.wrapDegrees(bearing - yaw));
        }
        // Capped at 60 degrees.
        aimSpread = (int) Math.round(Math.min(spread, 60.0) * 10);
    }

    // Shoe plus the first five dealer and player card slots of the spot.
    private static java.util.List<double[]> essentialPoints(int spot) {
        java.util.List<double[]> out = new ArrayList<>();
        out.add(new double[] {BlackjackLayout.SHOE_X, BlackjackLayout.SHOE_Y, BlackjackLayout.SHOE_Z});
        for (int i = 0; i < 5; i++) {
            BlackjackLayout.Slot d = BlackjackLayout.dealerCard(i);
            out.add(new double[] {d.x(), d.y(), d.z()});
            BlackjackLayout.Slot pl = BlackjackLayout.playerCard(spot, i);
            out.add(new double[] {pl.x(), pl.y(), pl.z()});
        }
        return out;
    }

    // Player position relative to the block, rotated into table space.
    private double[] tablePosition(Player player) {
        double dx = player.getX() - (worldPosition.getX() + 0.5);
        double dz = player.getZ() - (worldPosition.getZ() + 0.5);
        for (int t = 0; t < turns(); t++) {
            double nx = dz;
            dz = -dx;
            dx = nx;
        }
        return new double[] { 24 + dx * 16, 24 + dz * 16 };
    }

    /**
     * All or nothing. Stakes of identical items are summed first, then every total is checked
     * against the non-equipment inventory, and items are removed only when all totals are present.
     * For example, stakes of 10 and 5 of the same item need 15 in the inventory.
     */
    private boolean takeExtraStake(ServerPlayer player) {
        java.util.List<net.minecraft.world.item.ItemStack> nonEquip = player.getInventory().getNonEquipmentItems();
        java.util.List<net.minecraft.world.item.ItemStack> protos = new ArrayList<>();
        java.util.List<Integer> totals = new ArrayList<>();
        for (Stake s : wager) {
            int idx = -1;
            // The prototypes in protos are distinct, so at most one index can match even though
            // the loop does not stop early.
            for (int i = 0; i < protos.size(); i++) {
                if (net.minecraft.world.item.ItemStack.isSameItemSameComponents(protos.get(i), s.proto())) {
                    idx = i;
                }
            }
            if (idx < 0) {
                protos.add(s.proto());
                totals.add(s.count());
            } else {
                totals.set(idx, totals.get(idx) + s.count());
            }
        }
        for (int i = 0; i < protos.size(); i++) {
            int have = 0;
            for (net.minecraft.world.item.ItemStack s : nonEquip) {
                if (net.minecraft.world.item.ItemStack.isSameItemSameComponents(protos.get(i), s)) {
                    have += s.getCount();
                }
            }
            if (have < totals.get(i)) {
                return false;
            }
        }
        // Takes from inventory stacks in order, directly shrinking them until each total is met.
        for (int i = 0; i < protos.size(); i++) {
            int remaining = totals.get(i);
            for (net.minecraft.world.item.ItemStack s : nonEquip) {
                if (remaining <= 0) {
                    break;
                }
                if (net.minecraft.world.item.ItemStack.isSameItemSameComponents(protos.get(i), s)) {
                    int take = Math.min(remaining, s.getCount());
                    s.shrink(take);
                    remaining -= take;
                }
            }
        }
        // Marks the inventory changed and broadcasts it so the client sees the removed items at
        // once.
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
        // Every stake now counts twice.
        java.util.List<Stake> doubled = new ArrayList<>();
        for (Stake s : wager) {
            // For example, a stake of 16 becomes 32 with the same prototype, matching the extra 16
            // just taken.
            doubled.add(new Stake(s.proto(), s.count() * 2));
        }
        wager.clear();
        wager.addAll(doubled);
        shownWager.clear();
        shownWager.addAll(doubled);
        setChanged();
        return true;
    }

    /**
     * Between rounds, whatever the player staged in the slots goes back to them. The reservation
     * is released only if no payouts are pending.
     */
    void menuClosed(ServerPlayer player, BlackjackMenu menu) {
        if (round != null) {
            return; // round in progress: the stakes stay on the table
        }
        for (int i = 0; i < BlackjackMenu.BET_SLOTS; i++) {
            net.minecraft.world.item.ItemStack s = menu.bets().removeItemNoUpdate(i);
            if (!s.isEmpty()) {
                giveBack(player, s);
            }
        }
        if (owner != null && owner.equals(player.getUUID()) && payouts.isEmpty()) {
            owner = null; // release the reservation between rounds
            ownerName = "";
            sync();
        }
    }

    private void giveBack(ServerPlayer player, net.minecraft.world.item.ItemStack stack) {
        // Players that left or died get the stack dropped; otherwise it goes to
        // the inventory and what does not fit is spawned at them.
        boolean gone = player.isRemoved() && player.getRemovalReason() != Entity.RemovalReason.CHANGED_DIMENSION;
        if (gone || player.hasDisconnected() || player.isDeadOrDying()) {
            player.drop(stack, false, net.minecraft.util.Prediction.SERVER_ONLY);
            return;
        }
        // Inventory.add reduces the stack by what fits, so whatever remains is spawned at the
        // player.
        player.getInventory().add(stack);
        if (!stack.isEmpty()) {
            player.spawnAtLocation(player.level(), stack);
        }
    }

    // ===================== server tick =====================

    public static void tick(net.minecraft.world.level.Level level, BlockPos pos, BlackjackTableBlockEntity be) {
        if (level instanceof ServerLevel serverLevel) {
            be.serverTick(serverLevel);
        }
    }

    private void serverTick(ServerLevel level) {
        // Runs on every tick, before anything else.
        CasinoSettings.identify(this);
        // Done on the first server tick after a load, once a level is available, and only once.
        if (recoveryPending) {
            recoveryPending = false;
            recoverInterrupted(level);
        }
        if (round == null) {
            // Between rounds the owner reserves the table. After two idle
            // minutes the menu is closed, or the reservation is released if
            // the owner is no longer at the table.
            if (owner != null) {
                betIdle++;
                if (betIdle > BET_TIMEOUT) {
                    ServerPlayer op = ownerPlayer();
                    // The idle timer is reset whichever branch is taken.
                    betIdle = 0;
                    if (op != null && op.containerMenu instanceof BlackjackMenu m && m.table() == this) {
                        op.closeContainer(); // returns staged bets via menuClosed
                    } else {
                        owner = null;
                        ownerName = "";
                        sync();
                    }
                }
            }
            return;
        }
        // Advances the round; the snapshot is marked stale every tick because the turn timer read
        // from the round changes.
        round.tick();
        snapshotStale = true;
        playScheduledSounds(level);
        // Nothing is ejected before the decision, even if payouts somehow exist.
        if (decided != BlackjackRound.Result.NONE && !payouts.isEmpty()) {
            if (--payoutWait <= 0) {
                eject(level, payouts.removeFirst());
                level.playSound(null, worldPosition, RouletteMod.PAYOUT, net.minecraft.sounds.SoundSource.BLOCKS, 0.43f, 0.95f + level.getRandom().nextFloat() * 0.2f);
                payoutWait = PAYOUT_STEP;
                setChanged();
            }
        }
        // endHold only counts while the round is over and the payouts are drained, so finishing
        // takes END_HOLD + 1 such ticks.
        if (round.isOver() && payouts.isEmpty() && ++endHold > BlackjackRound.END_HOLD) {
            finishRound(level);
        }
        if (dirty) {
            dirty = false;
            sync();
        }
    }

    private void finishRound(ServerLevel level) {
        // The open menu is found before owner is cleared, because ownerPlayer needs owner. The
        // shoe survives; payouts are already empty on every path that calls this.
        ServerPlayer op = ownerPlayer();
        BlackjackMenu menu = (op != null && op.containerMenu instanceof BlackjackMenu m && m.table() == this)
                ? m : null;
        round = null;
        wager.clear();
        wagerExchanges.clear();
        shownWager.clear();
        decided = BlackjackRound.Result.NONE;
        sounds.clear();
        endHold = 0;
        aimSet = false;
        snapshotStale = true;
        view = new BlackjackTableState();
        owner = null;
        ownerName = "";
        if (menu != null) {
            menu.clearBets(); // the stakes were settled; closing must not return them
            op.closeContainer();
        }
        setChanged();
        sync();
    }

    // ===================== sound scheduling =====================

    private void schedule(int at, net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        sounds.add(new ScheduledSound(at, sound, volume, pitch));
    }

    /**
     * Walks backwards so that remove(i) does not skip the next entry. A sound whose time has
     * already passed plays on the next tick.
     */
    private void playScheduledSounds(ServerLevel level) {
        int now = round.now();
        for (int i = sounds.size() - 1; i >= 0; i--) {
            ScheduledSound s = sounds.get(i);
            if (s.at <= now) {
                sounds.remove(i);
                level.playSound(null, worldPosition, s.sound, net.minecraft.sounds.SoundSource.BLOCKS, s.volume, s.pitch);
            }
        }
    }

    private void sync() {
        if (level instanceof ServerLevel serverLevel) {
            // Makes the chunk send this block entity's update packet, built from getUpdateTag, to
            // the clients watching it.
            serverLevel.getChunkSource().blockChanged(worldPosition);
        }
    }

    // ===================== round events -> view =====================

    private final class Events implements BlackjackRound.Listener {
        @Override
        public void shuffled(int delay) {
            view.shuffled(delay);
            schedule(delay, RouletteMod.CARD_SHUFFLE, 0.9f, 1.0f);
            dirty = true;
        }

        @Override
        public void cardDealt(boolean dealerHand, int slot, int card, boolean faceUp, int delay) {
            view.cardDealt(dealerHand, slot, card, faceUp, delay);
            // The deal pitch rises with the slot and is higher for the dealer. For example, player
            // slot 2 gives 0.94 + 0.08 = 1.02 and dealer slot 2 gives 1.07.
            float pitch = 0.94f + slot * 0.04f + (dealerHand ? 0.05f : 0.0f);
            // A flip sound 7 ticks after the deal delay, then the deal sound at 14.
            schedule(delay + 7, RouletteMod.CARD_FLIP, 0.3f, 0.75f);
            schedule(delay + 14, RouletteMod.CARD_DEAL, 0.8f, pitch);
            dirty = true;
        }

        @Override
        public void holeCardRevealed(int card, int delay) {
            view.holeCardRevealed(card, delay);
            schedule(delay + 4 + 2, RouletteMod.CARD_FLIP, 0.9f, 1.0f);
            dirty = true;
        }

        @Override
        public void dealerPeek(boolean blackjack, int delay) {
            view.dealerPeek(blackjack, delay);
            schedule(delay + 5, RouletteMod.CARD_FLIP, 0.4f, 0.7f);
            dirty = true;
        }

        @Override
        public void turnOpened(int deadline, int delay) {
            view.turnOpened(deadline, delay);
            schedule(delay, RouletteMod.TICK, 0.5f, 1.5f);
            dirty = true;
        }

        @Override
        public void turnTimedOut(int delay) {
            view.turnTimedOut(delay);
            // The timeout message is sent only if the owner is online.
            ServerPlayer op = ownerPlayer();
            if (op != null) {
                op.sendOverlayMessage(net.minecraft.network.chat.Component.translatable("message.roulettecasino.blackjack.timeout"));
            }
            dirty = true;
        }

        @Override
        public void phaseChanged(BlackjackRound.Phase phase, int delay) {
            view.phaseChanged(phase, delay);
            dirty = true;
        }

        @Override
        public void decided(BlackjackRound.Result result, int delay) {
            view.decided(result, delay);
            // The doubled flag is taken from the round here as well as on the button press.
            view.doubled = round != null && round.doubled();
            decided = result;
            // Cleared first so that a repeated decision cannot queue the stakes twice.
            payouts.clear();
            // Queue the payout of every stake.
            for (int i = 0; i < wager.size(); i++) {
                Stake s = wager.get(i);
                // biasRoll is 0 or 1, drawn separately for each stake; it is 0 when there is no
                // level.
                int biasRoll = level == null ? 0 : level.getRandom().nextInt(2);
                CasinoExchange.Rule rule = i < wagerExchanges.size() ? wagerExchanges.get(i) : null;
                payouts.addAll(CasinoExchange.payout(s.display(), result.halves, 2, biasRoll, rule, result.isPush()));
            }
            // Starts the countdown to the first ejection.
            payoutWait = PAYOUT_DELAY;
            if (level instanceof ServerLevel serverLevel) {
                // Win, push and loss each get their own sound, 6 ticks after the delay; the
                // confetti for a win is sent at once.
                if (result.isWin()) {
                    schedule(delay + 6, RouletteMod.WIN, 1.1f, 1.0f);
                    celebrate(serverLevel, result == BlackjackRound.Result.BLACKJACK);
                } else if (result.isPush()) {
                    schedule(delay + 6, RouletteMod.BLACKJACK_PUSH, 0.95f, 1.0f);
                } else {
                    schedule(delay + 6, RouletteMod.LOSE, 0.95f, 1.0f);
                }
            }
            setChanged();
            dirty = true;
        }

        @Override
        public void reaction(BlackjackRound.Reaction reaction, int delay) {
            view.reaction(reaction, delay);
            dirty = true;
        }

        @Override
        public void cleared(int delay) {
            view.cleared(delay);
            schedule(delay + 7, RouletteMod.CARD_DEAL, 0.55f, 0.8f);
            dirty = true;
        }
    }

    /**
     * Particles rise from the player's spot. A blackjack sends 26 of each colour plus fireworks; a
     * plain win sends 14 of each colour.
     */
    private void celebrate(ServerLevel level, boolean blackjack) {
        double[] c = BlackjackLayout.spotCenter(view.spot);
        double[] at = world(c[0], 18, c[1]);
        int count = blackjack ? 26 : 14;
        level.sendParticles(RED_CONFETTI, at[0], at[1], at[2], count, 0.42, 0.18, 0.42, 0.18);
        level.sendParticles(GOLD_CONFETTI, at[0], at[1], at[2], count, 0.42, 0.18, 0.42, 0.18);
        level.sendParticles(GREEN_CONFETTI, at[0], at[1], at[2], count, 0.42, 0.18, 0.42, 0.18);
        if (blackjack) {
            level.sendParticles(ParticleTypes.FIREWORK, at[0], at[1], at[2], 26, 0.36, 0.22, 0.36, 0.2);
        }
    }

    // ---------- payout ejection ----------

    private void eject(ServerLevel level, net.minecraft.world.item.ItemStack stack) {
        // Spawns at the centre of the player's spot and marks the owner as the item's target.
        double[] c = BlackjackLayout.spotCenter(view.spot);
        double[] p = world(c[0], 15.5, c[1]);
        ItemEntity e = new ItemEntity(level, p[0], p[1], p[2], stack);
        if (owner != null) {
            e.setTarget(owner);
        }
        // The spot's angle gives a table-local direction that worldVector turns to match the
        // facing. The stack moves out at 0.13 with jitter in [-0.03, 0.03) added to both axes, and
        // up at 0.26.
        double[] d = worldVector(Math.cos(Math.toRadians(BlackjackLayout.SPOT_ANGLE[view.spot])), Math.sin(Math.toRadians(BlackjackLayout.SPOT_ANGLE[view.spot])));
        double jitter = level.getRandom().nextDouble() * 0.06 - 0.03;
        e.setDeltaMovement(d[0] * 0.13 + jitter, 0.26, d[1] * 0.13 + jitter);
        level.addFreshEntity(e);
    }

    /**
     * Used for refunds and leftover payouts: it spawns at a fixed table point, has no target and
     * is flung in a random horizontal direction.
     */
    private void ejectAtCenter(ServerLevel level, net.minecraft.world.item.ItemStack stack) {
        double[] p = world(32, 15.5, 14);
        ItemEntity e = new ItemEntity(level, p[0], p[1], p[2], stack);
        double angle = level.getRandom().nextDouble() * Math.PI * 2;
        e.setDeltaMovement(Math.cos(angle) * 0.15, 0.28, Math.sin(angle) * 0.15);
        level.addFreshEntity(e);
    }

    // ---------- broken table & interrupted rounds ----------

    private void ejectStack(ServerLevel level, net.minecraft.world.item.ItemStack stack, int count) {
        // Splits the count into stack-sized pieces, for example 150 with a max of 64 gives 64, 64
        // and 22. The floor of 1 keeps the loop finite.
        int max = Math.max(1, stack.getMaxStackSize());
        while (count > 0) {
            int n = Math.min(max, count);
            ejectAtCenter(level, stack.copyWithCount(n));
            count -= n;
        }
    }

    /** Drops the stakes and pending payouts when the table breaks. */
    public void onTableBroken() {
        if (broken) {
            return;
        }
        // Set before the level check, so a client-side copy is marked broken too but drops
        // nothing.
        broken = true;
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Menus are closed while round is still set, so menuClosed skips returning the bet slot
        // copies of a running round.
        for (ServerPlayer p : serverLevel.players()) {
            if (p.containerMenu instanceof BlackjackMenu menu && menu.table() == this) {
                p.closeContainer();
            }
        }
        if (round != null) {
            round.abort();
        }
        // Stakes are returned only while the round is undecided.
        if (round != null && decided == BlackjackRound.Result.NONE) {
            for (Stake s : wager) {
                ejectStack(serverLevel, s.proto(), s.count());
            }
        }
        // Queued payouts are dropped whatever the result.
        for (net.minecraft.world.item.ItemStack s : payouts) {
            ejectAtCenter(serverLevel, s);
        }
        payouts.clear();
        wager.clear();
        wagerExchanges.clear();
        round = null;
        owner = null;
        setChanged();
    }

    /** Loaded while a deal was in flight: close out from saved data alone. */
    private void recoverInterrupted(ServerLevel level) {
        // Only the wager, payouts and decision are saved, so there is no round to resume; this
        // only settles items.
        if (wager.isEmpty() && payouts.isEmpty()) {
            return;
        }
        // An undecided round returns its stakes; queued payouts are paid out.
        if (decided == BlackjackRound.Result.NONE) {
            for (Stake s : wager) {
                ejectStack(level, s.proto(), s.count());
            }
        }
        for (net.minecraft.world.item.ItemStack s : payouts) {
            ejectAtCenter(level, s);
        }
        payouts.clear();
        wager.clear();
        wagerExchanges.clear();
        shownWager.clear();
        decided = BlackjackRound.Result.NONE;
        setChanged();
    }

    /**
     * Drops the items and forgets the machine in CasinoSettings before the block entity is
     * removed.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        onTableBroken();
        CasinoSettings.forget(this);
        super.preRemoveSideEffects(pos, state);
    }

    // ===================== menu data & persistence =====================

    int menuData(int i) {
        // Indices outside the snapshot read as 0.
        if (i < 0 || i >= snapshot.length) {
            return 0;
        }
        if (snapshotStale) {
            snapshotStale = false;
            refreshSnapshot();
        }
        return snapshot[i];
    }

    private void refreshSnapshot() {
        // Starts from zeros, so unused card slots and the aim values read 0. With no round the
        // phase stays at betting.
        java.util.Arrays.fill(snapshot, 0);
        int phase = BlackjackMenu.PHASE_BETTING;
        if (round != null) {
            phase = switch (round.phase()) {
                case DEALING -> BlackjackMenu.PHASE_DEALING;
                case PLAYER_TURN -> BlackjackMenu.PHASE_TURN;
                case PLAYER_DRAW -> BlackjackMenu.PHASE_DRAWING;
                case DEALER_TURN -> BlackjackMenu.PHASE_DEALER;
                default -> BlackjackMenu.PHASE_RESULT;
            };
            java.util.List<Integer> hand = round.player();
            java.util.List<Integer> dvis = round.dealerVisible();
            snapshot[BlackjackMenu.D_PLAYER_COUNT] = Math.min(BlackjackMenu.MAX_CARDS, hand.size());
            for (int i = 0; i < Math.min(BlackjackMenu.MAX_CARDS, hand.size()); i++) {
                snapshot[BlackjackMenu.D_PLAYER + i] = hand.get(i);
            }
            snapshot[BlackjackMenu.D_DEALER_COUNT] = Math.min(BlackjackMenu.MAX_CARDS, dvis.size());
            for (int i = 0; i < Math.min(BlackjackMenu.MAX_CARDS, dvis.size()); i++) {
                snapshot[BlackjackMenu.D_DEALER + i] = dvis.get(i);
            }
            // The time left in the turn is rounded up to groups of four ticks, for example 10
            // ticks left gives (10 + 3) / 4 = 3. It is 0 outside the player's turn.
            snapshot[BlackjackMenu.D_TURN_LEFT] = round.phase() == BlackjackRound.Phase.PLAYER_TURN
                    ? (Math.max(0, round.deadline() - round.now()) + 3) / 4 : 0;
            snapshot[BlackjackMenu.D_RESULT] = round.result().code;
            // Bits: 1 hit allowed, 2 stand allowed, 4 double allowed, 8 already doubled, 0x10 aim
            // values present.
            int flags = 0;
            if (round.canHit()) flags |= 1;
            if (round.canStand()) flags |= 2;
            if (round.canDouble()) flags |= 4;
            if (round.doubled()) flags |= 8;
            if (aimSet) {
                flags |= 0x10;
                snapshot[BlackjackMenu.D_AIM_YAW] = aimYaw;
                snapshot[BlackjackMenu.D_AIM_PITCH] = aimPitch;
                snapshot[BlackjackMenu.D_AIM_SPREAD] = aimSpread;
            }
            snapshot[BlackjackMenu.D_FLAGS] = flags;
            snapshot[BlackjackMenu.D_PAYOUT] = round.result().halves;
        }
        snapshot[BlackjackMenu.D_PHASE] = phase;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        machineIdentity = input.read("MachineIdentity", CasinoMachineIdentity.CODEC).orElse(CasinoMachineIdentity.EMPTY);
        croupierSettings = input.read("Croupier", CroupierSettings.CODEC).orElse(CroupierSettings.EMPTY);
        // The exchange rules are not among the saved values, so the list is left empty.
        wagerExchanges.clear();
        wager.clear();
        for (Stake s : input.listOrEmpty("Wager", Stake.CODEC)) {
            wager.add(s);
        }
        payouts.clear();
        for (net.minecraft.world.item.ItemStack s : input.listOrEmpty("Payouts", net.minecraft.world.item.ItemStack.CODEC)) {
            payouts.add(s);
        }
        decided = BlackjackRound.Result.byCode(input.getIntOr("Decided", 0));
        // Any saved wager or payout means the first server tick must settle it.
        recoveryPending = !wager.isEmpty() || !payouts.isEmpty();
        // State, OwnerName and Shown are written only by getUpdateTag, so these reads serve client
        // updates; a saved world falls back to defaults.
        BlackjackTableState loaded = input.read("State", com.mojang.serialization.Codec.LONG.listOf())
                .map(BlackjackTableState::decode).orElse(null);
        view = loaded != null ? loaded : new BlackjackTableState();
        ownerName = input.getStringOr("OwnerName", "");
        shownWager.clear();
        for (Stake s : input.listOrEmpty("Shown", Stake.CODEC)) {
            shownWager.add(s);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Identity and croupier settings are written only when set. The round, owner, shoe and
        // view are not saved at all.
        if (machineIdentity.number() > 0) {
            output.store("MachineIdentity", CasinoMachineIdentity.CODEC, machineIdentity);
        }
        if (!croupierSettings.equals(CroupierSettings.EMPTY)) {
            output.store("Croupier", CroupierSettings.CODEC, croupierSettings);
        }
        ValueOutput.TypedOutputList<Stake> wl = output.list("Wager", Stake.CODEC);
        for (Stake s : wager) {
            wl.add(s);
        }
        ValueOutput.TypedOutputList<net.minecraft.world.item.ItemStack> pl =
                output.list("Payouts", net.minecraft.world.item.ItemStack.CODEC);
        for (net.minecraft.world.item.ItemStack s : payouts) {
            pl.add(s);
        }
        output.putInt("Decided", decided.code);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Builds the client-facing data only: view, owner name, shown stakes, the public view of
        // the croupier settings and the identity. Wager and payouts are left out.
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        out.store("State", com.mojang.serialization.Codec.LONG.listOf(), view.encode());
        out.putString("OwnerName", ownerName);
        ValueOutput.TypedOutputList<Stake> sl = out.list("Shown", Stake.CODEC);
        for (Stake s : shownWager) {
            sl.add(s);
        }
        if (!croupierSettings.equals(CroupierSettings.EMPTY)) {
            out.store("Croupier", CroupierSettings.CODEC, croupierSettings.publicView());
        }
        if (machineIdentity.number() > 0) {
            out.store("MachineIdentity", CasinoMachineIdentity.CODEC, machineIdentity);
        }
        return out.buildResult();
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag built by getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
