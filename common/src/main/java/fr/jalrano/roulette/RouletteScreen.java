/*
 * Draws the roulette betting screen and lets the player launch a spin once exactly one color holds
 * a stake. The menu's stakedColor() drives three things: whether the play button is active, which
 * table areas are veiled, and which hint is shown. The button is refreshed right after it is built
 * and again on every container tick. Pressing it only forwards a button click to the container.
 */
package fr.jalrano.roulette;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/** Le plateau de la roulette : mise sur une couleur et lancement de la partie. */
public final class RouletteScreen extends CasinoBetScreen<RouletteMenu> {
    private static final Identifier TEXTURE = RouletteMod.id("textures/gui/roulette.png");
    /**
     * Indexed by color code (0 red, 1 black, 2 green), the same numbering RouletteSpin.color
     * returns, so stakedColor() can index it directly.
     */
    private static final String[] COLORS = {"gui.roulettecasino.red", "gui.roulettecasino.black", "gui.roulettecasino.green"};
    private static final int[] HINT_COLORS = {0xFF7070, 0xAAB6CC, 0x6ED89C};
    private static final int VEIL = 0xB4313B36;

    private Button playButton;

    public RouletteScreen(RouletteMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Position du titre de l'inventaire ; le menu suit le glisser sur les cases.
        this.inventoryLabelX = 31;
        this.inventoryLabelY = 165;
        menu.followDrag(this.quickCraftSlots);
    }

    @Override
    protected void init() {
        // The parent init sets leftPos, so the override below must come after it; the button
        // bounds then use the adjusted left edge.
        super.init();
        // La fenêtre est recalée après l'init parente.
        this.leftPos = windowLeft();
        // Lance la partie ; le bouton n'est actif que si une mise est posée.
        this.playButton = this.addRenderableWidget(Button
                .builder(Component.translatable("gui.roulettecasino.play"),
                        button -> {
                            if (this.minecraft != null && this.minecraft.gameMode != null) {
                                // Sends button id 0 for this container through the game-mode click
                                // path; the screen itself changes nothing.
                                this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 0);
                            }
                        })
                .bounds(this.leftPos + 76, this.topPos + 137, 72, 18).build());
        // Sets the initial state at once, because the first tick has not run yet when the screen
        // opens.
        this.updatePlayButton();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The stake changes as the player moves items, so the button state is rechecked on every
        // tick.
        this.updatePlayButton();
    }

    /** Actif seulement quand une seule couleur est misée. */
    private void updatePlayButton() {
        if (this.playButton != null) {
            this.playButton.active = this.menu.stakedColor() >= 0;
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // The whole 366×266 texture is drawn 1:1 from its top-left corner.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, this.leftPos, this.topPos, 0.0F, 0.0F, 366, 266, 366, 266);
        // voile sur les couleurs non misées
        int stakedColor = this.menu.stakedColor();
        // The stakedColor check in the loop header skips all veils when nothing is staked or
        // several colors are.
        for (int i = 0; stakedColor >= 0 && i < 3; i++) {
            if (i == stakedColor) continue;
            // Chips sit 64 px apart, 48 px wide: for color 1 the veil spans leftPos+97 to
            // leftPos+145.
            int chipX = this.leftPos + 33 + 64 * i;
            graphics.fill(chipX, this.topPos + 27, chipX + 48, this.topPos + 27 + 44, VEIL);
            // Each arrow veil is 21 px wide, from arrowX-2 to arrowX+19, and 61 px tall from
            // topPos+72.
            int arrowX = this.leftPos + 48 + 64 * i;
            graphics.fill(arrowX - 2, this.topPos + 72, arrowX + 19, this.topPos + 72 + 61, VEIL);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        header(graphics, "gui.roulettecasino.header_top", "gui.roulettecasino.header_bottom");

        int staked = this.menu.stakedColor();
        // -2 : plusieurs couleurs misées, le message passe en rouge
        MutableComponent hint = staked >= 0
                ? Component.translatable("gui.roulettecasino.roulette.picked",
                        Component.translatable(COLORS[staked]).withColor(HINT_COLORS[staked]))
                : Component.translatable(staked == RouletteMenu.SEVERAL ? "gui.roulettecasino.roulette.several"
                : "gui.roulettecasino.roulette.pick");
        // The hint is fitted into a 190 px wide band and centered; it turns red only for the
        // SEVERAL case.
        CasinoText.fitted(graphics, this.font, hint, 111, 11, 190, staked == RouletteMenu.SEVERAL ? 0xFFFF6B5B : 0xFFFFFFFF,
                true, CasinoText.Align.CENTER);

        graphics.textRenderer().accept(this.inventoryLabelX, this.inventoryLabelY,
                this.playerInventoryTitle.copy().withStyle(ChatFormatting.WHITE));

        String[] colors = {"gui.roulettecasino.red", "gui.roulettecasino.black", "gui.roulettecasino.green"};
        for (int color = 0; color < 3; color++) {
            MutableComponent label = Component.translatable(colors[color]).withStyle(ChatFormatting.WHITE,
                    ChatFormatting.BOLD);
            // Green pays ×36, red and black pay ×2.
            MutableComponent payout = Component.literal(color == 2 ? "\u00D736" : "\u00D72").withStyle(ChatFormatting.GOLD);
            // Rows start at y 69, 116 and 163.
            int top = 69 + 47 * color;
            // The label gets the space from x 280 to 3 px before the right-aligned payout: with a
            // 12 px payout, that leaves 351-12-3-280 = 56 px.
            fitted(graphics, label, 280, top, 351 - this.font.width(payout) - 3 - 280, CasinoText.Align.LEFT);
            graphics.textRenderer().accept(351 - this.font.width(payout), top, payout);
        }
    }
}
