// Stand-in for Minecraft's net.minecraft.client.MouseHandler.
package net.minecraft.client;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

/** Host: the mouse, in GUI pixels: moves, presses, releases and scrolls go to the open screen (F16). */
public class MouseHandler {
    private final Minecraft minecraft;
    private double x;
    private double y;
    private int heldButton = -1;
    private int modifiers;

    MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return x;
    }

    public double ypos() {
        return y;
    }

    /** Shift held with the next clicks. */
    public void setShiftDown(boolean down) {
        modifiers = down ? modifiers | KeyEvent.MOD_SHIFT : modifiers & ~KeyEvent.MOD_SHIFT;
    }

    private MouseButtonEvent event(int button) {
        return new MouseButtonEvent(x, y, new MouseButtonInfo(button, modifiers));
    }

    /** Moves the mouse; with a button held, the screen gets mouseDragged. */
    public boolean moveTo(double x, double y) {
        double dx = x - this.x;
        double dy = y - this.y;
        this.x = x;
        this.y = y;
        return heldButton >= 0 && minecraft.screen != null && minecraft.screen.mouseDragged(event(heldButton), dx, dy);
    }

    public boolean press(double x, double y, int button) {
        return press(x, y, button, false);
    }

    public boolean press(double x, double y, int button, boolean doubleClick) {
        moveTo(x, y);
        heldButton = button;
        return minecraft.screen != null && minecraft.screen.mouseClicked(event(button), doubleClick);
    }

    public boolean release(double x, double y, int button) {
        moveTo(x, y);
        heldButton = -1;
        return minecraft.screen != null && minecraft.screen.mouseReleased(event(button));
    }

    /** Press and release at one point; true if the press was taken. */
    public boolean click(double x, double y, int button) {
        boolean taken = press(x, y, button);
        release(x, y, button);
        return taken;
    }

    /** Press at the first point, drag through the others, release at the last. */
    public void drag(int button, double[]... points) {
        press(points[0][0], points[0][1], button);
        for (int i = 1; i < points.length; i++)
            moveTo(points[i][0], points[i][1]);
        release(points[points.length - 1][0], points[points.length - 1][1], button);
    }

    /** The wheel: positive {@code vertical} scrolls up. */
    public boolean scroll(double x, double y, double vertical) {
        moveTo(x, y);
        return minecraft.screen != null && minecraft.screen.mouseScrolled(x, y, 0, vertical);
    }
}
