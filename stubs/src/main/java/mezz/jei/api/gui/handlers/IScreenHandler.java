// Stand-in for JEI's mezz.jei.api.gui.handlers.IScreenHandler.
package mezz.jei.api.gui.handlers;

import net.minecraft.client.gui.screens.Screen;

@FunctionalInterface
public interface IScreenHandler<T extends Screen> {
    /** The screen's area, or null. */
    IGuiProperties apply(T screen);
}
