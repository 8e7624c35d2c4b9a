// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.MerchantScreen.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffers;

/** The villager trade screen: 7 offer buttons (88x20, shown per offer), the trade art, a scroller and the labels. */
public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
    private static final Identifier VILLAGER_LOCATION = Identifier.withDefaultNamespace("textures/gui/container/villager.png");
    private static final Component TRADES_LABEL = Component.translatable("merchant.trades");
    private final List<Button> offerButtons = new ArrayList<>();
    private int shopItem;

    public MerchantScreen(MerchantMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 276, 166);
        inventoryLabelX = 107;
    }

    @Override
    protected void init() {
        super.init();
        offerButtons.clear();
        for (int i = 0; i < 7; i++) {
            int index = i;
            // A click only stores the row index; Minecraft's screen adds the scroll offset and
            // passes the choice to the menu and, by packet, to the server.
            offerButtons.add(addRenderableWidget(new Button.Plain(leftPos + 5, topPos + 18 + 20 * i, 88, 20,
                    Component.empty(), button -> shopItem = index, Button.DEFAULT_NARRATION) {
            }));
        }
    }

    /** Host: the offer last chosen. */
    public int getShopItem() {
        return shopItem;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.blit(RenderPipelines.GUI_TEXTURED, VILLAGER_LOCATION, leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, 512, 256);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (int i = 0; i < offerButtons.size(); i++)
            offerButtons.get(i).visible = i < menu.getOffers().size();
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        extractScroller(graphics, leftPos, topPos, mouseX, mouseY, menu.getOffers());
    }

    private void extractScroller(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY, MerchantOffers offers) {
        // Minecraft draws a scroller sprite that moves with the scroll offset; here a fixed bar is
        // filled, lighter once there are more than 7 offers.
        graphics.fill(left + 94, top + 18, left + 100, top + 45, offers.size() > 7 ? 0xFFC6C6C6 : 0xFF8B8B8B);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int level = menu.getTraderLevel();
        Component name = level > 0 && level <= 5 && menu.showProgressBar()
                ? Component.translatable("merchant.title", title, Component.translatable("merchant.level." + level))
                : title;
        graphics.text(font, name, 49 + imageWidth / 2 - font.width(name) / 2, 6, GuiGraphicsExtractor.LABEL_COLOR, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, GuiGraphicsExtractor.LABEL_COLOR, false);
        graphics.text(font, TRADES_LABEL, 5 - font.width(TRADES_LABEL) / 2 + 48, 6, GuiGraphicsExtractor.LABEL_COLOR, false);
    }
}
