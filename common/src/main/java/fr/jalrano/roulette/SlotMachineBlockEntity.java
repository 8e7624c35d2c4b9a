/*
 * Runs a three-reel slot machine block with a single stake slot. When a spin starts, the reel
 * stops, seed and payout stacks are all fixed at once, and the stake is moved into a display copy.
 * The server tick then plays the spin out from a plan rebuilt from from, stops and seed: cue
 * sounds, tease sparks, a result announcement, follow-up bursts, then paced ejection of payouts
 * before the machine unlocks at the plan's ready tick. Spin fields, payouts and stakes persist
 * through save and load. The update tag sends clients only what they need to animate and display.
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

/** Three-reel slot machine with a single stake slot; the spin plan drives sounds, particles and the payout. */
public final class SlotMachineBlockEntity extends BlockEntity implements MenuProvider, CasinoConfiguredMachine
{
	public static final int SLOTS = 1;
	private static final int REELS = 3, FACES = 8;
	/**
	 * Older saves may hold stakes under Bet keys at or above SLOTS and below this count; they are
	 * loaded into legacyStakes and ejected on the next tick.
	 */
	private static final int LEGACY_SLOTS = 3;
	/**
	 * Ticks the displayed stake stays visible after the result; tick counts displayTicks down from
	 * this.
	 */
	private static final int PANEL_AFTER_RESULT = 70;
	/**
	 * Points in the machine's model space; world() turns them into world coordinates for the
	 * block's facing.
	 */
	private static final double MOUTH_X = 8.0, MOUTH_Y = 6.5, MOUTH_Z = 16.5;
	private static final double WINDOW_Y = 25.75, WINDOW_Z = 14.5;
	private static final DustParticleOptions GOLD_CONFETTI = new DustParticleOptions(0xFFD168, 1.25f);
	private static final DustParticleOptions RED_CONFETTI = new DustParticleOptions(0xDF3B4B, 1.15f);
	private static final DustParticleOptions GREEN_CONFETTI = new DustParticleOptions(0x36D886, 1.15f);
	private static final ItemParticleOption COIN = new ItemParticleOption(ParticleTypes.ITEM, Items.GOLD_NUGGET);

	/**
	 * Forwarding setChanged lets any change to the stake slot mark the block entity dirty so it is
	 * saved.
	 */
	private final SimpleContainer bets = new SimpleContainer(SLOTS) { @Override public void setChanged() { super.setChanged(); SlotMachineBlockEntity.this.setChanged(); } };
	/**
	 * A copy of the stake taken at spin start, kept outside the container so the slot itself is
	 * empty during the spin; cleared when displayTicks reaches zero or the block breaks.
	 */
	private final ItemStack[] displayedBets = new ItemStack[SLOTS];
	/**
	 * Payout stacks computed at spin start and removed one by one as tick ejects them; saved so a
	 * reload resumes ejection.
	 */
	private final List<ItemStack> payouts = new ArrayList<>();
	private final List<ItemStack> legacyStakes = new ArrayList<>();

	private boolean locked, broken;
	/**
	 * -1 means no spin has run; plan() returns null in that case.
	 */
	private long spinStart = -1L;
	/**
	 * from holds the faces shown before the spin began, stops the target faces; both stay in
	 * 0..FACES-1.
	 */
	private int[] from = new int[REELS], stops = new int[REELS];
	private long seed;
	/**
	 * stage is 0 before the result and 1 after; a cueIndex of -1 asks cues() to resynchronise with
	 * elapsed time, as after loading.
	 */
	private int stage, displayTicks, cueIndex = -1;
	private SlotMachineSpin.Plan plan;

	/**
	 * Read-only view of the target faces for the menu; writes are ignored and indexes must be
	 * below REELS.
	 */
	private final ContainerData faceData = new ContainerData()
	{
		@Override public int get(int index) { return stops[index]; }
		@Override public void set(int index, int value) { }
		@Override public int getCount() { return REELS; }
	};

	public SlotMachineBlockEntity(BlockPos pos, BlockState state)
	{
		super(RouletteMod.SLOT_ENTITY, pos, state);
		Arrays.fill(displayedBets, ItemStack.EMPTY);
	}

	public boolean isSpinning() { return locked; }
	public SimpleContainer bets() { return bets; }
	public ItemStack displayedBet(int index) { return displayedBets[index]; }
	public long spinStart() { return spinStart; }
	/**
	 * Both getters return clones so callers cannot alter the machine's arrays.
	 */
	public int[] stops() { return stops.clone(); }
	public int[] from() { return from.clone(); }

