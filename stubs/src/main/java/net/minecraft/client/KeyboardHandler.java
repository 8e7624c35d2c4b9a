// Stand-in for Minecraft's net.minecraft.client.KeyboardHandler.
package net.minecraft.client;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

/** Host: key presses (GLFW codes) and typed characters go to the open screen (F16). */
public class KeyboardHandler {
    private final Minecraft minecraft;

    KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public boolean press(int key) {
        return press(key, 0);
    }

    public boolean press(int key, int modifiers) {
        return minecraft.screen != null && minecraft.screen.keyPressed(new KeyEvent(key, 0, modifiers));
    }

    public boolean type(int codepoint) {
        return minecraft.screen != null && minecraft.screen.charTyped(new CharacterEvent(codepoint));
    }

    /** Types each character of the text. */
    public void type(String text) {
        text.codePoints().forEach(this::type);
    }
}
