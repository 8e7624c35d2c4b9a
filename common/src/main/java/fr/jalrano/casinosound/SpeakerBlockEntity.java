/*
 * Per-speaker copy of the station's epoch and seed, kept on the server and sent to clients through
 * update packets. On the server it refreshes from CasinoStation on the first tick after loading
 * and right after a use. While on, it also refreshes about every 100 ticks, staggered by position,
 * and each refresh re-registers or unregisters the position. Client-side instances are tracked in
 * a set exposed by clientLoaded. Removal unregisters the position from the station.
 */
package fr.jalrano.casinosound;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class SpeakerBlockEntity extends BlockEntity {

	/**
	 * Compares by reference and holds client-side instances from clearRemoved until setRemoved.
	 */
	private static final Set<SpeakerBlockEntity> CLIENT_LOADED =
			Collections.newSetFromMap(new IdentityHashMap<>());
	private long epoch = -1;
	private long seed;
	/**
	 * Starts true so the first server tick syncs with the station.
	 */
	private boolean clockRefreshPending = true;

	public static Set<SpeakerBlockEntity> clientLoaded() {return CLIENT_LOADED;}

	public SpeakerBlockEntity(BlockPos pos, BlockState state) {
		super(CasinoSoundMod.SPEAKER_ENTITY, pos, state);
	}

	public long epoch() {return this.epoch;}

	public long seed() {return this.seed;}

	/**
	 * Returns false once this entity is removed or its block is no longer a speaker.
	 */
	public boolean enabled() {
		return !isRemoved() && getBlockState().is(CasinoSoundMod.SPEAKER)
				&& getBlockState().getValue(SpeakerBlock.ON);
	}

	public void requestClockRefresh() {
		this.clockRefreshPending = true;
	}

	@Override
	public void clearRemoved() {
		super.clearRemoved();
		// On the server the sync is deferred to the next tick through the pending flag.
		if (this.level instanceof ServerLevel) requestClockRefresh();
		else if (this.level != null && this.level.isClientSide()) CLIENT_LOADED.add(this);
	}

	@Override
	public void setRemoved() {
		super.setRemoved();
		if (this.level != null && this.level.isClientSide()) CLIENT_LOADED.remove(this);
	}

	public void refreshClock() {
		if (!(this.level instanceof ServerLevel level)) return;
		this.clockRefreshPending = false;
		CasinoStation station = CasinoStation.get(level);
		if (enabled()) station.enable(this.worldPosition, level);
		else station.disable(this.worldPosition);
		// The values are copied after enable or disable, so a clock just started by this call is
		// picked up.
		this.epoch = station.epoch();
		this.seed = station.seed();
		setChanged();
		// Passing the same old and new state serves to send this entity's data to clients through
		// getUpdatePacket.
		level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
	}

	public static void serverTick(ServerLevel level, SpeakerBlockEntity speaker) {
		// && binds tighter than ||, so a refresh runs when one is pending, or when the speaker is
		// on and its staggered tick arrives. floorMod keeps the result between 0 and 99 even for a
		// negative sum.
		if (speaker.clockRefreshPending || speaker.enabled() &&
				Math.floorMod(level.getGameTime() + speaker.worldPosition.asLong(), 100) == 0)
			speaker.refreshClock();
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// Absent keys fall back to -1 and 0, which match the station's defaults.
		this.epoch = input.getLongOr("epoch", -1L);
		this.seed = input.getLongOr("seed", 0L);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		// On the server, the saved values are re-read from the station so that saved data and
		// client update tags carry the current clock.
		if (this.level instanceof ServerLevel level) {
			CasinoStation station = CasinoStation.get(level);
			this.epoch = station.epoch();
			this.seed = station.seed();
		}
		output.putLong("epoch", this.epoch);
		output.putLong("seed", this.seed);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// The tag sent to clients includes epoch and seed through saveAdditional.
		return saveWithoutMetadata(registries);
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		// Unregisters this position from the station before the parent's removal effects run.
		if (this.level instanceof ServerLevel level)
			CasinoStation.get(level).disable(this.worldPosition);
		super.preRemoveSideEffects(pos, state);
	}
}