	/**
	 * The cached plan is reused only while its seed, stops and from all match the current fields;
	 * any difference, or a null cache after start or load, rebuilds it.
	 */
	public SlotMachineSpin.Plan plan()
	{
		if (spinStart < 0L) return null;
		if (plan == null || plan.seed() != seed || !Arrays.equals(plan.stops(), stops) || !Arrays.equals(plan.from(), from)) plan = SlotMachineSpin.plan(from, stops, seed);
		return plan;
	}

	private CasinoMachineIdentity machineIdentity = CasinoMachineIdentity.EMPTY;
	@Override public CasinoMachineIdentity machineIdentity() { return machineIdentity; }
	@Override public void machineIdentity(CasinoMachineIdentity identity) { machineIdentity = identity; }
	private CroupierSettings croupierSettings = CroupierSettings.EMPTY;
	@Override public CroupierSettings croupierSettings() { return croupierSettings; }
	@Override public void croupierSettings(CroupierSettings settings) { croupierSettings = settings; }

	@Override public Component getDisplayName() { return Component.translatable("block.roulettecasino.slot_machine"); }
	/**
	 * Settings are notified of the opening before the lock check; while a spin runs no menu is
	 * created.
	 */
	@Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player)
	{
		if (player instanceof ServerPlayer sp) CasinoSettings.menuOpened(sp, id, this);
		return locked ? null : new SlotMachineMenu(id, inventory, this, bets, faceData);
	}

	/** Starts a spin with freshly drawn stops; rejected items are returned first. */
	public void start(ServerPlayer player) { start(player, null); }

	/**
	 * Forced stops are wrapped into 0..7 with floorMod, so -1 becomes 7 and 9 becomes 1, and must
	 * have at least REELS entries. Without them, a negative win chance draws each reel uniformly,
	 * otherwise CasinoOdds picks the stops.
	 */
	public void start(ServerPlayer player, int[] forcedStops)
	{
		if (locked || !(level instanceof ServerLevel level)) return;
		// Runs before the emptiness check, so the check sees the slot as left after rejected items
		// are handled.
		CasinoSettings.returnRejected(this, bets, player);
		if (bets.isEmpty())
		{
			if (player != null) player.sendOverlayMessage(Component.translatable("message.roulettecasino.slot_machine.no_bet"));
			return;
		}
		int winChance = CasinoSettings.chance(this);
		int[] target = new int[REELS];
		if (forcedStops != null || winChance < 0)
		{
			for (int i = 0; i < REELS; i++) target[i] = forcedStops != null ? Math.floorMod(forcedStops[i], FACES) : level.getRandom().nextInt(FACES);
		}
		else target = CasinoOdds.slots(winChance, level.getRandom()::nextInt);
		// The previous target becomes the starting faces, so the animation continues from what was
		// last shown.
		from = stops.clone();
		stops = target;
		seed = level.getRandom().nextLong();
		// Clearing the cache makes plan() build one for the new stops and seed.
		plan = null;
		spinStart = level.getGameTime();
		stage = 0;
		cueIndex = 0;
		displayTicks = 0;
		locked = true;
		payouts.clear();
		// The multiplier comes from the final stops before any animation, so the outcome and
		// payouts are fixed here; with a multiplier of 0 the stake is consumed and nothing is
		// added.
		int multiplier = SlotMachineGame.evaluate(stops).multiplier();
		for (int i = 0; i < SLOTS; i++)
		{
			// Removed without per-slot notifications; one setChanged and a sync follow after the
			// loop.
			ItemStack stake = bets.removeItemNoUpdate(i);
			displayedBets[i] = stake.copy();
			if (!stake.isEmpty() && multiplier != 0) payouts.addAll(CasinoExchange.payout(stake, multiplier, 1, 0, CasinoSettings.exchange(this, stake), false));
		}
		// Closing open menus keeps anyone from editing the slot while the spin runs.
		closeMenus(level);
		setChanged();
		// Sends a block update so clients receive the new spin fields through getUpdateTag.
		sync(level);
	}

	private void closeMenus(ServerLevel level)
	{
		for (var player : level.players()) if (player.containerMenu instanceof SlotMachineMenu menu && menu.machine() == this) player.closeContainer();
	}
	/**
	 * Server-side only. Order matters: legacy stakes and the display countdown are handled even
	 * when idle, and the spin logic below runs only while locked.
	 */
	public static void tick(Level l, BlockPos pos, SlotMachineBlockEntity e)
	{
		if (!(l instanceof ServerLevel level)) return;
		CasinoSettings.identify(e);
		if (!e.legacyStakes.isEmpty())
		{
			for (ItemStack stake : e.legacyStakes) e.eject(level, stake);
			e.legacyStakes.clear();
			e.setChanged();
		}
		// Counts down only from a positive value; reaching zero clears the displayed stake and
		// syncs, e.g. 70 ticks after the result.
		if (e.displayTicks > 0 && --e.displayTicks == 0)
		{
			Arrays.fill(e.displayedBets, ItemStack.EMPTY);
			e.setChanged();
			e.sync(level);
		}
		if (!e.locked) return;
		SlotMachineSpin.Plan plan = e.plan();
		// A locked machine with no plan (spinStart below zero) cannot play out, so it simply
		// unlocks.
		if (plan == null)
		{
			e.locked = false;
			e.setChanged();
			return;
		}
		long elapsed = level.getGameTime() - e.spinStart;
		// Negative elapsed time means game time is behind the stored start; restarting from now
		// keeps the plan's tick offsets usable.
		if (elapsed < 0L)
		{
			e.spinStart = level.getGameTime();
			elapsed = 0L;
			e.setChanged();
			e.sync(level);
		}
		e.cues(level, plan, elapsed);
		e.teaseSparks(level, plan, elapsed);
		// The stage guard runs this once per spin; the fanfare plays only within 10 ticks of the
		// result tick, so a reload long after the result skips it.
		if (e.stage < 1 && elapsed >= plan.resultTick())
		{
			e.stage = 1;
			e.displayTicks = PANEL_AFTER_RESULT;
			if (elapsed - plan.resultTick() <= 10L) e.announce(level, plan);
			e.setChanged();
		}
		if (e.stage >= 1) e.afterburst(level, plan, elapsed - plan.resultTick());
		// Payouts start 12 ticks after the result. More than 48 stacks eject every tick, 17 to 48
		// every second tick, 16 or fewer every third tick; the sound plays on each ejection unless
		// the pace is 1, then only on even ticks.
		if (e.stage >= 1 && elapsed >= plan.resultTick() + 12 && !e.payouts.isEmpty())
		{
			int pace = e.payouts.size() > 48 ? 1 : e.payouts.size() > 16 ? 2 : 3;
			if (level.getGameTime() % pace == 0L)
			{
				e.eject(level, e.payouts.removeFirst());
				double[] m = e.world(MOUTH_X, MOUTH_Y, MOUTH_Z);
				if (pace > 1 || level.getGameTime() % 2L == 0L) level.playSound(null, m[0], m[1], m[2], RouletteMod.SLOT_PAYOUT, SoundSource.BLOCKS, 0.5f, 0.9f + level.getRandom().nextFloat() * 0.25f);
				e.setChanged();
			}
		}
		else if (e.stage >= 1 && e.payouts.isEmpty() && elapsed >= plan.readyTick())
		{
			e.locked = false;
			e.setChanged();
		}
	}

	/**
	 * Converts a model-space point to a block-relative offset for the current facing and adds the
	 * block position.
	 */
	private double[] world(double x, double y, double z)
	{
		double[] l = SlotMachineLayout.toBlock(x, y, z, getBlockState().getValue(SlotMachineBlock.FACING).get2DDataValue());
		return new double[]{worldPosition.getX() + l[0], worldPosition.getY() + l[1], worldPosition.getZ() + l[2]};
	}

	private void sound(ServerLevel level, SoundEvent sound, double x, double y, double z, float volume, float pitch)
	{
		double[] p = world(x, y, z);
		level.playSound(null, p[0], p[1], p[2], sound, SoundSource.BLOCKS, volume, pitch);
	}

	/**
	 * After a load (cueIndex -1) cues older than one tick before now are skipped rather than
	 * replayed; at elapsed 40 cues with tick below 39 are passed over. Then every cue due by now
	 * plays once and the index advances past it.
	 */
	private void cues(ServerLevel level, SlotMachineSpin.Plan plan, long elapsed)
	{
		List<SlotMachineSpin.Cue> cues = plan.cues();
		if (cueIndex < 0)
		{
			cueIndex = 0;
			while (cueIndex < cues.size() && cues.get(cueIndex).tick() < elapsed - 1L) cueIndex++;
		}
		while (cueIndex < cues.size() && cues.get(cueIndex).tick() <= elapsed)
		{
			SlotMachineSpin.Cue cue = cues.get(cueIndex++);
			// Reel cues sound from the drum's position plus 2.5; cues with a negative reel use the
			// centre, 8.0.
			double x = cue.reel() >= 0 ? SlotMachineRenderGeometry.DRUM_X0[cue.reel()] + 2.5 : 8.0;
			switch (cue.sound())
			{
				case LEVER -> sound(level, RouletteMod.SLOT_LEVER, 20.6, 10.0, 12.0, cue.volume(), cue.pitch());
				case WHIRR -> sound(level, RouletteMod.SLOT_WHIRR, MOUTH_X, WINDOW_Y, WINDOW_Z, cue.volume(), cue.pitch());
				case CLICK -> sound(level, RouletteMod.SLOT_CLICK, x, WINDOW_Y, WINDOW_Z, cue.volume(), cue.pitch());
				case STOP ->
				{
					sound(level, RouletteMod.SLOT_STOP, x, WINDOW_Y, WINDOW_Z, cue.volume(), cue.pitch());
					double[] spark = world(x, WINDOW_Y, WINDOW_Z + 1.0);
					level.sendParticles(ParticleTypes.CRIT, spark[0], spark[1], spark[2], 5, 0.12, 0.10, 0.04, 0.12);
				}
			}
		}
	}

	/**
	 * Only for tease plans, every third tick, while the last reel's speed is strictly between 0
	 * and 0.55.
	 */
	private void teaseSparks(ServerLevel level, SlotMachineSpin.Plan plan, long elapsed)
	{
		if (!plan.tease() || elapsed % 3L != 0L) return;
		double velocity = plan.speed(REELS - 1, elapsed);
		if (velocity <= 0.0 || velocity >= 0.55) return;
		double[] p = world(MOUTH_X, WINDOW_Y, WINDOW_Z + 1.0);
		level.sendParticles(ParticleTypes.END_ROD, p[0], p[1], p[2], 3, 0.38, 0.22, 0.04, 0.02);
	}

	/**
	 * Each kind gets its own sound and effect; any kind not listed falls to the default smoke and
	 * sparks.
	 */
	private void announce(ServerLevel level, SlotMachineSpin.Plan plan)
	{
		switch (plan.result().kind())
		{
			case JACKPOT -> { sound(level, RouletteMod.SLOT_JACKPOT, MOUTH_X, WINDOW_Y, WINDOW_Z, 1.5f, 1.0f); burst(level, 1.00, true); }
			case BIG -> { sound(level, RouletteMod.SLOT_WIN, MOUTH_X, WINDOW_Y, WINDOW_Z, 1.30f, 1.0f); burst(level, 0.80, false); }
			case WIN -> { sound(level, RouletteMod.SLOT_WIN, MOUTH_X, WINDOW_Y, WINDOW_Z, 1.05f, 1.0f); burst(level, 0.50, false); }
			case PUSH -> { sound(level, RouletteMod.SLOT_PUSH, MOUTH_X, WINDOW_Y, WINDOW_Z, 0.90f, 1.0f); double[] p = world(MOUTH_X, 7.5, 17.0); level.sendParticles(ParticleTypes.END_ROD, p[0], p[1], p[2], 8, 0.25, 0.10, 0.10, 0.03); }
			default -> { sound(level, RouletteMod.SLOT_LOSE, MOUTH_X, WINDOW_Y, WINDOW_Z, 0.95f, 1.0f); double[] smoke = world(MOUTH_X, 39.5, 7.5); level.sendParticles(ParticleTypes.SMOKE, smoke[0], smoke[1], smoke[2], 6, 0.12, 0.05, 0.12, 0.01); double[] spark = world(MOUTH_X, WINDOW_Y, WINDOW_Z + 1.0); level.sendParticles(ParticleTypes.ELECTRIC_SPARK, spark[0], spark[1], spark[2], 6, 0.40, 0.20, 0.05, 0.10); }
		}
	}

	private void afterburst(ServerLevel level, SlotMachineSpin.Plan plan, long since)
	{
		SlotMachineGame.Kind kind = plan.result().kind();
		if (kind == SlotMachineGame.Kind.JACKPOT)
		{
			// Jackpots add bursts at 5, 10 through 35 ticks after the result with falling
			// intensity: 5 gives 0.80, 10 gives 0.70, 35 gives 0.20.
			if (since >= 5L && since <= 35L && since % 5L == 0L) burst(level, 0.80 - 0.10 * (since / 5L - 1L), false);
		}
		else if (kind == SlotMachineGame.Kind.BIG)
		{
			if (since == 7L || since == 14L) burst(level, 0.50, false);
		}
		else if (kind == SlotMachineGame.Kind.WIN && since == 8L)
			burst(level, 0.35, false);
	}

	/**
	 * Particle counts scale with intensity and are rounded; at 0.5 that is 13 coins, 13 of each
	 * confetti colour, 11 fireworks and 7 end rods.
	 */
	private void burst(ServerLevel level, double intensity, boolean jackpot)
	{
		double[] coins = world(MOUTH_X, 8.0, MOUTH_Z + 1.0);
		level.sendParticles(COIN, coins[0], coins[1], coins[2], (int) Math.round(26 * intensity), 0.22, 0.10, 0.12, 0.20);
		double[] face = world(MOUTH_X, 28.75, MOUTH_Z - 0.5);
		int dustCount = (int) Math.round(26 * intensity);
		level.sendParticles(GOLD_CONFETTI, face[0], face[1], face[2], dustCount, 0.55, 0.45, 0.25, 0.16);
		level.sendParticles(RED_CONFETTI, face[0], face[1], face[2], dustCount, 0.55, 0.45, 0.25, 0.16);
		level.sendParticles(GREEN_CONFETTI, face[0], face[1], face[2], dustCount, 0.55, 0.45, 0.25, 0.16);
		double[] above = world(MOUTH_X, 40.0, 7.5);
		level.sendParticles(ParticleTypes.FIREWORK, above[0], above[1], above[2], (int) Math.round(22 * intensity), 0.25, 0.20, 0.25, 0.22);
		level.sendParticles(ParticleTypes.END_ROD, above[0], above[1], above[2], (int) Math.round(14 * intensity), 0.25, 0.20, 0.25, 0.16);
		if (jackpot)
		{
			level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, face[0], face[1], face[2], 36, 0.50, 0.50, 0.30, 0.35);
			level.sendParticles(COIN, above[0], above[1] - 0.3, above[2], 30, 0.30, 0.10, 0.30, 0.28);
		}
	}

	/**
	 * The item leaves the mouth at 0.18 outward along the facing step and 0.22 upward, with a
	 * sideways jitter within about ±0.08 on the perpendicular axis.
	 */
	private void eject(ServerLevel level, ItemStack stack)
	{
		int face = getBlockState().getValue(SlotMachineBlock.FACING).get2DDataValue();
		double[] mouth = world(MOUTH_X, MOUTH_Y + 0.5, MOUTH_Z + 0.5);
		int[] outside = SlotMachineLayout.facingStep(face);
		double side = (level.getRandom().nextDouble() - 0.5) * 0.16;
		ItemEntity item = new ItemEntity(level, mouth[0], mouth[1], mouth[2], stack);
		item.setDeltaMovement(outside[0] * 0.18 + outside[1] * side, 0.22, outside[1] * 0.18 + outside[0] * side);
		level.addFreshEntity(item);
	}

	/**
	 * The broken flag makes this run at most once and is set before the side check. On the server
	 * it closes menus, ejects payouts, legacy stakes and any remaining stake, clears the display
	 * and unlocks.
	 */
	public void onBroken()
	{
		if (broken) return;
		broken = true;
		if (!(level instanceof ServerLevel level)) return;
		closeMenus(level);
		for (ItemStack stake : payouts) eject(level, stake);
		payouts.clear();
		for (ItemStack stake : legacyStakes) eject(level, stake);
		legacyStakes.clear();
		Arrays.fill(displayedBets, ItemStack.EMPTY);
		displayTicks = 0;
		for (int i = 0; i < SLOTS; i++)
		{
			ItemStack stake = bets.removeItemNoUpdate(i);
			if (!stake.isEmpty()) eject(level, stake);
		}
		locked = false;
		setChanged();
	}

	/**
	 * Items are ejected while this entity's state is still intact, before the settings registry
	 * forgets the machine.
	 */
	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState state)
	{
		onBroken();
		CasinoSettings.forget(this);
		super.preRemoveSideEffects(pos, state);
	}
	public void sync(ServerLevel level) { level.getChunkSource().blockChanged(worldPosition); }

	/**
	 * cueIndex -1 makes cues() skip past sounds on the first tick after loading; stored faces are
	 * wrapped into 0..FACES-1 whatever the save holds.
	 */
	@Override protected void loadAdditional(ValueInput input)
	{
		super.loadAdditional(input);
		machineIdentity = input.read("MachineIdentity", CasinoMachineIdentity.CODEC).orElse(CasinoMachineIdentity.EMPTY);
		croupierSettings = input.read("Croupier", CroupierSettings.CODEC).orElse(CroupierSettings.EMPTY);
		locked = input.getBooleanOr("Locked", false);
		spinStart = input.getLongOr("SpinStart", -1L);
		seed = input.getLongOr("Seed", 0L);
		stage = input.getIntOr("Stage", 0);
		displayTicks = input.getIntOr("DisplayTicks", 0);
		cueIndex = -1;
		for (int i = 0; i < REELS; i++)
		{
			from[i] = Math.floorMod(input.getIntOr("From" + i, 0), FACES);
			stops[i] = Math.floorMod(input.getIntOr("Stop" + i, 0), FACES);
		}
		plan = null;
		payouts.clear();
		for (ItemStack stack : input.listOrEmpty("Payouts", ItemStack.CODEC)) payouts.add(stack);
		for (int i = 0; i < SLOTS; i++)
		{
			bets.setItem(i, input.read("Bet" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
			displayedBets[i] = input.read("DisplayBet" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY);
		}
		legacyStakes.clear();
		// Bet keys beyond the current slot count come from the older layout and are queued for
		// ejection, not restored to the container.
		for (int i = SLOTS; i < LEGACY_SLOTS; i++)
		{
			ItemStack stack = input.read("Bet" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY);
			if (!stack.isEmpty()) legacyStakes.add(stack);
		}
	}

	/**
	 * Identity, croupier settings, stakes and displayed stakes are written only when set or
	 * non-empty; load falls back to empty values for missing keys.
	 */
	@Override protected void saveAdditional(ValueOutput output)
	{
		super.saveAdditional(output);
		if (machineIdentity.number() > 0) output.store("MachineIdentity", CasinoMachineIdentity.CODEC, machineIdentity);
		if (!croupierSettings.equals(CroupierSettings.EMPTY)) output.store("Croupier", CroupierSettings.CODEC, croupierSettings);
		output.putBoolean("Locked", locked);
		output.putLong("SpinStart", spinStart);
		output.putLong("Seed", seed);
		output.putInt("Stage", stage);
		output.putInt("DisplayTicks", displayTicks);
		for (int i = 0; i < REELS; i++)
		{
			output.putInt("From" + i, from[i]);
			output.putInt("Stop" + i, stops[i]);
		}
		ValueOutput.TypedOutputList<ItemStack> list = output.list("Payouts", ItemStack.CODEC);
		for (ItemStack stack : payouts) list.add(stack);
		for (int i = 0; i < SLOTS; i++)
		{
			ItemStack stake = bets.getItem(i);
			if (!stake.isEmpty()) output.store("Bet" + i, ItemStack.CODEC, stake);
			if (!displayedBets[i].isEmpty()) output.store("DisplayBet" + i, ItemStack.CODEC, displayedBets[i]);
		}
		// Legacy stakes not yet ejected are written back under their Bet keys so they survive
		// another save before the next tick.
		for (int i = 0; i < legacyStakes.size() && SLOTS + i < LEGACY_SLOTS; i++) output.store("Bet" + (SLOTS + i), ItemStack.CODEC, legacyStakes.get(i));
	}

	/**
	 * Carries only animation and display data plus the public view of croupier settings; lock
	 * state, payouts and the live stake stay on the server.
	 */
	@Override public CompoundTag getUpdateTag(HolderLookup.Provider registries)
	{
		TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
		output.putLong("SpinStart", spinStart);
		output.putLong("Seed", seed);
		for (int i = 0; i < REELS; i++) { output.putInt("From" + i, from[i]); output.putInt("Stop" + i, stops[i]); }
		for (int i = 0; i < SLOTS; i++) if (!displayedBets[i].isEmpty()) output.store("DisplayBet" + i, ItemStack.CODEC, displayedBets[i]);
		if (!croupierSettings.equals(CroupierSettings.EMPTY)) output.store("Croupier", CroupierSettings.CODEC, croupierSettings.publicView());
		if (machineIdentity.number() > 0) output.store("MachineIdentity", CasinoMachineIdentity.CODEC, machineIdentity);
		return output.buildResult();
	}

	@Override public Packet<ClientGamePacketListener> getUpdatePacket()
	{
		return ClientboundBlockEntityDataPacket.create(this);
	}
}
