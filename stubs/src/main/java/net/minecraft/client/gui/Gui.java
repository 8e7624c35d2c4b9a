// Stand-in for Minecraft's net.minecraft.client.gui.Gui.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** The in-game overlay; the mod only asks it for the open screen. */
public class Gui {
    private final Minecraft minecraft;

    /** Host. */
    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The open screen, or null. */
    public Screen screen() {
        return minecraft.screen;
    }
}
