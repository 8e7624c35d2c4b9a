// Stand-in for Minecraft's net.minecraft.client.Minecraft.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The one client of the JVM. Host: {@link #connect} joins it to a server player of the integrated server,
 * {@link #tick} is F15, {@link #render} draws the open screen into an image, {@link #mouseHandler} and
 * {@link #keyboardHandler} send input to it, {@link #useOnBlock} and {@link #useItem} are the right clicks.
 */
public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    public final Gui gui = new Gui(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    private final ResourceManager resourceManager = new ResourceManager();
    private final SoundManager soundManager = new SoundManager(resourceManager);
    private final MusicManager musicManager = new MusicManager();
    private final BlockColors blockColors = new BlockColors();
    private ClientPacketListener connection;
    private int guiWidth = 640;
    private int guiHeight = 360;
    private int guiScale = 2;
    private GuiGraphicsExtractor lastFrame;

    private Minecraft() {
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
            instance.reloadLanguage();
        }
        return instance;
    }

    /** Host: loads {@code assets/<ns>/lang/en_us.json} for every namespace in the registries, and minecraft. */
    public void reloadLanguage() {
        Set<String> namespaces = new LinkedHashSet<>(List.of("minecraft"));
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.ENTITY_TYPE,
                BuiltInRegistries.MENU, BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.CREATIVE_MODE_TAB))
            for (Identifier id : registry.keySet())
                namespaces.add(id.getNamespace());
        Language.loadFromClasspath(namespaces.toArray(String[]::new));
    }

    /** Closes the old screen, opens the new one at the GUI size (init). */
    public void setScreen(Screen screen) {
        if (this.screen != null && this.screen != screen)
            this.screen.removed();
        this.screen = screen;
        if (screen != null)
            screen.init(guiWidth, guiHeight);
    }

    public void setScreenAndShow(Screen screen) {
        setScreen(screen);
    }

    /** The integrated game pauses under a pause screen. */
    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /**
     * Host: joins the server player: a client level of its dimension, a local player with its name, position, game
     * mode and selected slot, the server level's loaded chunks and the player's inventory copied as a join sends them,
     * then the connection attached (the server's packets reach the client when it flushes).
     */
    public void connect(ServerPlayer serverPlayer) {
        if (connection != null)
            disconnect();
        reloadLanguage();
        ServerLevel serverLevel = serverPlayer.level();
        level = new ClientLevel(serverLevel.dimension());
        connection = new ClientPacketListener(this, serverPlayer.connection);
        gameMode = new MultiPlayerGameMode(connection, serverPlayer.gameMode.getGameModeForPlayer());
        player = new LocalPlayer(this, level, connection, serverPlayer.getName().getString());
        player.setPos(serverPlayer.position());
        player.setYRot(serverPlayer.getYRot());
        player.setXRot(serverPlayer.getXRot());
        player.getInventory().setSelectedSlot(serverPlayer.getInventory().getSelectedSlot());
        level.addFreshEntity(player);
        level.setGameTime(serverLevel.getGameTime());
        for (LevelChunk chunk : serverLevel.getLoadedChunks()) {
            List<ClientboundBlockEntityDataPacket> blockEntities = new ArrayList<>();
            for (BlockEntity blockEntity : chunk.getBlockEntities().values())
                blockEntities.add(ClientboundBlockEntityDataPacket.create(blockEntity));
            connection.handleLevelChunk(new ClientboundLevelChunkWithLightPacket(chunk.getPos().x(), chunk.getPos().z(),
                    java.util.Map.copyOf(chunk.getBlockStates()), blockEntities));
        }
        for (int i = 0; i < serverPlayer.inventoryMenu.slots.size(); i++)
            player.inventoryMenu.setItem(i, serverPlayer.inventoryMenu.getSlot(i).getItem().copy());
        serverPlayer.connection.setClientListener(connection);
    }

    /** Host: leaves the server (the server player stays until the server's leave()): hook, screen closed, sounds stopped, level dropped. */
    public void disconnect() {
        if (connection == null)
            return;
        ClientHooks.get().disconnected(this, connection);
        connection.getServerConnection().setClientListener(null);
        setScreen(null);
        soundManager.stopAll();
        level.clear();
        level = null;
        player = null;
        gameMode = null;
        connection = null;
    }

    /** Host (F15): the screen's tick, the loader's end-of-tick hook, then the sound manager. */
    public void tick() {
        if (screen != null)
            screen.tick();
        if (level != null && player != null)
            level.animateTick(player.blockPosition().getX(), player.blockPosition().getY(), player.blockPosition().getZ());
        ClientHooks.get().clientTickEnd(this);
        soundManager.tick(isPaused());
    }

    /** Host: the GUI size in GUI pixels and image pixels per GUI pixel; the open screen is laid out again. */
    public void resize(int width, int height, int scale) {
        guiWidth = width;
        guiHeight = height;
        guiScale = scale;
        if (screen != null)
            screen.init(width, height);
    }

    public int getGuiWidth() {
        return guiWidth;
    }

    public int getGuiHeight() {
        return guiHeight;
    }

    /** Host: one frame of the open screen at the mouse position: its background, then extractRenderState, then the tooltip. */
    public GuiGraphicsExtractor render() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(guiWidth, guiHeight, guiScale, font, resourceManager, 0xFF3A4654);
        if (screen != null) {
            int mouseX = (int) mouseHandler.xpos();
            int mouseY = (int) mouseHandler.ypos();
            screen.extractBackground(graphics, mouseX, mouseY, 0);
            screen.extractRenderState(graphics, mouseX, mouseY, 0);
        }
        graphics.finishFrame();
        lastFrame = graphics;
        return graphics;
    }

    /** Host: the last frame rendered (null before the first). */
    public GuiGraphicsExtractor lastFrame() {
        return lastFrame;
    }

    /** Host: renders a frame and saves it as a PNG, as the screenshot key does. */
    public GuiGraphicsExtractor screenshot(Path file) {
        GuiGraphicsExtractor graphics = render();
        graphics.save(file);
        return graphics;
    }

    /**
     * Host: a right click on a block face: per hand, F2 on the client then sent; a consuming or FAIL result ends it;
     * else, holding an item, F14 (useItem). Mirrors the server's useOnBlock.
     */
    public InteractionResult useOnBlock(BlockPos pos, Direction face) {
        Vec3 location = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        BlockHitResult hit = new BlockHitResult(location, face, pos, false);
        InteractionResult result = InteractionResult.PASS;
        for (InteractionHand hand : InteractionHand.values()) {
            result = gameMode.useItemOn(player, hand, hit);
            if (result.consumesAction() || result == InteractionResult.FAIL)
                return result;
            if (!player.getItemInHand(hand).isEmpty()) {
                result = gameMode.useItem(player, hand);
                if (result.consumesAction())
                    return result;
            }
        }
        return result;
    }

    /** Host: a right click in the air: F14 per hand holding an item, until one consumes. */
    public InteractionResult useItem() {
        InteractionResult result = InteractionResult.PASS;
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.getItemInHand(hand).isEmpty())
                continue;
            result = gameMode.useItem(player, hand);
            if (result.consumesAction())
                return result;
        }
        return result;
    }
}
