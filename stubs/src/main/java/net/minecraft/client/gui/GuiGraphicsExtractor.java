// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor.
package net.minecraft.client.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * One GUI frame drawn into a headless {@link BufferedImage} ({@code scale} image pixels per GUI pixel): fills and
 * text for real, textures from {@code assets/<ns>/<path>} (a blank box when missing), items as placeholder boxes.
 * The pose is honoured for translation and scale. Texts, blits, items and the tooltip are recorded.
 */
public class GuiGraphicsExtractor {
    /** The colour of {@link #textRenderer()} labels. */
    public static final int LABEL_COLOR = 0xFF404040;
    private static final Map<Identifier, Optional<BufferedImage>> TEXTURES = new ConcurrentHashMap<>();
    private final int scale;
    private final BufferedImage image;
    private final Graphics2D canvas;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(32);
    private final Font font;
    private final ResourceManager resources;
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<Blit> blits = new ArrayList<>();
    private final List<DrawnItem> items = new ArrayList<>();
    private List<FormattedCharSequence> pendingTooltip;
    private int tooltipX;
    private int tooltipY;
    private List<String> tooltip = List.of();

    /** Host: a frame of {@code guiWidth} x {@code guiHeight} GUI pixels, cleared to {@code background}. */
    public GuiGraphicsExtractor(int guiWidth, int guiHeight, int scale, Font font, ResourceManager resources, int background) {
        this.scale = scale;
        this.font = font;
        this.resources = resources;
        image = new BufferedImage(guiWidth * scale, guiHeight * scale, BufferedImage.TYPE_INT_ARGB);
        canvas = image.createGraphics();
        canvas.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        canvas.setColor(new Color(background, true));
        canvas.fillRect(0, 0, image.getWidth(), image.getHeight());
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        Vector2f a = pose.transformPosition(Math.min(x0, x1), Math.min(y0, y1), new Vector2f());
        Vector2f b = pose.transformPosition(Math.max(x0, x1), Math.max(y0, y1), new Vector2f());
        canvas.setColor(new Color(color, true));
        rect(a, b);
    }

    private void rect(Vector2f a, Vector2f b) {
        int left = Math.round(Math.min(a.x, b.x) * scale);
        int top = Math.round(Math.min(a.y, b.y) * scale);
        canvas.fillRect(left, top, Math.round(Math.max(a.x, b.x) * scale) - left, Math.round(Math.max(a.y, b.y) * scale) - top);
    }

    /** Draws the {@code width} x {@code height} region at (u, v) of a {@code textureWidth} x {@code textureHeight} texture. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        Vector2f a = pose.transformPosition(x, y, new Vector2f());
        Vector2f b = pose.transformPosition(x + width, y + height, new Vector2f());
        BufferedImage source = texture(texture);
        blits.add(new Blit(texture, Math.round(a.x), Math.round(a.y), Math.round(b.x - a.x), Math.round(b.y - a.y), source != null));
        if (source == null) {
            canvas.setColor(new Color(0x30FFFFFF, true));
            rect(a, b);
            canvas.setColor(new Color(0x80FFFFFF, true));
            canvas.drawRect(Math.round(a.x * scale), Math.round(a.y * scale), Math.round((b.x - a.x) * scale) - 1,
                    Math.round((b.y - a.y) * scale) - 1);
            return;
        }
        float sx = source.getWidth() / (float) textureWidth;
        float sy = source.getHeight() / (float) textureHeight;
        canvas.drawImage(source, Math.round(a.x * scale), Math.round(a.y * scale), Math.round(b.x * scale), Math.round(b.y * scale),
                Math.round(u * sx), Math.round(v * sy), Math.round((u + width) * sx), Math.round((v + height) * sy), null);
    }

    private BufferedImage texture(Identifier id) {
        return TEXTURES.computeIfAbsent(id, key -> {
            var resource = resources.getResource(key);
            if (resource.isEmpty())
                return Optional.empty();
            try (InputStream in = resource.get().open()) {
                return Optional.ofNullable(ImageIO.read(in));
            } catch (IOException e) {
                return Optional.empty();
            }
        }).orElse(null);
    }

    /** Host: forgets the loaded textures (after a test registers new ones). */
    public static void clearTextureCache() {
        TEXTURES.clear();
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        draw(text, Style.EMPTY, x, y, color, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        draw(text.getString(), text.getStyle(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        draw(text.text(), text.style(), x, y, color, shadow);
    }

    /** Labels in the default label colour, without shadow. */
    public TextRenderer textRenderer() {
        return (x, y, text) -> text(font, text, x, y, LABEL_COLOR, false);
    }

    /** The style's colour wins over {@code color}'s; text whose alpha is 0 is not drawn. */
    private void draw(String text, Style style, int x, int y, int color, boolean shadow) {
        if (color >>> 24 == 0 || text.isEmpty())
            return;
        int argb = style.getColor() != null ? color & 0xFF000000 | style.getColor() & 0xFFFFFF : color;
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        texts.add(new DrawnText(text, Math.round(at.x), Math.round(at.y), argb));
        if (shadow)
            glyphs(text, style.isBold(), x + 1, y + 1, argb & 0xFF000000 | (argb & 0xFCFCFC) >> 2);
        glyphs(text, style.isBold(), x, y, argb);
    }

    private void glyphs(String text, boolean bold, int x, int y, int argb) {
        float height = new Vector2f(pose.m10(), pose.m11()).length();
        canvas.setColor(new Color(argb, true));
        canvas.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, bold ? java.awt.Font.BOLD : java.awt.Font.PLAIN,
                Math.max(1, Math.round(9 * height * scale))));
        int advance = 0;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            int codepoint = text.codePointAt(i);
            Vector2f at = pose.transformPosition(x + advance, y + 7.5F, new Vector2f());
            canvas.drawString(new String(Character.toChars(codepoint)), at.x * scale, at.y * scale);
            advance += Font.advance(codepoint, bold);
        }
    }

