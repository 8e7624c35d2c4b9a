/*
 * Runs a Plinko machine in which each staked bet slot becomes one ball, and every ball's path and
 * payout are fixed the moment a round starts. start moves the stakes out of the bet container,
 * picks a path per ball and queues that ball's payout stacks. It records the start game time and a
 * fresh seed, then locks the machine. tick then replays the round purely from the age since start:
 * it fires cues, marks landings and the result in the stage bitmask, trickles payouts out of the
 * hatch and unlocks once everything is paid. The round state is saved with the block, and a subset
 * of it is sent to clients.
 */
package fr.jalrano.roulette;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Plinko: the server draws each ball's path up front ({@link PlinkoDrop}) and fires the feedback cues at
 * their ticks. Payouts trickle out of the hatch, one item every one to three ticks per lane depending on
 * how much that lane still owes.
 */
public final class PlinkoBlockEntity extends BlockEntity implements MenuProvider, CasinoConfiguredMachine {
	/**
	 * Sizes the bet container and every per-ball array, so it is also the most balls a round can
	 * have; balls use stage bits 0 to 2.
	 */
	public static final int SLOTS = 3;

	/**
	 * Ticks that the displayed stakes stay visible after the result is announced before tick
	 * clears them.
	 */
	private static final int PANEL_AFTER_RESULT = 70;

	/**
	 * Machine-local coordinates, turned into world positions by world(), which shifts x and y by
	 * 16 and rotates by facing.
	 */
	private static final double FRONT_Z = 14.5; // painted face
	private static final double MOUTH_X = 24.0;
	private static final double MOUTH_Y = 6.5;
	private static final double MOUTH_Z = 14.5;
	private static final double BOARD_X = 24.0;
	private static final double BOARD_Y = 26.0;
	private static final double CREST_Y = 47.0;

	/**
	 * Each dust option is a packed RGB colour with a particle scale.
	 */
	private static final net.minecraft.core.particles.DustParticleOptions GOLD_CONFETTI =
			new net.minecraft.core.particles.DustParticleOptions(16765288, 1.2f);
	private static final net.minecraft.core.particles.DustParticleOptions RED_CONFETTI =
			new net.minecraft.core.particles.DustParticleOptions(14629707, 1.1f);
	private static final net.minecraft.core.particles.DustParticleOptions GREEN_CONFETTI =
			new net.minecraft.core.particles.DustParticleOptions(3594374, 1.1f);
	private static final net.minecraft.core.particles.DustParticleOptions LAMP_SPARK =
			new net.minecraft.core.particles.DustParticleOptions(16773296, 0.55f);
	private static final net.minecraft.core.particles.ItemParticleOption COIN =
			new net.minecraft.core.particles.ItemParticleOption(
					net.minecraft.core.particles.ParticleTypes.ITEM, net.minecraft.world.item.Items.GOLD_NUGGET);

	/**
	 * Forwards edits to the stakes into the block entity's own setChanged, so bet changes are
	 * marked for saving.
	 */
	private final SimpleContainer bets = new SimpleContainer(SLOTS) {
		@Override
		public void setChanged() {
			super.setChanged();
			PlinkoBlockEntity.this.setChanged();
		}
	};

	/**
	 * Copies of each slot's stake, indexed by slot, kept after the stake is removed at start.
	 * paid() reads their counts, so clearing them also zeroes the stake that ballKind judges
	 * against.
	 */
	private final net.minecraft.world.item.ItemStack[] displayedBets = new net.minecraft.world.item.ItemStack[SLOTS];
	/**
	 * Queued payout stacks indexed by ball, not by slot. A round cannot unlock while any queue is
	 * non-empty.
	 */
	private final List<net.minecraft.world.item.ItemStack>[] payouts = new List[SLOTS];
	/**
	 * True for the whole round; it blocks both start and menu creation.
	 */
	private boolean locked;
	/**
	 * Game time at which the round started; -1 means no round has run, and plan() then returns
	 * null.
	 */
	private long start = -1L;
	/**
	 * Drawn fresh per round and fed to both PlinkoDrop.plan and FairPayout.roll, so the plan and
	 * payout kinds can be rebuilt from saved or synced fields alone.
	 */
	private long seed;
	private int balls;
	/**
	 * Only the first balls entries belong to the current round.
	 */
	private final int[] paths = new int[SLOTS];
	/**
	 * Maps a ball index to the bet slot that staked it.
	 */
	private final int[] slotOf = new int[SLOTS];

