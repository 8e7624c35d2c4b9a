// Stand-in for Minecraft's net.minecraft.network.chat.Component.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

/** A text: contents (literal or translatable), a style and appended siblings. */
public interface Component {
    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text: the literal text or the translated key, then the siblings. */
    default String getString() {
        StringBuilder text = new StringBuilder(getContents().text());
        for (Component sibling : getSiblings())
            text.append(sibling.getString());
        return text.toString();
    }

    default MutableComponent copy() {
        return new MutableComponent(getContents(), getSiblings(), getStyle());
    }

    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.forward(getString(), getStyle());
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(new PlainTextContents(text));
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, args));
    }
}