    /** An item as a 16x16 placeholder box in a colour of its id, with its initials. */
    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty())
            return;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        Vector2f a = pose.transformPosition(x, y, new Vector2f());
        Vector2f b = pose.transformPosition(x + 16, y + 16, new Vector2f());
        items.add(new DrawnItem(stack.copy(), Math.round(a.x), Math.round(a.y)));
        canvas.setColor(new Color(0xFF202020, true));
        rect(a, b);
        Vector2f c = pose.transformPosition(x + 1, y + 1, new Vector2f());
        Vector2f d = pose.transformPosition(x + 15, y + 15, new Vector2f());
        canvas.setColor(new Color(0xFF404040 + (String.valueOf(id).hashCode() & 0x7F7F7F), true));
        rect(c, d);
        canvas.setColor(Color.WHITE);
        canvas.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, Math.max(1, Math.round((d.y - c.y) * scale / 2))));
        String path = id == null ? "?" : id.getPath();
        String initials = path.substring(0, Math.min(2, path.length())).toUpperCase();
        canvas.drawString(initials, (c.x + 1) * scale, (c.y + (d.y - c.y) * 0.65F) * scale);
    }

    public void fakeItem(ItemStack stack, int x, int y) {
        item(stack, x, y);
    }

    /** The stack's count in the slot's lower right corner, when it is not 1. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            text(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFFFF, true);
        }
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
        setTooltipForNextFrame(lines, x, y);
    }

    public void setTooltipForNextFrame(List<FormattedCharSequence> lines, int x, int y) {
        pendingTooltip = List.copyOf(lines);
        tooltipX = x;
        tooltipY = y;
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        setTooltipForNextFrame(Screen.getTooltipFromItem(Minecraft.getInstance(), stack).stream()
                .map(Component::getVisualOrderText).toList(), x, y);
    }

    /** Host: end of the frame: draws the tooltip set during it, at the last request's position. */
    public void finishFrame() {
        if (pendingTooltip == null || pendingTooltip.isEmpty())
            return;
        List<FormattedCharSequence> lines = pendingTooltip;
        pendingTooltip = null;
        tooltip = lines.stream().map(FormattedCharSequence::text).toList();
        int width = lines.stream().mapToInt(font::width).max().orElse(0);
        int x = tooltipX + 12;
        int y = tooltipY - 12;
        pose.pushMatrix();
        pose.identity();
        fill(x - 3, y - 3, x + width + 3, y + lines.size() * 10 + 1, 0xF0100010);
        fill(x - 3, y - 3, x + width + 3, y - 2, 0x505000FF);
        for (int i = 0; i < lines.size(); i++)
            text(font, lines.get(i), x, y + i * 10, 0xFFFFFFFF, true);
        pose.popMatrix();
    }

    /** Host: the frame. */
    public BufferedImage image() {
        return image;
    }

    /** Host: writes the frame as a PNG, as the screenshot key does. */
    public void save(Path file) {
        try {
            if (file.getParent() != null)
                Files.createDirectories(file.getParent());
            ImageIO.write(image, "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Host: every text drawn, in order, at its GUI position after the pose. */
    public List<DrawnText> texts() {
        return texts;
    }

    /** Host: the drawn texts joined by new lines. */
    public String visibleText() {
        return texts.stream().map(DrawnText::text).collect(Collectors.joining("\n"));
    }

    /** Host: every texture blit, found or not. */
    public List<Blit> blits() {
        return blits;
    }

    /** Host: every item drawn. */
    public List<DrawnItem> items() {
        return items;
    }

    /** Host: the lines of the tooltip drawn at the end of the frame (empty when none). */
    public List<String> tooltip() {
        return tooltip;
    }

    /** What {@link #textRenderer()} returns. */
    @FunctionalInterface
    public interface TextRenderer {
        void accept(int x, int y, Component text);
    }

    /** Host. */
    public record DrawnText(String text, int x, int y, int color) {
    }

    /** Host. */
    public record Blit(Identifier texture, int x, int y, int width, int height, boolean found) {
    }

    /** Host. */
    public record DrawnItem(ItemStack stack, int x, int y) {
    }
}
