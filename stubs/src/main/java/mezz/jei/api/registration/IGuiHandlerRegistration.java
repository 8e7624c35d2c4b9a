// Stand-in for JEI's mezz.jei.api.registration.IGuiHandlerRegistration.
package mezz.jei.api.registration;

import mezz.jei.api.gui.handlers.IScreenHandler;
import net.minecraft.client.gui.screens.Screen;

public interface IGuiHandlerRegistration {
    /** The handler gives the area of every open screen that is an instance of {@code screenClass}. */
    <T extends Screen> void addGenericGuiScreenHandler(Class<? super T> screenClass, IScreenHandler<T> handler);
}
