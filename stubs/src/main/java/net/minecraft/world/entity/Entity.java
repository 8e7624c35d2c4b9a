// Stand-in for Minecraft's net.minecraft.world.entity.Entity.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Position, rotation, motion, removal and riding; no physics. */
public abstract class Entity {
    private static int nextId = 1;

    private final EntityType<?> type;
    private Level level;
    private int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        defineSynchedData(new SynchedEntityData.Builder(this));
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    public Level level() {
        return level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    /** Host. */
    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Component getName() {
        return Component.translatable(type.getDescriptionId());
    }

    /**
     * Empty, unlike Minecraft's, which runs the entity's base tick.
     */
    public void tick() {
    }

    /** Host: F13 vanilla part after the loader's hook; nothing happens by default. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Host. */
    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** The horizontal direction the entity faces. */
    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    public AABB getBoundingBox() {
        return type.getDimensions().makeBoundingBox(position());
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + type.getDimensions().eyeHeight(), z);
    }

    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Plays nothing, whereas Minecraft's plays the sound at the entity.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    /** Spawns the stack as an item entity at this entity's feet. */
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty())
            return null;
        // No pickup delay is set, whereas Minecraft gives the dropped item its default one.
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.addFreshEntity(item);
        return item;
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /** Host: marks the entity removed; riders get off and it leaves its vehicle. */
    public void remove(RemovalReason reason) {
        if (removalReason == null)
            removalReason = reason;
        // Leaves the vehicle for every reason, whereas Minecraft does so only for reasons that
        // destroy the entity, not for unloading with the player or changing dimension. Nothing
        // here tells the level the entity is gone.
        stopRiding();
        for (Entity passenger : List.copyOf(passengers))
            passenger.stopRiding();
    }

    public boolean shouldBeSaved() {
        return true;
    }

    /**
     * Writes only the subclass data, whereas Minecraft's also stores the type id, position,
     * motion, rotation and UUID.
     */
    public boolean save(ValueOutput output) {
        addAdditionalSaveData(output);
        return true;
    }

    public boolean saveAsPassenger(ValueOutput output) {
        return save(output);
    }

    // Riding (F13)

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean startRiding(Entity newVehicle) {
        if (newVehicle == this || newVehicle.isRemoved() || !newVehicle.canAddPassenger(this))
            return false;
        stopRiding();
        vehicle = newVehicle;
        newVehicle.passengers.add(this);
        newVehicle.positionRider(this);
        return true;
    }

    /** Leaves the vehicle; a living rider is put at the vehicle's dismount location. */
    public void stopRiding() {
        Entity old = vehicle;
        if (old == null)
            return;
        vehicle = null;
        old.removePassenger(this);
        if (this instanceof LivingEntity living)
            setPos(old.getDismountLocationForPassenger(living));
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers).reversed())
            passenger.stopRiding();
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0, dimensions.height(), 0);
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(x, getBoundingBox().maxY, z);
    }

    /** Host: puts a rider at this entity's position plus its attachment point. */
    public void positionRider(Entity passenger) {
        passenger.setPos(position().add(getPassengerAttachmentPoint(passenger, type.getDimensions(), 1)));
    }

    /**
     * Minecraft also has KILLED and UNLOADED_TO_CHUNK and gives each reason shouldDestroy and
     * shouldSave flags, none of which exist here.
     */
    public enum RemovalReason {
        DISCARDED,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }
}
