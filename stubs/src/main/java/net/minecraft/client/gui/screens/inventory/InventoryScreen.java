// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.InventoryScreen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

/** Only the entity-preview helper the mod calls. */
public final class InventoryScreen {
    private InventoryScreen() {
    }

    /** Draws an entity turned toward the mouse; the stand-in draws a placeholder box over the area. */
    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1,
            int scale, float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        graphics.fill(x0, y0, x1, y1, 0x20FFFFFF);
    }
}
