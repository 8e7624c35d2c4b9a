// Stand-in for Minecraft's net.minecraft.world.entity.player.Player.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.HostHooks;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    /** The block reach used by isWithinBlockInteractionRange. */
    public static final double BLOCK_INTERACTION_RANGE = 4.5;
    private final String name;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;
    private final List<Component> overlayMessages = new ArrayList<>();

    /** Host: an offline-mode player; the UUID comes from the name. */
    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public abstract boolean isCreative();

    public abstract boolean isSpectator();

    public boolean hasInfiniteMaterials() {
        return isCreative();
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND)
            inventory.setItem(inventory.getSelectedSlot(), stack);
        else
            inventory.setOffhandItem(stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    /** Opens a menu; only the server player does it. */
    public OptionalInt openMenu(MenuProvider provider) {
        return OptionalInt.empty();
    }

    /** Closes the open menu on this side. */
    public void closeContainer() {
        doCloseContainer();
    }

    /** Host: runs the menu's removed() and goes back to the inventory menu. */
    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    /** Records the message; tests read {@link #getOverlayMessages}. */
    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
    }

    /** Host: every overlay message sent to this player, oldest first. */
    public List<Component> getOverlayMessages() {
        return overlayMessages;
    }

    /** Whether the block's box is within reach (4.5 + extra) of the eyes. */
    public boolean isWithinBlockInteractionRange(BlockPos pos, double extra) {
        Vec3 eye = getEyePosition();
        AABB box = new AABB(pos);
        double dx = Math.max(Math.max(box.minX - eye.x, 0), eye.x - box.maxX);
        double dy = Math.max(Math.max(box.minY - eye.y, 0), eye.y - box.maxY);
        double dz = Math.max(Math.max(box.minZ - eye.z, 0), eye.z - box.maxZ);
        double reach = BLOCK_INTERACTION_RANGE + extra;
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }

    /** Drops a stack from the eyes as an item entity (server only); null if nothing dropped. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, Prediction prediction) {
        if (stack.isEmpty() || level().isClientSide())
            return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    /** F13 (both sides): the loader's hook first; a result other than PASS, or a spectator, ends the interaction. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        InteractionResult result = HostHooks.get().useEntity(this, level(), hand, entity, new EntityHitResult(entity));
        return result != InteractionResult.PASS || isSpectator() ? result : entity.interact(this, hand);
    }
}
