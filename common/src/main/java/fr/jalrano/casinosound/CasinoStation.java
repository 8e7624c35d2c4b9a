/*
 * Level-wide saved state shared by all speakers: the packed positions of switched-on speakers, an
 * epoch in game ticks and a random seed that orders the playlist. enable starts a new epoch and
 * seed only when no clock is running. disable and pruneLoaded reset the epoch to -1 once the set
 * empties. Each real change calls setDirty so the data is saved. Speaker blocks and block entities
 * fetch the station with get, register or unregister themselves, and copy epoch and seed out.
 */
package fr.jalrano.casinosound;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.LongSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class CasinoStation extends SavedData {

	/**
	 * Missing fields decode to epoch -1, seed 0 and no speakers. The set is copied to a list for
	 * encoding, so the saved order is the set's iteration order.
	 */
	static final Codec<CasinoStation> CODEC =
			RecordCodecBuilder.create(instance -> instance.group(
					Codec.LONG.optionalFieldOf("epoch", -1L).forGetter(station -> station.epoch),
					Codec.LONG.optionalFieldOf("seed", 0L).forGetter(station -> station.seed),
					Codec.LONG.listOf().optionalFieldOf("speakers", List.of()).forGetter(station -> new ArrayList<>(station.speakers))
			).apply(instance, (epochValue, seedValue, speakerList) -> new CasinoStation(epochValue, seedValue, speakerList)));
	/**
	 * A level with no saved station gets a fresh one from the no-argument constructor.
	 */
	private static final SavedDataType<CasinoStation> TYPE = new SavedDataType<>(
			Identifier.fromNamespaceAndPath("casinosound", "station"),
			CasinoStation::new, CODEC, DataFixTypes.LEVEL);

	/**
	 * Holds positions packed with BlockPos.asLong; being a set, a speaker enabled twice is counted
	 * once.
	 */
	private final Set<Long> speakers = new HashSet<>();

	/**
	 * A negative value means no shared clock is running.
	 */
	private long epoch = -1;
	private long seed;

	public CasinoStation() {}

	private CasinoStation(long epoch, long seed, List<Long> speakers) {
		this.epoch = epoch;
		this.seed = seed;
		this.speakers.addAll(speakers);
	}

	public static CasinoStation get(ServerLevel level) {
		return level.getDataStorage().computeIfAbsent(TYPE);
	}

	public long epoch() {return this.epoch;}

	public long seed() {return this.seed;}

	public void enable(BlockPos pos, ServerLevel level) {
		this.enable(pos, level.getGameTime(), () -> level.getRandom().nextLong());
	}

	/**
	 * The public overload supplies the level's game time and its random generator as the seed
	 * source.
	 */
	void enable(BlockPos pos, long gameTime, LongSupplier seedSource) {
		// Later speakers join the running clock. For example, if the first speaker set epoch 200,
		// a second one enabled at tick 500 keeps epoch 200 and the same seed.
		if (this.speakers.isEmpty() || this.epoch < 0) {
			this.epoch = gameTime;
			this.seed = seedSource.getAsLong();
			setDirty();
		}
		// Only a position that was not already present marks the data dirty.
		if (this.speakers.add(pos.asLong())) setDirty();
	}

	public void disable(BlockPos pos) {
		if (this.speakers.remove(pos.asLong())) {
			// Clearing the epoch makes the next enable start a new session with a new seed.
			if (this.speakers.isEmpty()) this.epoch = -1;
			setDirty();
		}
	}

	public void pruneLoaded(ServerLevel level) {
		// Only loaded positions are checked; unloaded speakers are kept as they are
		if (this.speakers.removeIf(packed -> {
			BlockPos pos = BlockPos.of(packed);
			if (!level.hasChunkAt(pos)) return false;
			BlockState state = level.getBlockState(pos);
			return !state.is(CasinoSoundMod.SPEAKER) || !state.getValue(SpeakerBlock.ON);
		})) {
			if (this.speakers.isEmpty()) this.epoch = -1;
			setDirty();
		}
	}
}
