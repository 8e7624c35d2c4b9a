// Stand-in for JEI's mezz.jei.api.gui.handlers.IGuiProperties.
package mezz.jei.api.gui.handlers;

import net.minecraft.client.gui.screens.Screen;

/** The area of a screen that JEI's overlay keeps clear of. */
public interface IGuiProperties {
    Class<? extends Screen> screenClass();

    int guiLeft();

    int guiTop();

    int guiXSize();

    int guiYSize();

    int screenWidth();

    int screenHeight();
}
