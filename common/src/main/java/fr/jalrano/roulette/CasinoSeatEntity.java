/*
 * A gravity-free anchor entity that a seated player rides. It keeps no synced or saved data,
 * refuses every save path so it never persists, ignores damage and accepts a single player
 * passenger. On each server tick it unmounts passengers that are removed, dead or in another
 * level, and it removes itself once it is empty or the block at its position is no longer a
 * CasinoSeatBlock. Dismounting tries the free spots around the seat.
 */
package fr.jalrano.roulette;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.DismountHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** Passenger anchor placed on a seat block. */
public final class CasinoSeatEntity extends Entity {
    public CasinoSeatEntity(EntityType<? extends CasinoSeatEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(ValueInput input) {}

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {}

    /** The seat block is the persistent object; this anchor is never saved. */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean save(ValueOutput output) {
        return false;
    }

    @Override
    public boolean saveAsPassenger(ValueOutput output) {
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    /**
     * Only players can mount, and only while the seat is empty, so at most one rider sits here.
     */
    @Override
    protected boolean canAddPassenger(Entity passenger) { return passenger instanceof Player && !isVehicle(); }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        BlockState state = level().getBlockState(blockPosition());
        // Chairs and any block other than the stool use no offset.
        if (!state.is(RouletteMod.CASINO_STOOL)) return Vec3.ZERO;
        // On a stool the rider sits two pixels back from the facing direction, relative to this entity.
        Direction facing = state.getValue(CasinoSeatBlock.FACING);
        // For example, facing south (step z = 1) gives an offset of (0, 0, -0.125).
        return new Vec3(-facing.getStepX() * 2.0 / 16.0, 0, -facing.getStepZ() * 2.0 / 16.0);
    }

    @Override
    public void tick() {
        super.tick();
        // Velocity is zeroed every tick so the anchor stays where it was placed.
        setDeltaMovement(Vec3.ZERO);
        if (!level().isClientSide()) {
            // The passenger list is copied because stopRiding changes it during the loop.
            for (Entity passenger : List.copyOf(getPassengers())) {
                if (passenger.isRemoved() || !passenger.isAlive() || passenger.level() != level()) {
                    passenger.stopRiding();
                }
            }
            // Remove the anchor once it is empty or its seat block is gone.
            if (!isVehicle() || !(level().getBlockState(blockPosition()).getBlock() instanceof CasinoSeatBlock)) {
                ejectPassengers();
                discard();
            }
        }
    }

    @Override
    protected void removePassenger(Entity passenger) {
        super.removePassenger(passenger);
        // The get-up sound plays only on the server and is skipped once the anchor has been
        // removed.
        if (!level().isClientSide() && !isRemoved()) {
            playSound(SoundEvents.CUSHION_GET_UP, .7F, 1);
        }
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        BlockPos seat = blockPosition();
        // The yaw was set from the block's FACING when the anchor was spawned, so the first side
        // tried is the one the seat faces.
        Direction facing = Direction.fromYRot(getYRot());
        Direction[] directions = {facing, facing.getClockWise(), facing.getCounterClockWise(), facing.getOpposite()};
        // Try each neighbouring side at seat level, then one block up, then one block down.
        for (Direction direction : directions) {
            BlockPos candidate = seat.relative(direction);
            for (int dy : new int[] {0, 1, -1}) {
                Vec3 safe = DismountHelper.findSafeDismountLocation(passenger.getType(), level(),
                        candidate.offset(0, dy, 0), true);
                // A safe spot is accepted only when the candidate block also lies inside the world
                // border.
                if (safe != null && level().getWorldBorder().isWithinBounds(candidate)) return safe;
            }
        }
        // Fallback: just above the seat.
        return new Vec3(getX(), seat.getY() + 1.5, getZ());
    }
}
