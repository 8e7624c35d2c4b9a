package fr.jalrano.roulette.fabric;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;

/**
 * One game as a player plays it: the mod loaded by the Fabric stand-in loader, an integrated server on a save
 * folder, and Alice joined with the client connected. Floor blocks stand at y = -1.
 */
final class Play implements AutoCloseable {
    static {
        // Fabric boots once, when this class is first loaded, so every test that builds a Play
        // shares it.
        FabricLoaderImpl.boot();
    }

    final Minecraft mc = Minecraft.getInstance();
    final Path save;
    MinecraftServer server;
    ServerPlayer player;

    Play(Path save) {
        this.save = save;
        start();
    }

    private void start() {
        server = new MinecraftServer(save);
        server.start();
        player = server.join("Alice");
        mc.connect(player);
        // One tick after the connection lets the join settle on both sides.
        tick(1);
    }

    /** Stops the server and starts it again from the same save, as an admin restarting it. */
    void restart() {
        // A new server object starts on the same save path. Any level, player or block entity
        // taken before the restart belongs to the stopped server.
        close();
        start();
    }

    ServerLevel level() {
        return server.overworld();
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Each tick runs the server first and then the client, so the client sees that tick's
            // changes.
            server.tickServer();
            mc.tick();
        }
    }

    void creative() {
        player.setGameMode(GameType.CREATIVE);
        mc.gameMode.setLocalMode(GameType.CREATIVE);
    }

    /** Puts the stack in Alice's selected hotbar slot; the client sees it after a tick. */
    void hold(ItemLike item, int count) {
        // This replaces whatever was in the selected slot.
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), new ItemStack(item, count));
        tick(1);
    }

    /** A right click on the top face of the block at {@code pos}, then a tick. */
    void use(BlockPos pos) {
        use(pos, Direction.UP);
    }

    void use(BlockPos pos, Direction face) {
        mc.useOnBlock(pos, face);
        tick(1);
    }

    /** Places the item on the floor block at {@code floor}. */
    void place(ItemLike item, BlockPos floor) {
        hold(item, 1);
        // Using the top face of the floor block places the item in the cell above it.
        use(floor);
    }

    /** The key of the last overlay message Alice got, or null. */
    String overlay() {
        List<Component> messages = player.getOverlayMessages();
        // The result is null when no overlay came. A translatable message gives its key; any other
        // gives its text.
        return messages.isEmpty() ? null
                : messages.getLast().getContents() instanceof TranslatableContents t ? t.getKey()
                : messages.getLast().getString();
    }

    List<ItemEntity> drops() {
        // Item entities already removed, such as picked-up ones, are left out.
        return level().getAllEntities().stream()
                .filter(e -> e instanceof ItemEntity && !e.isRemoved()).map(e -> (ItemEntity) e).toList();
    }

    /** Alice picks up every dropped item she may; how many of {@code item} she then holds in all. */
    int pickUp(ItemLike item) {
        // The count covers everything she holds, including items she had before, so callers
        // subtract.
        drops().forEach(drop -> drop.playerTouch(player));
        return count(item);
    }

    int count(ItemLike item) {
        // Armour and offhand slots are not counted.
        return player.getInventory().getNonEquipmentItems().stream()
                .filter(stack -> stack.is(item.asItem())).mapToInt(ItemStack::getCount).sum();
    }

    @Override
    public void close() {
        // The client disconnects before the server stops.
        mc.disconnect();
        server.stop();
    }
}