	/**
	 * Bit b is set once ball b has landed, and bit 0x100 once the result is announced; start
	 * resets it to 0.
	 */
	private int stage;

	/**
	 * Countdown that clears displayedBets when it reaches zero; 0 means no countdown.
	 */
	private int displayTicks;

	/**
	 * Next cue to fire; -1 means it must be re-derived from the current age, as happens after a
	 * load.
	 */
	private int cueIndex = -1;

	private PlinkoDrop.Plan plan;

	public PlinkoBlockEntity(BlockPos pos, BlockState state) {
		super(RouletteMod.PLINKO_ENTITY, pos, state);
		java.util.Arrays.fill(displayedBets, net.minecraft.world.item.ItemStack.EMPTY);
		for (int i = 0; i < SLOTS; i++) payouts[i] = new ArrayList<>();
	}

	public boolean isPlaying() { return locked; }
	public SimpleContainer bets() { return bets; }
	public net.minecraft.world.item.ItemStack displayedBet(int slot) { return displayedBets[slot]; }
	public long start() { return start; }
	public int ballCount() { return balls; }
	public int slotOf(int ball) { return slotOf[ball]; }

	/** Rebuilt from {@link #paths} and {@link #seed}; cached until either changes. */
	public PlinkoDrop.Plan plan() {
		// No round started, or a round with no balls, has no plan.
		if (start < 0L || balls < 1) return null;
		// Rebuilds when the seed or any active path differs from the cached plan; only the first
		// balls paths are compared, so stale trailing entries never force a rebuild.
		if (plan == null || plan.seed() != seed
				|| !java.util.Arrays.equals(plan.paths(), java.util.Arrays.copyOf(paths, balls))) {
			plan = PlinkoDrop.plan(java.util.Arrays.copyOf(paths, balls), seed);
		}
		return plan;
	}

	/** The ball's own pocket tier, judged against its lane's stake. */
	public PlinkoGame.Kind ballKind(int ball) {
		// Indexes at or beyond balls, or no plan at all, give NONE.
		PlinkoDrop.Plan p = plan();
		if (p == null || ball >= balls) return PlinkoGame.Kind.NONE;
		int q = PlinkoGame.quarters(p.ball(ball).pocket());
		return PlinkoGame.kindFor(q, paid(ball, q));
	}

	/** What the pocket pays on this ball's lane stake. */
	private int paid(int ball, int q) {
		// Uses the same FairPayout.roll(seed, slot, 4) that start used to queue the payout, so the
		// tier judged here matches the stacks actually paid.
		return PlinkoGame.payout(displayedBets[slotOf[ball]].getCount(), q,
				FairPayout.roll(seed, slotOf[ball], 4));
	}

	/** The round's biggest result among all balls. */
	public PlinkoGame.Kind resultKind() {
		// Ranks by enum ordinal, so a later constant counts as a bigger result; with no balls the
		// result stays NONE.
		PlinkoGame.Kind best = PlinkoGame.Kind.NONE;
		for (int b = 0; b < balls; b++) {
			if (ballKind(b).ordinal() > best.ordinal()) best = ballKind(b);
		}
		return best;
	}

	private CasinoMachineIdentity machineIdentity = CasinoMachineIdentity.EMPTY;
	@Override public CasinoMachineIdentity machineIdentity() { return machineIdentity; }
	@Override public void machineIdentity(CasinoMachineIdentity machineIdentity) { this.machineIdentity = machineIdentity; }
	private CroupierSettings croupierSettings = CroupierSettings.EMPTY;
	@Override public CroupierSettings croupierSettings() { return croupierSettings; }
	@Override public void croupierSettings(CroupierSettings value) { croupierSettings = value; }

	@Override public Component getDisplayName() { return Component.translatable("block.roulettecasino.plinko"); }

