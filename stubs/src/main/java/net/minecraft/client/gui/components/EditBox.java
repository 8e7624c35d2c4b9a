// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field: while focused it takes allowed characters up to its maximum length and the keys
 * Backspace, Delete, Left, Right, Home and End; the responder hears every change of the value.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean bordered = true;
    private boolean centered;
    private int textColor = 0xFFE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursor = Math.min(cursor, length);
            changed();
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    /** Host. */
    public int getCursorPosition() {
        return cursor;
    }

    public void setCursorPosition(int position) {
        cursor = Math.clamp(position, 0, value.length());
    }

    /** Inserts at the cursor what fits of the allowed characters of {@code text}. */
    public void insertText(String text) {
        StringBuilder allowed = new StringBuilder();
        text.codePoints().filter(c -> new CharacterEvent(c).isAllowedChatCharacter()).forEach(allowed::appendCodePoint);
        int room = maxLength - value.length();
        String inserted = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        if (inserted.isEmpty())
            return;
        value = value.substring(0, cursor) + inserted + value.substring(cursor);
        cursor += inserted.length();
        changed();
    }

    /** Deletes {@code count} characters after the cursor, or before it when negative. */
    public void deleteChars(int count) {
        int from = Math.clamp(cursor + Math.min(count, 0), 0, value.length());
        int to = Math.clamp(cursor + Math.max(count, 0), 0, value.length());
        if (from == to)
            return;
        value = value.substring(0, from) + value.substring(to);
        cursor = from;
        changed();
    }

    private void changed() {
        if (responder != null)
            responder.accept(value);
    }

    private boolean canConsumeInput() {
        return visible && isFocused() && active;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput())
            return false;
        if (event.isAllowedChatCharacter())
            insertText(Character.toString(event.codepoint()));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput())
            return false;
        // Only these six keys act here, while Minecraft's text field also has a selection, Shift
        // and Ctrl movement, Ctrl+A and the clipboard keys, none of which this stub knows.
        switch (event.input()) {
            case KeyEvent.BACKSPACE -> deleteChars(-1);
            case KeyEvent.DELETE -> deleteChars(1);
            case KeyEvent.LEFT -> setCursorPosition(cursor - 1);
            case KeyEvent.RIGHT -> setCursorPosition(cursor + 1);
            case KeyEvent.HOME -> setCursorPosition(0);
            case KeyEvent.END -> setCursorPosition(value.length());
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Puts the cursor at the clicked character. */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // This stub has no horizontal scrolling, so the offset is measured from the first
        // character, while Minecraft's field scrolls long text and counts from the first character
        // shown.
        String shown = font.plainSubstrByWidth(value, (int) event.x() - textX());
        setCursorPosition(shown.length());
    }

    private int textX() {
        int x = bordered ? getX() + 4 : getX();
        return centered ? getX() + (width - font.width(value)) / 2 : x;
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        if (bordered) {
            graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(x, y, x + width, y + height, 0xFF000000);
        }
        int textY = bordered ? y + (height - 8) / 2 : y;
        if (value.isEmpty() && hint != null && !isFocused())
            graphics.text(font, hint, textX(), textY, 0xFF808080, true);
        else
            graphics.text(font, value, textX(), textY, active ? textColor : 0xFF707070, true);
        if (isFocused()) {
            int cursorX = textX() + font.width(value.substring(0, cursor));
            // The cursor is drawn on every frame, without the blinking of Minecraft's field.
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFFD0D0D0);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, Component.translatable("narration.edit_box", value));
    }
}
