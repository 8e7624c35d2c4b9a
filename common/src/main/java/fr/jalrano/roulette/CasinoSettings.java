/*
 * Keeps croupier settings at three levels: one world-wide set, one set per machine type, and each
 * machine's own set. Lookups check the machine's value first, then fall back to the type or world
 * value. On the server, edit checks the player, applies one action, stores the result, pushes
 * world and open-menu settings to every online player, and replies with a "view" JSON payload. A
 * registry of machines keyed by dimension and packed position, plus per-type number counters, is
 * saved and restored as one JSON string. On the client, receive parses the same JSON payloads into
 * volatile fields, a per-menu cache and the viewReceiver callback, then bumps a revision counter.
 */
package fr.jalrano.roulette;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import fr.jalrano.roulette.platform.Services;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class CasinoSettings {
	/**
	 * Client snapshot of one "view" payload: settings are the target's own values, and inherited
	 * holds the type chance and bias plus the world exchanges it falls back to. machines is null
	 * when the payload carried no list, which sendView does when the player already has the
	 * current list revision.
	 */
	public record View(String target, long position, String type, CroupierSettings settings, CroupierSettings inherited, boolean breakable, int revision, String name, int number, boolean open, Map<String, CroupierSettings> types, String dimension, List<Listed> machines) {
		/**
		 * Shorter form that treats the view as open, with no type map, an empty dimension and an
		 * empty machine list.
		 */
		public View(String target, long position, String type, CroupierSettings settings, CroupierSettings inherited, boolean breakable, int revision, String name, int number) {
			this(target, position, type, settings, inherited, breakable, revision, name, number, true, Map.of(), "", List.of());
		}
		/**
		 * Matches on scope, packed position and dimension only, so a newer revision of the same
		 * machine's view still counts as the same target.
		 */
		public boolean sameTarget(View other) { return other != null && target.equals(other.target()) && position == other.position() && dimension.equals(other.dimension()); }
		public View withMachines(List<Listed> nextMachines) { return new View(target, position, type, settings, inherited, breakable, revision, name, number, open, types, dimension, nextMachines); }
	}
	/**
	 * Summary of one machine for the list. It stores counts of bet, excluded-bet and exchange
	 * entries rather than the entries themselves, and is saved and sent as an eleven-element array
	 * in field order.
	 */
	public record Listed(String dimension, long position, String type, String name, int number, int bets, int notBets, boolean only, int chance, int bias, int exchanges) {
		/**
		 * True when the machine overrides anything. A chance below 0 and a bias of
		 * Integer.MIN_VALUE both mean "inherit". For example, counts 0/0/0, only false, chance -1
		 * and bias MIN_VALUE give false, while chance 0 alone gives true.
		 */
		public boolean own() { return bets + notBets + exchanges > 0 || only || chance >= 0 || bias != Integer.MIN_VALUE; }
		/**
		 * Gives keys such as "minecraft:overworld|123". forget and machineFor build the same
		 * string by hand, so the format has to stay in step with them.
		 */
		String key() { return dimension + "|" + position; }
	}
	private record MenuState(long position, CroupierSettings settings) {}
	/**
	 * Caps the clipboard tokens in COPIED. copy evicts the oldest entries to make room, and
	 * loadWorld stops accepting entries at this size.
	 */
	private static final int MAX_COPIES = 256;
	/**
	 * Once the registry holds this many keys, new machines are not listed, but existing keys can
	 * still be updated.
	 */
	private static final int MAX_MACHINES = 4096;
	/**
	 * Edit count for one player within one window of 20 game ticks.
	 */
	private record Rate(long second, int count) {}
	/**
	 * Chance and bias captured by copy and kept on the server under a random token. paste takes
	 * these two values from here, not from the JSON on the item.
	 */
	private record Copied(int chance, int bias) {}
	private static final Map<UUID, Rate> RATES = new HashMap<>();
	private static final Map<String, Copied> COPIED = new LinkedHashMap<>();
	/**
	 * Client cache of machine settings per open container id, filled by "menu" payloads and read
	 * by forMenu and menuExchange.
	 */
	private static final Map<Integer, MenuState> MENUS = new ConcurrentHashMap<>();
	/**
	 * Insertion-ordered, so saveWorld writes entries in the order they were first listed.
	 */
	private static final Map<String, Listed> MACHINES = new LinkedHashMap<>();
	/**
	 * Incremented by listChanged whenever a registry entry is added, changed or dropped. sendView
	 * compares it with LIST_SENT to decide whether to include the machine list.
	 */
	private static int listRevision;
	private static final Map<UUID, Integer> LIST_SENT = new HashMap<>();
	/**
	 * Weak keys let discarded block entities drop out. identify uses this map so it calls list
	 * only the first time it sees an entity object.
	 */
	private static final Map<BlockEntity, Boolean> LISTED = new WeakHashMap<>();
	/**
	 * Incremented on each applied server edit, each parsed client payload and each forget(); sent
	 * in views as "revision".
	 */
	private static final AtomicInteger REVISION = new AtomicInteger();
	private static CroupierSettings world = CroupierSettings.EMPTY;
	private static final Map<String, CroupierSettings> TYPES = new HashMap<>();
	/**
	 * Highest machine number seen per type. identify gives an unnumbered machine this value plus
	 * one.
	 */
	private static final Map<String, Integer> NUMBERS = new HashMap<>();
	private static boolean breakable = true;
	private static volatile CroupierSettings clientWorld = CroupierSettings.EMPTY;
	private static volatile boolean clientBreakable = true;
	/**
	 * Callback for parsed "view" payloads; the default ignores them.
	 */
	public static Consumer<View> viewReceiver = ignored -> {};

	private CasinoSettings() {}

	/**
	 * Only a creative player holding the croupier hand gets past the first check. On the server, a
	 * click on a machine opens its view, and a sneaking click pastes the held copy, with flag set
	 * so edit reports the paste. On a non-machine block, a sneaking click fails, while a plain
	 * click passes so normal block use goes on.
	 */
	public static InteractionResult interact(Player player, Level level, BlockPos position) {
		if (!allowed(player)) {
			// Only the server side sends the message; the client side just returns FAIL.
			if (!level.isClientSide()) player.sendOverlayMessage(Component.translatable("message.roulettecasino.croupier_hand.creative_only"));
			return InteractionResult.FAIL;
		}
		BlockEntity machine = CasinoMachine.at(level, position);
		if (machine == null) return player.isShiftKeyDown() ? InteractionResult.FAIL : InteractionResult.PASS;
		if (player instanceof ServerPlayer serverPlayer) CasinoSettings.edit(serverPlayer, new EditPayload("machine", machine.getBlockPos().asLong(), player.isShiftKeyDown() ? "paste" : "open", "", "", 0, player.isShiftKeyDown(), dimensionOf(level)));
		return InteractionResult.SUCCESS;
	}

	/**
	 * edit calls this again on the server for every payload, so the client-side check in interact
	 * is not the only gate.
	 */
	public static boolean allowed(Player player) { return player != null && player.isCreative() && (player.getMainHandItem().is(CroupierHandItem.ITEM) || player.getOffhandItem().is(CroupierHandItem.ITEM)); }
	public static int revision() { return REVISION.get(); }
	public static CroupierSettings settings(BlockEntity entity) { return entity instanceof CasinoConfiguredMachine machine ? machine.croupierSettings() : CroupierSettings.EMPTY; }
	/**
	 * Numbers only on the server; on the client the stored identity is returned unchanged. For
	 * example, if NUMBERS holds slot=3, an unnumbered slot machine becomes 4, is saved and resent,
	 * and NUMBERS rises to 4. A loaded machine already numbered 7 raises the maximum to 7, so the
	 * next new machine gets 8.
	 */
	public static CasinoMachineIdentity identify(BlockEntity entity) {
		if (!(entity instanceof CasinoConfiguredMachine machine)) return CasinoMachineIdentity.EMPTY;
		if (!(entity.getLevel() instanceof ServerLevel level)) return machine.machineIdentity();
		CasinoMachineIdentity identity = machine.machineIdentity();
		String type = CasinoMachine.type(entity);
		int maximum = NUMBERS.getOrDefault(type, 0);
		if (identity.number() == 0) {
			// Math.incrementExact throws ArithmeticException instead of wrapping past
			// Integer.MAX_VALUE.
			identity = new CasinoMachineIdentity(identity.name(), Math.incrementExact(maximum));
			machine.machineIdentity(identity);
			entity.setChanged();
			// Sends a block update so clients receive the new number.
			level.getChunkSource().blockChanged(entity.getBlockPos());
		}
		if (identity.number() > maximum) { NUMBERS.put(type, identity.number()); CasinoBetRules.settingsChanged(); }
		// Lists only on the first sighting of this entity object. Later settings changes must call
		// list directly, as edit does.
		if (LISTED.put(entity, Boolean.TRUE) == null) list(entity);
		return identity;
	}
	/**
	 * Builds a fresh summary from the machine's current settings and identity. listChanged fires
	 * only when the stored summary differs, so re-listing an unchanged machine does not bump
	 * listRevision.
	 */
	static void list(BlockEntity entity) {
		if (!(entity.getLevel() instanceof ServerLevel level) || !(entity instanceof CasinoConfiguredMachine machine)) return;
		CroupierSettings settings = machine.croupierSettings();
		CasinoMachineIdentity identity = machine.machineIdentity();
		Listed listed = new Listed(dimensionOf(level), entity.getBlockPos().asLong(), CasinoMachine.type(entity), identity.name(), identity.number(), settings.bets().size(), settings.notBets().size(), settings.onlyListed(), settings.chance(), settings.bias(), settings.exchanges().size());
		if (!MACHINES.containsKey(listed.key()) && MACHINES.size() >= MAX_MACHINES) return;
		if (!listed.equals(MACHINES.put(listed.key(), listed))) listChanged();
	}
	/**
	 * Drops the entity from both maps; listChanged fires only if a registry entry was actually
	 * removed.
	 */
	public static void forget(BlockEntity entity) {
		if (entity.getLevel() instanceof ServerLevel level) { LISTED.remove(entity); if (MACHINES.remove(dimensionOf(level) + "|" + entity.getBlockPos().asLong()) != null) listChanged(); }
	}
	private static void listChanged() { ++listRevision; CasinoBetRules.settingsChanged(); }
	public static String dimensionOf(Level level) { return level.dimension().identifier().toString(); }
	/**
	 * Returns null for an unparsable id or for a dimension the server has no level for.
	 */
	private static ServerLevel levelOf(MinecraftServer server, String dimension) { Identifier id = Identifier.tryParse(dimension); return id == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, id)); }
	/**
	 * Decides in a fixed order: the excluded list beats the bet list, which beats onlyListed and
	 * the default rules. An id in both notBets and bets is refused. With onlyListed set, an
	 * unlisted item is refused even if CasinoBets would accept it.
	 */
	public static boolean accepts(CroupierSettings settings, ItemStack stack) {
		if (stack.isEmpty()) return false;
		String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
		if (settings.notBets().contains(id)) return false;
		if (settings.bets().contains(id)) return true;
		return !settings.onlyListed() && CasinoBets.accepts(stack);
	}
	public static boolean accepts(BlockEntity entity, ItemStack stack) { return accepts(settings(entity), stack); }
	/**
	 * Adds the accepted default bettable items first, then extra bet ids that resolve to non-air
	 * items and pass accepts. The LinkedHashSet drops duplicates and keeps each item's first
	 * position.
	 */
	public static List<Item> bettableItems(CroupierSettings settings) {
		LinkedHashSet<Item> items = new LinkedHashSet<>();
		for (Item item : CasinoBets.bettableItems()) if (accepts(settings, new ItemStack(item))) items.add(item);
		for (String id : settings.bets()) BuiltInRegistries.ITEM.getOptional(Identifier.parse(id)).filter(item -> item != Items.AIR && accepts(settings, new ItemStack(item))).ifPresent(items::add);
		return List.copyOf(items);
	}
	/**
	 * Uses the machine's chance when it is 0 or more. Otherwise it returns the type's chance as it
	 * is, even if that is also negative.
	 */
	public static int chance(BlockEntity entity) { int own = settings(entity).chance(); return own >= 0 ? own : TYPES.getOrDefault(CasinoMachine.type(entity), CroupierSettings.EMPTY).chance(); }
	/**
	 * Falls back through machine, then type, then 0, with MIN_VALUE meaning unset at each level.
	 * For example, machine MIN_VALUE and type 5 give 5, while both MIN_VALUE give 0.
	 */
	public static int bias(BlockEntity entity) { int own = settings(entity).bias(); if (own != Integer.MIN_VALUE) return own; int type = TYPES.getOrDefault(CasinoMachine.type(entity), CroupierSettings.EMPTY).bias(); return type == Integer.MIN_VALUE ? 0 : type; }
	public static boolean breakable(Level level) { return level.isClientSide() ? clientBreakable : breakable; }
	/**
	 * Picks the client or server copy of the world settings according to which side the block
	 * entity's level is on.
	 */
	public static CasinoExchange.Rule exchange(BlockEntity entity, ItemStack stake) { return exchange(settings(entity), entity.getLevel() != null && entity.getLevel().isClientSide() ? clientWorld : world, stake); }
	/**
	 * Machine rules come before world rules, and the first rule whose stake id matches wins. Null
	 * means the stake has no exchange rule.
	 */
	public static CasinoExchange.Rule exchange(CroupierSettings local, CroupierSettings global, ItemStack stake) {
		String id = BuiltInRegistries.ITEM.getKey(stake.getItem()).toString();
		for (CasinoExchange.Rule rule : local.exchanges()) if (rule.stake().equals(id)) return rule;
		for (CasinoExchange.Rule rule : global.exchanges()) if (rule.stake().equals(id)) return rule;
		return null;
	}
	/**
	 * When the menu has no block entity, uses the settings cached for this container id from a
	 * "menu" payload, together with clientWorld.
	 */
	public static CasinoExchange.Rule menuExchange(AbstractContainerMenu menu, ItemStack stake) { BlockEntity entity = menuMachine(menu); return entity == null ? exchange(forMenu(menu.containerId), clientWorld, stake) : exchange(entity, stake); }
	/**
	 * Takes every stack the machine no longer accepts out of the container. It goes to the owner's
	 * inventory, or is dropped by the owner if that is full, or is dropped at the block centre
	 * when there is no owner.
	 */
	public static void returnRejected(BlockEntity entity, SimpleContainer inventory, ServerPlayer owner) {
		for (int slot = 0; slot < inventory.getContainerSize(); ++slot) {
			ItemStack stack = inventory.getItem(slot);
			if (!stack.isEmpty() && !accepts(entity, stack)) {
				ItemStack rejected = inventory.removeItemNoUpdate(slot);
				if (owner != null) { if (!owner.getInventory().add(rejected)) owner.drop(rejected, false, Prediction.SERVER_ONLY); }
				else Containers.dropItemStack(entity.getLevel(), entity.getBlockPos().getX() + .5, entity.getBlockPos().getY() + .5, entity.getBlockPos().getZ() + .5, rejected);
				entity.setChanged();
			}
		}
	}

	/**
	 * Reset runs first, so missing keys leave defaults. Any parse failure resets again, so partly
	 * read data never mixes with defaults. Entries for type names outside CasinoMachine.TYPES are
	 * skipped.
	 */
	public static void loadWorld(String json) {
		reset();
		try {
			JsonObject saved = JsonParser.parseString(json).getAsJsonObject();
			// A missing "breakable" key means true.
			breakable = !saved.has("breakable") || saved.get("breakable").getAsBoolean();
			if (saved.has("world")) world = CroupierSettings.fromJson(saved.get("world").toString());
			if (saved.has("types")) for (var type : saved.getAsJsonObject("types").entrySet()) if (CasinoMachine.TYPES.contains(type.getKey())) TYPES.put(type.getKey(), CroupierSettings.fromJson(type.getValue().toString()));
			// Each clipboard entry is either an object with chance and optional bias, or a bare
			// number giving the chance only. It is kept only when the chance lies in -1..100 and
			// the map is under MAX_COPIES.
			if (saved.has("clipboard")) for (var copy : saved.getAsJsonObject("clipboard").entrySet()) { JsonElement value = copy.getValue(); Copied settings = value.isJsonObject() ? new Copied(value.getAsJsonObject().get("chance").getAsInt(), value.getAsJsonObject().has("bias") ? value.getAsJsonObject().get("bias").getAsInt() : Integer.MIN_VALUE) : new Copied(value.getAsInt(), Integer.MIN_VALUE); if (COPIED.size() < MAX_COPIES && settings.chance() >= -1 && settings.chance() <= 100) COPIED.put(copy.getKey(), settings); }
			if (saved.has("numbers")) for (var number : saved.getAsJsonObject("numbers").entrySet()) if (CasinoMachine.TYPES.contains(number.getKey()) && number.getValue().getAsInt() >= 0) NUMBERS.put(number.getKey(), number.getValue().getAsInt());
			// Reads the eleven-element arrays by index in the order saveWorld writes them.
			if (saved.has("machines")) for (JsonElement value : saved.getAsJsonArray("machines")) { JsonArray machine = value.getAsJsonArray(); Listed listed = new Listed(machine.get(0).getAsString(), machine.get(1).getAsLong(), machine.get(2).getAsString(), machine.get(3).getAsString(), machine.get(4).getAsInt(), machine.get(5).getAsInt(), machine.get(6).getAsInt(), machine.get(7).getAsBoolean(), machine.get(8).getAsInt(), machine.get(9).getAsInt(), machine.get(10).getAsInt()); if (CasinoMachine.TYPES.contains(listed.type()) && MACHINES.size() < MAX_MACHINES) MACHINES.put(listed.key(), listed); }
			// Also seeds the client-side copies from the loaded values.
			clientWorld = world.publicView();
			clientBreakable = breakable;
		} catch (RuntimeException exception) {
			reset();
			LogUtils.getLogger().warn("[MineVegas Casino] Invalid settings, using defaults", exception);
		}
	}
	/**
	 * Writes the shape loadWorld reads. A bias of MIN_VALUE is left out so it loads back as
	 * MIN_VALUE.
	 */
	public static String saveWorld() {
		JsonObject saved = new JsonObject();
		JsonObject types = new JsonObject();
		saved.addProperty("breakable", breakable);
		saved.add("world", JsonParser.parseString(world.toJson()));
		TYPES.forEach((type, settings) -> types.add(type, JsonParser.parseString(settings.toJson())));
		saved.add("types", types);
		JsonObject clipboard = new JsonObject();
		COPIED.forEach((token, settings) -> { JsonObject copy = new JsonObject(); copy.addProperty("chance", settings.chance()); if (settings.bias() != Integer.MIN_VALUE) copy.addProperty("bias", settings.bias()); clipboard.add(token, copy); });
		saved.add("clipboard", clipboard);
		JsonObject numbers = new JsonObject();
		NUMBERS.forEach(numbers::addProperty);
		saved.add("numbers", numbers);
		JsonArray machines = new JsonArray();
		// Element order must match the index reads in loadWorld and receive.
		for (Listed machine : MACHINES.values()) { JsonArray saved_machine = new JsonArray(); saved_machine.add(machine.dimension()); saved_machine.add(machine.position()); saved_machine.add(machine.type()); saved_machine.add(machine.name()); saved_machine.add(machine.number()); saved_machine.add(machine.bets()); saved_machine.add(machine.notBets()); saved_machine.add(machine.only()); saved_machine.add(machine.chance()); saved_machine.add(machine.bias()); saved_machine.add(machine.exchanges()); machines.add(saved_machine); }
		saved.add("machines", machines);
		return saved.toString();
	}
	/**
	 * Clears server state only; MENUS, the client fields and REVISION are handled by forget().
	 */
	public static void reset() { world = CroupierSettings.EMPTY; TYPES.clear(); NUMBERS.clear(); breakable = true; RATES.clear(); COPIED.clear(); MACHINES.clear(); LISTED.clear(); LIST_SENT.clear(); }
	/**
	 * Clears client-side state and bumps REVISION so anything polling revision() sees the change.
	 */
	public static void forget() { MENUS.clear(); clientWorld = CroupierSettings.EMPTY; clientBreakable = true; REVISION.incrementAndGet(); }
	public static CroupierSettings forMenu(int id) { MenuState state = MENUS.get(id); return state == null ? CroupierSettings.EMPTY : state.settings(); }
	public static void menuOpened(ServerPlayer player, int id, BlockEntity entity) { Services.PLATFORM.sendToPlayer(player, menuPayload(id, entity)); }
	/**
	 * Sends only the public view of the machine's settings, keyed by container id and block
	 * position.
	 */
	private static Payload menuPayload(int id, BlockEntity entity) {
		JsonObject root = new JsonObject();
		root.addProperty("kind", "menu");
		root.addProperty("id", id);
		root.addProperty("position", entity.getBlockPos().asLong());
		root.add("settings", JsonParser.parseString(settings(entity).publicView().toJson()));
		return new Payload(root.toString());
	}
	public static void sendWorldTo(ServerPlayer player) { JsonObject root = new JsonObject(); root.addProperty("kind", "world"); root.addProperty("breakable", breakable); root.add("settings", JsonParser.parseString(world.publicView().toJson())); Services.PLATFORM.sendToPlayer(player, new Payload(root.toString())); }
	/**
	 * Dispatches on "kind"; unknown kinds are ignored but still bump REVISION. A missing or
	 * wrongly typed field throws, which is logged, and REVISION then stays unchanged.
	 */
	public static void receive(Payload payload) {
		try {
			JsonObject root = JsonParser.parseString(payload.data()).getAsJsonObject();
			switch (root.get("kind").getAsString()) {
				case "world" -> { clientBreakable = root.get("breakable").getAsBoolean(); clientWorld = CroupierSettings.fromJson(root.get("settings").toString()); }
				// Once the cache holds more than 128 entries, it is emptied completely before the
				// new entry is stored.
				case "menu" -> { if (MENUS.size() > 128) MENUS.clear(); MENUS.put(root.get("id").getAsInt(), new MenuState(root.get("position").getAsLong(), CroupierSettings.fromJson(root.get("settings").toString()))); }
				case "view" -> {
					Map<String, CroupierSettings> types = new HashMap<>();
					if (root.has("types")) for (var type : root.getAsJsonObject("types").entrySet()) types.put(type.getKey(), CroupierSettings.fromJson(type.getValue().toString()));
					// Keeps "no list sent" (null) apart from "empty list", so View.machines can
					// tell the two apart.
					List<Listed> machines = root.has("machines") ? new ArrayList<>() : null;
					if (machines != null) for (JsonElement value : root.getAsJsonArray("machines")) { JsonArray listed = value.getAsJsonArray(); machines.add(new Listed(listed.get(0).getAsString(), listed.get(1).getAsLong(), listed.get(2).getAsString(), listed.get(3).getAsString(), listed.get(4).getAsInt(), listed.get(5).getAsInt(), listed.get(6).getAsInt(), listed.get(7).getAsBoolean(), listed.get(8).getAsInt(), listed.get(9).getAsInt(), listed.get(10).getAsInt())); }
					// Optional fields default to name "", number 0, open true and dimension "".
					viewReceiver.accept(new View(root.get("target").getAsString(), root.get("position").getAsLong(), root.get("type").getAsString(), CroupierSettings.fromJson(root.get("settings").toString()), CroupierSettings.fromJson(root.get("inherited").toString()), root.get("breakable").getAsBoolean(), root.get("revision").getAsInt(), root.has("name") ? root.get("name").getAsString() : "", root.has("number") ? root.get("number").getAsInt() : 0, !root.has("open") || root.get("open").getAsBoolean(), Map.copyOf(types), root.has("dimension") ? root.get("dimension").getAsString() : "", machines == null ? null : List.copyOf(machines)));
				}
				default -> {}
			}
			REVISION.incrementAndGet();
		} catch (RuntimeException exception) {
			LogUtils.getLogger().warn("[MineVegas Casino] Rejected malformed settings response");
		}
	}
	/**
	 * Counts edits per 20-tick window. The first call in a new window resets the count to 1, so
	 * calls 1 to 20 pass and the 21st returns true. For example, 20 edits in second 100 succeed
	 * and the 21st is refused until second 101.
	 */
	private static boolean limited(ServerPlayer player) {
		long second = player.level().getGameTime() / 20L;
		Rate rate = RATES.get(player.getUUID());
		if (rate == null || rate.second() != second) { RATES.put(player.getUUID(), new Rate(second, 1)); return false; }
		if (rate.count() >= 20) return true;
		RATES.put(player.getUUID(), new Rate(second, rate.count() + 1));
		return false;
	}
	/**
	 * An empty dimension means the player's own level. For a listed key, getChunk loads the chunk
	 * first, so a machine picked from the list can be edited from far away.
	 */
	private static BlockEntity machineFor(ServerPlayer player, String dimension, long position) {
		ServerLevel level = dimension.isEmpty() ? player.level() : levelOf(player.level().getServer(), dimension);
		if (level == null) return null;
		BlockPos pos = BlockPos.of(position);
		if (MACHINES.containsKey(dimensionOf(level) + "|" + position)) level.getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
		BlockEntity entity = CasinoMachine.at(level, pos);
		// Removes the registry entry when no machine is found at its position.
		if (entity == null && MACHINES.remove(dimensionOf(level) + "|" + position) != null) listChanged();
		return entity;
	}
	public static void edit(ServerPlayer player, EditPayload edit) {
		if (!allowed(player) || limited(player)) return;
		boolean machine = edit.target().equals("machine"), global = edit.target().equals("world");
		BlockEntity entity = machine ? machineFor(player, edit.dimension(), edit.position()) : null;
		// A missing machine still gets a reply to "open", in the form of the world view; every
		// other action is dropped.
		if (machine && entity == null) { if (edit.action().equals("open")) sendView(player, "world", null, world, "", true); return; }
		// Makes sure the machine is numbered and listed before it is edited.
		if (machine) identify(entity);
		// Any target other than "machine" or "world" must be a known type name.
		if (!machine && !global && !CasinoMachine.TYPES.contains(edit.target())) return;
		String type = machine ? CasinoMachine.type(entity) : global ? "" : edit.target();
		CroupierSettings current = machine ? settings(entity) : global ? world : TYPES.getOrDefault(type, CroupierSettings.EMPTY);
		// Type-level edits are reported under the "world" scope; their values reach the client
		// through the view's types map.
		String scope = machine ? "machine" : "world";
		// Opening a type target shows the world settings.
		if (edit.action().equals("open")) { sendView(player, scope, entity, machine ? current : world, type, true); return; }
		try {
			CroupierSettings next = current;
			switch (edit.action()) {
				// Changes only the identity. next stays current, so the code below still re-lists
				// the machine under its new name and broadcasts.
				case "rename" -> { if (!machine) return; CasinoConfiguredMachine configured = (CasinoConfiguredMachine) entity; configured.machineIdentity(new CasinoMachineIdentity(edit.item(), configured.machineIdentity().number())); }
				// Bets are machine-only and must be real items; the croupier hand itself can never
				// be a bet item.
				case "bet" -> { if (!machine || !known(edit.item()) || edit.item().equals("roulettecasino:croupier_hand")) return; next = current.withBet(edit.item(), edit.flag()); }
				case "inheritbet" -> next = current.inheritBet(edit.item());
				case "only" -> { if (!machine) return; next = current.withOnly(edit.flag()); }
				// Chance applies to every type except blackjack, and bias applies only to
				// blackjack. For bias, flag true resets the value to MIN_VALUE, meaning inherit.
				case "chance" -> { if (global || type.equals("blackjack")) return; next = current.withChance(edit.value()); }
				case "bias" -> { if (global || !type.equals("blackjack")) return; next = current.withBias(edit.flag() ? Integer.MIN_VALUE : edit.value()); }
				case "exchange" -> { if ((!machine && !global) || !known(edit.item()) || !known(edit.result())) return; next = current.withExchange(new CasinoExchange.Rule(edit.item(), edit.result(), edit.value(), edit.flag())); }
				// If the world has a rule for this stake, a machine cannot just drop its own rule,
				// because exchange would then fall through to the world rule. It instead stores a
				// rule mapping the stake to itself with value 1 and flag false.
				case "removeexchange" -> { if (!known(edit.item())) return; boolean mandatory = world.exchanges().stream().anyMatch(rule -> rule.stake().equals(edit.item())); next = machine && mandatory ? current.withExchange(new CasinoExchange.Rule(edit.item(), edit.item(), 1, false)) : current.withoutExchange(edit.item()); }
				case "inheritexchange" -> next = current.withoutExchange(edit.item());
				// next stays current, so the edit stores unchanged settings and only broadcasts
				// the new flag.
				case "breakable" -> { if (!global) return; breakable = edit.flag(); }
				// At world level, reset also clears all type settings and restores breakable.
				case "reset" -> { next = CroupierSettings.EMPTY; if (global) { TYPES.clear(); breakable = true; } }
				case "clearexchanges" -> { if (!global) return; next = current.withoutExchanges(); }
				case "cleartypes" -> { if (!global) return; TYPES.clear(); }
				// Evicts the oldest tokens in insertion order until there is room. It writes the
				// public settings, type, token and source identity into the held item's custom
				// data, then returns early without storing settings or broadcasting.
				case "copy" -> {
					if (!machine) return;
					ItemStack stack = hand(player);
					CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
					String token = UUID.randomUUID().toString();
					while (COPIED.size() >= MAX_COPIES) COPIED.remove(COPIED.keySet().iterator().next());
					COPIED.put(token, new Copied(current.chance(), current.bias()));
					CasinoMachineIdentity identity = ((CasinoConfiguredMachine) entity).machineIdentity();
					tag.putString("MineVegasSettings", current.publicView().toJson());
					tag.putString("MineVegasType", type);
					tag.putString("MineVegasCopyToken", token);
					tag.putLong("MineVegasCopyPosition", entity.getBlockPos().asLong());
					tag.putString("MineVegasCopyName", identity.name());
					tag.putInt("MineVegasCopyNumber", identity.number());
					stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
					CasinoBetRules.settingsChanged();
					sendView(player, scope, entity, current, type, false);
					return;
				}
				case "forgetcopy" -> {
					ItemStack stack = hand(player);
					CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
					// Does nothing if the item holds no copied settings.
					if (!tag.contains("MineVegasSettings")) return;
					for (String key : List.of("MineVegasSettings", "MineVegasType", "MineVegasCopyToken", "MineVegasCopyPosition", "MineVegasCopyName", "MineVegasCopyNumber")) tag.remove(key);
					// Removes the whole component when only these keys were present.
					if (tag.isEmpty()) stack.remove(DataComponents.CUSTOM_DATA);
					else stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
					player.sendOverlayMessage(Component.translatable("message.roulettecasino.croupier_hand.copy_forgotten"));
					return;
				}
				case "paste" -> {
					if (!machine) return;
					CompoundTag tag = hand(player).getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
					String json = tag.getString("MineVegasSettings").orElse("");
					if (json.isEmpty()) { player.sendOverlayMessage(Component.translatable("message.roulettecasino.croupier_hand.nothing_to_paste")); return; }
					// An unknown or missing token gives -1 and MIN_VALUE, so the pasted machine
					// inherits both values.
					Copied probabilities = COPIED.getOrDefault(tag.getString("MineVegasCopyToken").orElse(""), new Copied(-1, Integer.MIN_VALUE));
					next = CroupierSettings.fromJson(json).withChance(probabilities.chance()).withBias(probabilities.bias());
					// Chance and bias are type-specific, so a copy from another type keeps the
					// target machine's own values.
					if (!type.equals(tag.getString("MineVegasType").orElse(""))) next = next.withChance(current.chance()).withBias(current.bias());
				}
				default -> { return; }
			}
			// Silently rejects more than 256 exchanges or settings that fail fitsMachine.
			// Otherwise it stores them, sends a block update and refreshes the machine's list
			// entry.
			if (machine) { if (next.exchanges().size() > 256 || !next.fitsMachine()) return; ((CasinoConfiguredMachine) entity).croupierSettings(next); entity.setChanged(); ((ServerLevel) entity.getLevel()).getChunkSource().blockChanged(entity.getBlockPos()); list(entity); }
			else if (global) world = next; else TYPES.put(type, next);
			CasinoBetRules.settingsChanged();
			REVISION.incrementAndGet();
			// Every online player gets the world settings again, and anyone with a casino menu
			// open gets fresh settings for that menu, whichever machine it belongs to.
			for (ServerPlayer online : player.level().getServer().getPlayerList().getPlayers()) { sendWorldTo(online); BlockEntity openMachine = menuMachine(online.containerMenu); if (openMachine != null) menuOpened(online, online.containerMenu.containerId, openMachine); }
			sendView(player, scope, entity, machine ? next : world, type, false);
			// Only pastes started by a sneaking click in interact carry flag, so only those show
			// the confirmation.
			if (edit.action().equals("paste") && edit.flag()) player.sendOverlayMessage(Component.translatable("message.roulettecasino.croupier_hand.pasted", CasinoMachine.displayName(type, ((CasinoConfiguredMachine) entity).machineIdentity().name(), ((CasinoConfiguredMachine) entity).machineIdentity().number())));
			LogUtils.getLogger().info("[MineVegas Casino] {} changed {} settings at {}: {}", player.getName().getString(), edit.target(), edit.position(), edit.action());
		} catch (RuntimeException exception) { LogUtils.getLogger().warn("[MineVegas Casino] Invalid settings edit rejected: {}", exception.getMessage()); }
	}
	/**
	 * True only for a parsable id that resolves to a registered item other than air.
	 */
	private static boolean known(String id) { Identifier key = Identifier.tryParse(id); return key != null && BuiltInRegistries.ITEM.getOptional(key).filter(item -> item != Items.AIR).isPresent(); }
	/**
	 * Main hand when it holds the croupier hand, otherwise the off hand; allowed has already
	 * required one of the two.
	 */
	private static ItemStack hand(Player player) { return player.getMainHandItem().is(CroupierHandItem.ITEM) ? player.getMainHandItem() : player.getOffhandItem(); }
	/**
	 * Returns null for any menu outside these classes.
	 */
	public static BlockEntity menuMachine(AbstractContainerMenu menu) { return menu instanceof RouletteMenu roulette ? roulette.table() : menu instanceof BlackjackMenu blackjack ? blackjack.table() : menu instanceof DuckDerbyMenu derby ? derby.machine() : menu instanceof SlotMachineMenu slots ? slots.machine() : menu instanceof FortuneWheelMenu wheel ? wheel.wheel() : menu instanceof PlinkoMenu plinko ? plinko.machine() : null; }
	/**
	 * Drops entries whose chunk is loaded but whose block entity is missing, at another position,
	 * or of another type. Entries in unloaded chunks or unknown dimensions are kept untouched. The
	 * result is sorted by type order in CasinoMachine.TYPES, then number, name, dimension and
	 * position.
	 */
	private static List<Listed> machines(MinecraftServer server) {
		boolean changed = false;
		for (var iterator = MACHINES.values().iterator(); iterator.hasNext();) {
			Listed listed = iterator.next();
			ServerLevel level = levelOf(server, listed.dimension());
			BlockPos pos = BlockPos.of(listed.position());
			if (level == null || !level.hasChunkAt(pos)) continue;
			BlockEntity entity = CasinoMachine.at(level, pos);
			if (entity != null && entity.getBlockPos().equals(pos) && CasinoMachine.type(entity).equals(listed.type())) continue;
			iterator.remove();
			changed = true;
		}
		if (changed) listChanged();
		List<Listed> listed = new ArrayList<>(MACHINES.values());
		listed.sort(Comparator.comparingInt((Listed machine) -> CasinoMachine.TYPES.indexOf(machine.type())).thenComparingInt(Listed::number).thenComparing(Listed::name).thenComparing(Listed::dimension).thenComparingLong(Listed::position));
		return listed;
	}
	/**
	 * Inherited values are filled in only for machine views, from the type chance and bias plus
	 * the world exchanges. The types map is always included. The machine list is sent only when
	 * opening or when the player's last list revision differs from listRevision.
	 */
	private static void sendView(ServerPlayer player, String target, BlockEntity entity, CroupierSettings settings, String type, boolean open) {
		JsonObject root = new JsonObject();
		root.addProperty("kind", "view");
		root.addProperty("target", target);
		root.addProperty("position", entity == null ? 0L : entity.getBlockPos().asLong());
		root.addProperty("dimension", entity == null ? "" : dimensionOf(entity.getLevel()));
		root.addProperty("type", entity == null ? "" : type);
		root.addProperty("revision", REVISION.get());
		root.addProperty("breakable", breakable);
		root.addProperty("open", open);
		if (entity instanceof CasinoConfiguredMachine configured) { root.addProperty("name", configured.machineIdentity().name()); root.addProperty("number", configured.machineIdentity().number()); }
		CroupierSettings inherited = CroupierSettings.EMPTY;
		if (entity != null) { CroupierSettings typeSettings = TYPES.getOrDefault(type, CroupierSettings.EMPTY); inherited = new CroupierSettings(List.of(), List.of(), false, typeSettings.chance(), world.exchanges(), typeSettings.bias()); }
		JsonObject types = new JsonObject();
		TYPES.forEach((id, saved) -> types.add(id, JsonParser.parseString(saved.toJson())));
		root.add("types", types);
		root.add("settings", JsonParser.parseString(settings.toJson()));
		root.add("inherited", JsonParser.parseString(inherited.toJson()));
		List<Listed> listed = machines(player.level().getServer());
		if (open || !Objects.equals(LIST_SENT.get(player.getUUID()), listRevision)) {
			// Keep the whole payload below the 600000 character limit of the codec.
			int remaining = 580000 - root.toString().getBytes(StandardCharsets.UTF_8).length;
			JsonArray machinesJson = new JsonArray();
			for (Listed machine : listed) { JsonArray value = new JsonArray(); value.add(machine.dimension()); value.add(machine.position()); value.add(machine.type()); value.add(machine.name()); value.add(machine.number()); value.add(machine.bets()); value.add(machine.notBets()); value.add(machine.only()); value.add(machine.chance()); value.add(machine.bias()); value.add(machine.exchanges()); int size = value.toString().getBytes(StandardCharsets.UTF_8).length + 1; if (remaining - size < 0) break; remaining -= size; machinesJson.add(value); }
			root.add("machines", machinesJson);
			// The revision is recorded even when the list was cut short.
			LIST_SENT.put(player.getUUID(), listRevision);
		}
		Services.PLATFORM.sendToPlayer(player, new Payload(root.toString()));
	}

	public record Payload(String data) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<Payload> TYPE = new CustomPacketPayload.Type<>(RouletteMod.id("settings"));
		/**
		 * The same 600000-character cap applies when writing and reading.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC = StreamCodec.of((buffer, payload) -> buffer.writeUtf(payload.data(), 600000), buffer -> new Payload(buffer.readUtf(600000)));
		@Override public CustomPacketPayload.Type<Payload> type() { return TYPE; }
	}

	public record EditPayload(String target, long position, String action, String item, String result, int value, boolean flag, String dimension) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<EditPayload> TYPE = new CustomPacketPayload.Type<>(RouletteMod.id("settings_edit"));
		/**
		 * Caps target and action at 32 characters and item, result and dimension at 256; value is
		 * written as a VarInt.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, EditPayload> CODEC = StreamCodec.of((buffer, payload) -> { buffer.writeUtf(payload.target(), 32); buffer.writeLong(payload.position()); buffer.writeUtf(payload.action(), 32); buffer.writeUtf(payload.item(), 256); buffer.writeUtf(payload.result(), 256); buffer.writeVarInt(payload.value()); buffer.writeBoolean(payload.flag()); buffer.writeUtf(payload.dimension(), 256); }, buffer -> new EditPayload(buffer.readUtf(32), buffer.readLong(), buffer.readUtf(32), buffer.readUtf(256), buffer.readUtf(256), buffer.readVarInt(), buffer.readBoolean(), buffer.readUtf(256)));
		/**
		 * Uses an empty dimension, which machineFor treats as the player's current level.
		 */
		public EditPayload(String target, long position, String action, String item, String result, int value, boolean flag) { this(target, position, action, item, result, value, flag, ""); }
		@Override public CustomPacketPayload.Type<EditPayload> type() { return TYPE; }
	}
}
