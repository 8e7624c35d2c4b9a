// Stand-in for Minecraft's net.minecraft.client.input.KeyEvent.
package net.minecraft.client.input;

/** A key press: {@code input()} is the GLFW key code. */
public record KeyEvent(int key, int scancode, int modifiers) {
    public static final int MOD_SHIFT = 1;
    public static final int MOD_CONTROL = 2;
    /** Host: the GLFW key codes the stand-in reads. */
    public static final int SPACE = 32, ESCAPE = 256, ENTER = 257, TAB = 258, BACKSPACE = 259, DELETE = 261,
            RIGHT = 262, LEFT = 263, HOME = 268, END = 269, KEYPAD_ENTER = 335;

    /** Host: a key without modifiers. */
    public KeyEvent(int key) {
        this(key, 0, 0);
    }

    public int input() {
        return key;
    }

    public boolean isEscape() {
        return key == ESCAPE;
    }

    public boolean isConfirmation() {
        return key == ENTER || key == KEYPAD_ENTER;
    }

    /** Host: what presses a focused button (Enter or Space). */
    public boolean isSelection() {
        return isConfirmation() || key == SPACE;
    }

    public boolean isLeft() {
        return key == LEFT;
    }

    public boolean isRight() {
        return key == RIGHT;
    }

    public boolean hasShiftDown() {
        return (modifiers & MOD_SHIFT) != 0;
    }
}
