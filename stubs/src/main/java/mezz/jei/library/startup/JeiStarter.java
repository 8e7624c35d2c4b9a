// Stand-in for JEI's mezz.jei.library.startup.JeiStarter.
package mezz.jei.library.startup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.gui.handlers.IScreenHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;

/**
 * Host: JEI's start and the part of its runtime the mod reaches. The loader finds the plugin classes its own way
 * and passes their names; JEI constructs each plugin and collects its screen handlers.
 */
public final class JeiStarter {
    private static final List<Identifier> PLUGINS = new ArrayList<>();
    private static final Map<Class<?>, IScreenHandler<?>> HANDLERS = new LinkedHashMap<>();

    private JeiStarter() {
    }

    /** Host: constructs the plugins (no arguments) and calls their registerGuiHandlers. */
    public static void start(List<String> pluginClasses) {
        IGuiHandlerRegistration registration = new IGuiHandlerRegistration() {
            @Override
            public <T extends Screen> void addGenericGuiScreenHandler(Class<? super T> screenClass, IScreenHandler<T> handler) {
                HANDLERS.put(screenClass, handler);
            }
        };
        try {
            for (String name : pluginClasses) {
                IModPlugin plugin = (IModPlugin) Class.forName(name).getConstructor().newInstance();
                PLUGINS.add(plugin.getPluginUid());
                plugin.registerGuiHandlers(registration);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create a JEI plugin", e);
        }
    }

    /** Host: the uids of the plugins started. */
    public static List<Identifier> plugins() {
        return List.copyOf(PLUGINS);
    }

    /** Host: the area the first handler whose class the screen is an instance of gives, or null (JEI then covers it). */
    @SuppressWarnings("unchecked")
    public static IGuiProperties getGuiProperties(Screen screen) {
        for (Map.Entry<Class<?>, IScreenHandler<?>> entry : HANDLERS.entrySet())
            if (entry.getKey().isInstance(screen))
                return ((IScreenHandler<Screen>) entry.getValue()).apply(screen);
        return null;
    }

    /** Host: the screen classes handled, in registration order. */
    public static List<Class<?>> handledScreens() {
        return List.copyOf(HANDLERS.keySet());
    }
}