	@Override
	public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
		// Server players are reported to CasinoSettings even when the machine is locked and no
		// menu will open.
		if (player instanceof ServerPlayer sp) CasinoSettings.menuOpened(sp, id, this);
		// Returning null while a round runs keeps anyone from editing stakes mid-drop.
		return locked ? null : new PlinkoMenu(id, inv, this, bets);
	}

	public void start(ServerPlayer player) { start(player, null); }

	/**
	 * Starts a drop: each staked slot becomes a ball with its own path and queued payout. Paths come from
	 * {@code forcedPaths} when given, otherwise from the configured chance, or uniformly when none is set.
	 */
	public void start(ServerPlayer player, int[] forcedPaths) {
		// Already playing, or running on the client: does nothing.
		if (locked || !(level instanceof ServerLevel serverLevel)) return;
		// Runs before the emptiness check, so the check sees the bets that remain after this call.
		CasinoSettings.returnRejected(this, bets, player);
		if (bets.isEmpty()) {
			if (player != null) player.sendOverlayMessage(Component.translatable("message.roulettecasino.plinko.no_bet"));
			return;
		}
		// A negative chance means none is configured, and paths are then drawn uniformly.
		int chance = CasinoSettings.chance(this);
		seed = serverLevel.getRandom().nextLong();
		for (List<net.minecraft.world.item.ItemStack> lane : payouts) lane.clear();
		// Balls are numbered in slot order, skipping empty slots; stakes in slots 0 and 2 give
		// ball 0 on slot 0 and ball 1 on slot 2.
		balls = 0;
		for (int slot = 0; slot < SLOTS; slot++) {
			net.minecraft.world.item.ItemStack stake = bets.removeItemNoUpdate(slot);
			// Copying an empty slot too overwrites any stale display left over from the previous
			// round.
			displayedBets[slot] = stake.copy();
			if (stake.isEmpty()) continue;
			int ball = balls++;
			slotOf[ball] = slot;
			// floorMod maps any forced value into range, so -1 becomes PATHS - 1; a forcedPaths
			// array shorter than the ball count leaves the later balls to chance.
			paths[ball] = forcedPaths != null && ball < forcedPaths.length ? Math.floorMod(forcedPaths[ball], PlinkoGame.PATHS)
					: chance >= 0 ? CasinoOdds.plinko(chance, serverLevel.getRandom()::nextInt)
					: serverLevel.getRandom().nextInt(PlinkoGame.PATHS);
			// The payout is worked out and queued now, before any animation, so the outcome is
			// fixed at start.
			int q = PlinkoGame.quarters(PlinkoGame.pocketOf(paths[ball]));
			payouts[ball].addAll(CasinoExchange.payout(stake, q,
					4, FairPayout.roll(seed, slotOf[ball], 4),
					CasinoSettings.exchange(this, stake), false));
		}
		// Clears the cache so plan() rebuilds with the new seed and paths.
		plan = null;
		start = serverLevel.getGameTime();
		stage = 0;
		cueIndex = 0;
		// Cancels a countdown still running from the previous round, so the new stakes are not
		// cleared early.
		displayTicks = 0;
		locked = true;
		// Closing open menus keeps players from changing bets in the now-locked machine.
		closeMenus(serverLevel);
		setChanged();
		sync(serverLevel);
	}

	/** Closes every player's open menu on this machine. */
	private void closeMenus(ServerLevel level) {
		// Only players whose open menu is a PlinkoMenu for this very machine are closed.
		for (ServerPlayer candidate : level.players()) {
			if (candidate.containerMenu instanceof PlinkoMenu menu && menu.machine() == this) candidate.closeContainer();
		}
	}

	public static void tick(Level level, BlockPos pos, PlinkoBlockEntity entity) {
		if (!(level instanceof ServerLevel serverLevel)) return;
		CasinoSettings.identify(entity);
		// Runs even while unlocked, so the display clears after a round ends; 70 ticks after the
		// result the stakes vanish and clients are synced.
		if (entity.displayTicks > 0 && --entity.displayTicks == 0) {
			java.util.Arrays.fill(entity.displayedBets, net.minecraft.world.item.ItemStack.EMPTY);
			entity.setChanged();
			entity.sync(serverLevel);
		}
		if (!entity.locked) return;

		PlinkoDrop.Plan plan = entity.plan();
		// A locked state with no plan, for example after loading a round with no balls, simply
		// unlocks.
		if (plan == null) { entity.locked = false; entity.setChanged(); return; }
		long age = serverLevel.getGameTime() - entity.start;
		// A start time in the future would give a negative age, so the clock restarts at the
		// current time.
		if (age < 0L) { entity.start = serverLevel.getGameTime(); age = 0L; entity.setChanged(); entity.sync(serverLevel); }

		// Feedback cues fire at their ticks, in order.
		entity.cues(serverLevel, plan, age);

		for (int b = 0; b < entity.balls; b++) {
			// Each ball is marked landed once, even when several landings are crossed in one tick.
			if ((entity.stage & (1 << b)) == 0 && age >= plan.ball(b).landTick()) {
				entity.stage |= 1 << b;
				// Effects play only when at most 10 ticks late, so catching up after a reload does
				// not replay stale celebrations.
				if (age - plan.ball(b).landTick() <= 10.0) entity.landed(serverLevel, plan, b);
				entity.setChanged();
			}
		}
		// Bit 0x100 marks the round's result as announced.
		if ((entity.stage & 0x100) == 0 && age >= plan.resultTick()) {
			entity.stage |= 0x100;
			entity.displayTicks = PANEL_AFTER_RESULT;
			// Same 10-tick limit as landings: the panel countdown still starts, but a late
			// announce stays silent.
			if (age - plan.resultTick() <= 10) entity.announce(serverLevel);
			entity.setChanged();
		}
		// Called every tick after the announcement; afterburst itself decides which offsets since
		// the result fire.
		if ((entity.stage & 0x100) != 0) entity.afterburst(serverLevel, age - plan.resultTick());

		// Trickle each landed lane's payout; the round ends only once every lane is paid out.
		boolean owing = false;
		for (int b = 0; b < entity.balls; b++) {
			if (entity.payouts[b].isEmpty()) continue;
			// A lane that is not due yet still counts as owing, which keeps the round locked until
			// it pays.
			owing = true;
			if (age < plan.ball(b).landTick() + PlinkoDrop.PAYOUT_DELAY) continue;
			// Big queues drain faster: more than 48 stacks eject every tick, 17 to 48 every second
			// tick, and 16 or fewer every third tick.
			int every = entity.payouts[b].size() > 48 ? 1
					: entity.payouts[b].size() > 16 ? 2 : 3;
			// Adding the ball index staggers lanes on the same rate, so with every = 2 ball 0 and
			// ball 1 eject on alternate ticks.
			if ((serverLevel.getGameTime() + b) % every != 0L) continue;
			entity.eject(serverLevel, entity.payouts[b].removeFirst());
			double[] vent = entity.world(MOUTH_X, MOUTH_Y, MOUTH_Z);
			// At the fastest rate the sound plays only on even game ticks, halving how often it
			// plays.
			if (every > 1 || serverLevel.getGameTime() % 2L == 0L) serverLevel.playSound(null, vent[0], vent[1], vent[2],
					RouletteMod.PLINKO_PAYOUT, SoundSource.BLOCKS, 0.5f, 0.9f + serverLevel.getRandom().nextFloat() * 0.25f);
			entity.setChanged();
		}
		// Unlocking needs every queue empty, the result announced and readyTick reached, whichever
		// of these comes last.
		if (!owing && (entity.stage & 0x100) != 0 && age >= plan.readyTick()) {
			entity.locked = false;
			entity.setChanged();
		}
	}

	// ----------------------------------------------------------------- client feedback

	private double[] world(double x, double y, double z) {
		// Converts a point from machine-local coordinates to a block offset for the current
		// facing, then adds the block position.
		double[] local = SlotMachineLayout.toBlock(x - 16.0,
				y - 16.0, z, getBlockState().getValue(PlinkoBlock.FACING).get2DDataValue());
		return new double[] { worldPosition.getX() + local[0], worldPosition.getY() + local[1], worldPosition.getZ() + local[2] };
	}

	/** Plays a sound at a machine-local point. */
	private void sound(ServerLevel level, net.minecraft.sounds.SoundEvent event, double x, double y, double z, float volume, float pitch) {
		double[] p = world(x, y, z);
		level.playSound(null, p[0], p[1], p[2], event, SoundSource.BLOCKS, volume, pitch);
	}

	/** Fire every cue whose tick has come — tick-crossing, so a late server tick still plays them in order. */
	private void cues(ServerLevel level, PlinkoDrop.Plan plan, long age) {
		java.util.List<PlinkoDrop.Cue> cues = plan.cues();
		// After a reload, cues older than the previous tick are skipped rather than replayed.
		if (cueIndex < 0) { cueIndex = 0; while (cueIndex < cues.size() && cues.get(cueIndex).tick() < age - 1) cueIndex++; }
		// Fires every cue up to the current age: if age jumps from 10 to 13, the cues at 11, 12
		// and 13 all play this tick in order.
		while (cueIndex < cues.size() && cues.get(cueIndex).tick() <= age) {
			PlinkoDrop.Cue cue = cues.get(cueIndex++);
			switch (cue.sound()) {
				case DROP -> sound(level, RouletteMod.PLINKO_DROP, MOUTH_X, 38.5, FRONT_Z, cue.volume(), cue.pitch());
				case PEG -> {
					// For a peg cue, index selects which of the ball's hits is meant, and hitPin
					// turns that into the peg whose position places the sound and spark.
					int peg = plan.ball(cue.ball()).hitPin(cue.index());
					double px = PlinkoLights.pinX(peg), py = PlinkoLights.pinY(peg);
					sound(level, RouletteMod.PLINKO_PEG, px, py, FRONT_Z, cue.volume(), cue.pitch());
					double[] f = world(px, py, FRONT_Z - 0.2);
					level.sendParticles(LAMP_SPARK, f[0], f[1], f[2], 2, 0.02, 0.02, 0.01, 0.0);
				}
				// For a pocket cue, index is the pocket itself.
				case POCKET -> sound(level, RouletteMod.PLINKO_POCKET, PlinkoGame.pocketX(cue.index()), FRONT_Z, FRONT_Z, cue.volume(), cue.pitch());
			}
		}
	}

	/** Particles at a settled ball's pocket, by that ball's own result. */
	private void landed(ServerLevel level, PlinkoDrop.Plan plan, int ball) {
		double[] window = world(PlinkoGame.pocketX(plan.ball(ball).pocket()), 15.0, 15.0);
		// Judged per ball, so two balls in one round can show different effects; NONE falls to the
		// smoke default.
		switch (ballKind(ball)) {
			case JACKPOT -> {
				level.sendParticles(net.minecraft.core.particles.ParticleTypes.TOTEM_OF_UNDYING, window[0], window[1], window[2], 30, 0.12, 0.25, 0.08, 0.35);
				level.sendParticles(GOLD_CONFETTI, window[0], window[1], window[2], 30, 0.2, 0.3, 0.1, 0.12);
				level.sendParticles(net.minecraft.core.particles.ParticleTypes.FIREWORK, window[0], window[1], window[2], 18, 0.1, 0.2, 0.1, 0.18);
			}
			case BIG -> {
				level.sendParticles(GOLD_CONFETTI, window[0], window[1], window[2], 16, 0.15, 0.25, 0.08, 0.1);
				level.sendParticles(GREEN_CONFETTI, window[0], window[1], window[2], 12, 0.15, 0.25, 0.08, 0.1);
				level.sendParticles(net.minecraft.core.particles.ParticleTypes.FIREWORK, window[0], window[1], window[2], 10, 0.1, 0.15, 0.08, 0.14);
			}
			case WIN -> {
				level.sendParticles(GOLD_CONFETTI, window[0], window[1], window[2], 10, 0.12, 0.2, 0.08, 0.08);
				level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD, window[0], window[1], window[2], 6, 0.1, 0.15, 0.05, 0.04);
			}
			case PARTIAL -> level.sendParticles(COIN, window[0], window[1], window[2], 5, 0.08, 0.05, 0.05, 0.08);
			default -> level.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE, window[0], window[1], window[2], 5, 0.08, 0.05, 0.05, 0.01);
		}
	}

	/** Plays the sound and effects for the round's best result. */
	private void announce(ServerLevel level) {
		// Uses the best result over all balls, so a single jackpot ball sets the round's fanfare.
		switch (resultKind()) {
			case JACKPOT -> { sound(level, RouletteMod.PLINKO_JACKPOT, MOUTH_X, BOARD_Y, FRONT_Z, 1.5f, 1f); burst(level, 1.0, true); }
			case BIG -> { sound(level, RouletteMod.PLINKO_WIN, MOUTH_X, BOARD_Y, FRONT_Z, 1.25f, 1f); burst(level, 0.75, false); }
			case WIN -> { sound(level, RouletteMod.PLINKO_WIN, MOUTH_X, BOARD_Y, FRONT_Z, 1.05f, 1f); burst(level, 0.5, false); }
			case PARTIAL -> {
				sound(level, RouletteMod.PLINKO_PARTIAL, MOUTH_X, BOARD_Y, FRONT_Z, 0.9f, 1f);
				double[] tray = world(MOUTH_X, MOUTH_Y + 1.5, MOUTH_Z + 0.5);
				level.sendParticles(COIN, tray[0], tray[1], tray[2], 6, 0.2, 0.08, 0.1, 0.12);
			}
			default -> {
				sound(level, RouletteMod.PLINKO_LOSE, MOUTH_X, BOARD_Y, FRONT_Z, 0.95f, 1f);
				double[] hood = world(MOUTH_X, CREST_Y, FRONT_Z - 2.5);
				level.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE, hood[0], hood[1], hood[2], 8, 0.4, 0.05, 0.1, 0.01);
			}
		}
	}

	/** Follow-up bursts after a jackpot, big or win result, shrinking for the jackpot. */
	private void afterburst(ServerLevel level, long since) {
		switch (resultKind()) {
			case JACKPOT -> {
				// Jackpot bursts come every 5 ticks from 5 up to LAST_BURST: 0.8 at 5, 0.7 at 10,
				// 0.6 at 15, and so on.
				if (since >= 5 && since <= PlinkoDrop.LAST_BURST[PlinkoGame.Kind.JACKPOT.ordinal()] && since % 5 == 0) burst(level, 0.8 - 0.1 * (since / 5 - 1), false);
			}
			case BIG -> {
				// A big result gets a burst at 7 ticks and another at its LAST_BURST tick.
				if (since == 7 || since == PlinkoDrop.LAST_BURST[PlinkoGame.Kind.BIG.ordinal()]) burst(level, 0.4, false);
			}
			case WIN -> {
				if (since == PlinkoDrop.LAST_BURST[PlinkoGame.Kind.WIN.ordinal()]) burst(level, 0.3, false);
			}
			default -> {}
		}
	}

	/** Coins from the mouth, confetti over the board, fireworks from the crest and, for large bursts, at every bulb. */
	private void burst(ServerLevel level, double scale, boolean grand) {
		double[] mouth = world(MOUTH_X, MOUTH_Y + 1.5, MOUTH_Z + 1);
		// Counts scale with the burst, so 24 × 0.5 rounds to 12 coins.
		level.sendParticles(COIN, mouth[0], mouth[1], mouth[2], (int) Math.round(24 * scale), 0.4, 0.1, 0.12, 0.2);
		double[] window = world(BOARD_X, BOARD_Y, FRONT_Z + 1);
		int n = (int) Math.round(24 * scale);
		level.sendParticles(GOLD_CONFETTI, window[0], window[1], window[2], n, 0.9, 0.7, 0.25, 0.16);
		level.sendParticles(RED_CONFETTI, window[0], window[1], window[2], n, 0.9, 0.7, 0.25, 0.16);
		level.sendParticles(GREEN_CONFETTI, window[0], window[1], window[2], n, 0.9, 0.7, 0.25, 0.16);
		double[] crest = world(MOUTH_X, CREST_Y + 0.5, FRONT_Z - 2.5);
		level.sendParticles(net.minecraft.core.particles.ParticleTypes.FIREWORK, crest[0], crest[1], crest[2], (int) Math.round(20 * scale), 0.6, 0.2, 0.25, 0.22);
		level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD, crest[0], crest[1], crest[2], (int) Math.round(12 * scale), 0.6, 0.2, 0.25, 0.16);
		// Only scales of 0.7 and up light the bulbs: the jackpot and big announcements, and the
		// first two jackpot follow-ups.
		if (scale >= 0.7) {
			for (int c = 0; c < PlinkoRenderGeometry.BULB_COUNT; c++) {
				double[] bulb = world(PlinkoRenderGeometry.BULBS[2 * c], PlinkoRenderGeometry.BULBS[2 * c + 1], FRONT_Z - 2);
				level.sendParticles(net.minecraft.core.particles.ParticleTypes.FIREWORK, bulb[0], bulb[1], bulb[2], 1, 0.04, 0.04, 0.04, 0.1);
			}
		}
		// Only the jackpot announcement passes grand.
		if (grand) {
			level.sendParticles(net.minecraft.core.particles.ParticleTypes.TOTEM_OF_UNDYING, window[0], window[1], window[2], 40, 0.8, 0.7, 0.3, 0.35);
			level.sendParticles(COIN, crest[0], crest[1] - 0.3, crest[2], 30, 0.5, 0.1, 0.3, 0.28);
		}
	}

	/** Throws one stack out of the hatch, forward with a little sideways scatter. */
	private void eject(ServerLevel level, net.minecraft.world.item.ItemStack payout) {
		int facing = getBlockState().getValue(PlinkoBlock.FACING).get2DDataValue();
		double[] hatch = world(MOUTH_X, MOUTH_Y + 0.5, FRONT_Z + 0.5);
		int[] forward = SlotMachineLayout.facingStep(facing);
		// Sideways scatter is up to 0.1 either way.
		double sideways = (level.getRandom().nextDouble() - 0.5) * 0.2;
		net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level, hatch[0], hatch[1], hatch[2], payout);
		// Forward speed runs along the facing step, and the sideways scatter is applied across it
		// by swapping the step's components.
		item.setDeltaMovement(forward[0] * 0.18 + forward[1] * sideways, 0.22, forward[1] * 0.18 + forward[0] * sideways);
		level.addFreshEntity(item);
	}

	/**
	 * Guards against running onBroken twice, because both the block and preRemoveSideEffects may
	 * call it.
	 */
	private boolean broken;

	/** Ejects every owed payout and remaining stake; runs only once. */
	public void onBroken() {
		if (broken) return;
		broken = true;
		if (!(level instanceof ServerLevel serverLevel)) return;
		closeMenus(serverLevel);
		// Pays out every queued stack, including ones not yet due, so nothing owed is lost with
		// the block.
		for (List<net.minecraft.world.item.ItemStack> lane : payouts) {
			for (net.minecraft.world.item.ItemStack staked : lane) eject(serverLevel, staked);
			lane.clear();
		}
		// Displayed bets are only copies of stakes already turned into payouts, so they are
		// cleared rather than ejected.
		java.util.Arrays.fill(displayedBets, net.minecraft.world.item.ItemStack.EMPTY);
		displayTicks = 0;
		// Stakes still sitting in the bet container, never started, go back out too.
		for (int slot = 0; slot < SLOTS; slot++) {
			net.minecraft.world.item.ItemStack stake = bets.removeItemNoUpdate(slot);
			if (!stake.isEmpty()) eject(serverLevel, stake);
		}
		locked = false;
		setChanged();
	}

	/** Before the block goes away, pay out everything still held. */
	@Override
	public void preRemoveSideEffects(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
		onBroken();
		// Payout runs before CasinoSettings forgets the machine.
		CasinoSettings.forget(this);
		super.preRemoveSideEffects(pos, state);
	}

	/**
	 * Marks the block changed so the chunk sends getUpdatePacket to the players tracking it.
	 */
	public void sync(ServerLevel level) { level.getChunkSource().blockChanged(worldPosition); }

	private void readGame(ValueInput in) {
		start = in.getLongOr("Start", -1L);
		seed = in.getLongOr("Seed", 0L);
		// Clamped to 0 to SLOTS so bad data cannot index past the per-ball arrays.
		balls = Math.max(0, Math.min(SLOTS, in.getIntOr("Balls", 0)));
		for (int i = 0; i < SLOTS; i++) {
			paths[i] = Math.floorMod(in.getIntOr("Path" + i, 0), PlinkoGame.PATHS);
			// A missing slot key defaults to the identity mapping, ball i on slot i.
			slotOf[i] = Math.floorMod(in.getIntOr("Slot" + i, i), SLOTS);
		}
		// Forces plan() to rebuild from the values just read.
		plan = null;
		for (int i = 0; i < SLOTS; i++) {
			displayedBets[i] = in.read("DisplayBet" + i, net.minecraft.world.item.ItemStack.CODEC)
					.orElse(net.minecraft.world.item.ItemStack.EMPTY);
		}
	}

	private void writeGame(ValueOutput out) {
		out.putLong("Start", start);
		out.putLong("Seed", seed);
		out.putInt("Balls", balls);
		for (int i = 0; i < SLOTS; i++) {
			out.putInt("Path" + i, paths[i]);
			out.putInt("Slot" + i, slotOf[i]);
		}
		for (int i = 0; i < SLOTS; i++) {
			// Empty displays are omitted; readGame turns a missing key back into EMPTY.
			if (!displayedBets[i].isEmpty()) out.store("DisplayBet" + i, net.minecraft.world.item.ItemStack.CODEC, displayedBets[i]);
		}
	}

	@Override
	protected void loadAdditional(ValueInput in) {
		super.loadAdditional(in);
		// Missing identity or croupier entries fall back to EMPTY, matching saveAdditional, which
		// writes them only when set.
		machineIdentity = in.read("MachineIdentity", CasinoMachineIdentity.CODEC).orElse(CasinoMachineIdentity.EMPTY);
		croupierSettings = in.read("Croupier", CroupierSettings.CODEC).orElse(CroupierSettings.EMPTY);
		readGame(in);
		locked = in.getBooleanOr("Locked", false);
		stage = in.getIntOr("Stage", 0);
		displayTicks = in.getIntOr("DisplayTicks", 0);
		cueIndex = -1; // re-derive from the reloaded/synced position
		// Each lane is cleared before refilling so a reload never doubles the owed stacks.
		for (int b = 0; b < SLOTS; b++) {
			payouts[b].clear();
			for (net.minecraft.world.item.ItemStack coin : in.listOrEmpty("Payouts" + b, net.minecraft.world.item.ItemStack.CODEC)) payouts[b].add(coin);
		}
		for (int i = 0; i < SLOTS; i++) bets.setItem(i, in.read("Bet" + i, net.minecraft.world.item.ItemStack.CODEC).orElse(net.minecraft.world.item.ItemStack.EMPTY));
	}

	@Override
	protected void saveAdditional(ValueOutput out) {
		super.saveAdditional(out);
		// An identity number of zero or less is treated as unset and not stored.
		if (machineIdentity.number() > 0) out.store("MachineIdentity", CasinoMachineIdentity.CODEC, machineIdentity);
		if (!croupierSettings.equals(CroupierSettings.EMPTY)) out.store("Croupier", CroupierSettings.CODEC, croupierSettings);
		writeGame(out);
		out.putBoolean("Locked", locked);
		out.putInt("Stage", stage);
		out.putInt("DisplayTicks", displayTicks);
		for (int b = 0; b < SLOTS; b++) {
			// A list is written for every lane, even empty ones, so loading resets each queue.
			ValueOutput.TypedOutputList<net.minecraft.world.item.ItemStack> owed = out.list("Payouts" + b, net.minecraft.world.item.ItemStack.CODEC);
			for (net.minecraft.world.item.ItemStack coin : payouts[b]) owed.add(coin);
		}
		for (int i = 0; i < SLOTS; i++) {
			net.minecraft.world.item.ItemStack bet = bets.getItem(i);
			if (!bet.isEmpty()) out.store("Bet" + i, net.minecraft.world.item.ItemStack.CODEC, bet);
		}
	}

	@Override
	public net.minecraft.nbt.CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
		// Clients get the round fields, identity and only the public view of the croupier
		// settings; bets, payouts, lock and stage are not sent.
		TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
		writeGame(out);
		if (!croupierSettings.equals(CroupierSettings.EMPTY)) out.store("Croupier", CroupierSettings.CODEC, croupierSettings.publicView());
		if (machineIdentity.number() > 0) out.store("MachineIdentity", CasinoMachineIdentity.CODEC, machineIdentity);
		return out.buildResult();
	}

	@Override
	public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getUpdatePacket() {
		// The packet is built from getUpdateTag.
		return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
	}
}
