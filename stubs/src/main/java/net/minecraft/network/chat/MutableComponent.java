// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

/** A component whose style and siblings can be changed; the changers return this. */
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings;
    private Style style;

    public MutableComponent(ComponentContents contents, List<Component> siblings, Style style) {
        this.contents = contents;
        this.siblings = new ArrayList<>(siblings);
        this.style = style;
    }

    public static MutableComponent create(ComponentContents contents) {
        return new MutableComponent(contents, List.of(), Style.EMPTY);
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        // This is a read-only view, so siblings can only be added through append; the game's
        // MutableComponent returns its own mutable list.
        return Collections.unmodifiableList(siblings);
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats)
            style = style.applyFormat(format);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public MutableComponent withColor(int rgb) {
        style = style.withColor(rgb);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent c && contents.equals(c.contents) && style.equals(c.style)
                && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contents, style, siblings);
    }

    @Override
    public String toString() {
        return "Component{" + contents + (style.equals(Style.EMPTY) ? "" : ", " + style)
                + (siblings.isEmpty() ? "" : ", siblings=" + siblings) + "}";
    }
}
