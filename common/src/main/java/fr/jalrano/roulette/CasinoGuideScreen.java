/*
 * Shows the casino guide as a paged book. The constructor loads a JSON list of pages, and each
 * page holds timed variants; a variant is a background texture plus item and text commands and
 * villager models. The page index and the tick counter age are shared state: phase() reads age to
 * pick the variant, stack() reads it to cycle planks, and turn() resets it when the page changes.
 * Every page change goes through turn(), which rebuilds the current page's buttons through init().
 * Each render pass collects the item areas that mouseClicked later tests.
 */
package fr.jalrano.roulette;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/*
 * Each page variant comes with one background texture; items, texts and villagers are drawn
 * over it from the page's commands. The buttons are ordinary vanilla buttons, invisible until
 * hovered and drawn as arrows or a soft wash only then.
 */
public final class CasinoGuideScreen extends Screen {
    private static final int W = 244;
    private static final int H = 356;
    private static final int FIT_DIVISIONS = 40;
    /**
     * Overflowing wrapped text shrinks in steps of 1/FIT_DIVISIONS, at most FIT_STEPS times, so
     * the smallest factor is 20/40 = 0.5.
     */
    private static final int FIT_STEPS = 20;

    /**
     * A right-clickable item square in unscaled page pixels, with the zero-based page it leads to.
     */
    private record ItemLink(int x, int y, int size, int page) {
    }

    private final JsonArray pages;
    /**
     * Item stacks by registry id, built on first use and kept while the screen lives.
     */
    private final Map<String, ItemStack> stacks = new HashMap<>();
    /**
     * Every item in the planks tag, which the "#minecraft:planks" ref cycles through.
     */
    private final List<ItemStack> planks = new ArrayList<>();
    /**
     * Refilled on each render pass from the current variant and cleared on page turns, so a click
     * never targets the previous page's items.
     */
    private final List<ItemLink> itemLinks = new ArrayList<>();
    /**
     * Display villagers, created only when a level exists; otherwise both stay null and the
     * entities loop skips them.
     */
    private final Villager villager;
    private final Villager croupier;

    /**
     * Zero-based index into pages, while JSON targets and the narration are one-based.
     */
    private int page;
    /**
     * Ticks since the last page turn.
     */
    private int age;
    private float scale;
    private int left;
    private int top;

    @SuppressWarnings("unchecked")
    public CasinoGuideScreen() {
        super(Component
                .translatable("item.roulettecasino.casino_guide"));
        // IO and runtime parse errors are wrapped in one IllegalStateException, so the screen
        // fails at construction rather than while drawing.
        try (BufferedReader reader = minecraft.getResourceManager()
                .getResourceOrThrow(RouletteMod.id("casino_guide.json"))
                .openAsReader()) {
            pages = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("pages");
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot load casino guide", e);
        }
        for (Holder<Item> plank : BuiltInRegistries.ITEM.getTagOrEmpty(
                TagKey.create(Registries.ITEM, Identifier.parse("minecraft:planks"))))
            planks.add(new ItemStack(plank.value()));
        // Keeps the list non-empty, so the modulo in stack() never divides by zero.
        if (planks.isEmpty())
            planks.add(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("minecraft:oak_planks"))));
        if (minecraft.level != null) {
            EntityType<Villager> type = (EntityType<Villager>) BuiltInRegistries.ENTITY_TYPE
                    .getValue(Identifier.parse("minecraft:villager"));
            villager = new Villager(type, minecraft.level);
            villager.setId(-1);
            croupier = new Villager(type, minecraft.level);
            croupier.setId(-2);
            // The croupier carries the mod's profession and is drawn for entity entries whose
            // "profession" flag is true.
            croupier.setVillagerData(croupier.getVillagerData()
                    .withProfession(BuiltInRegistries.VILLAGER_PROFESSION.wrapAsHolder(RouletteMod.CROUPIER)));
        } else {
            villager = null;
            croupier = null;
        }
    }

    private JsonObject currentPage() {
        return pages.get(page).getAsJsonObject();
    }

    /*
     * Index of the page variant to show: the page's durations are played in order and loop.
     */
    private int phase() {
        // Example: durations [30, 10] give a total of 40; at age 85, t = 5, below 30, so variant
        // 0; at age 115, t = 35, 35 - 30 = 5, then 5 - 10 < 0, so variant 1.
        JsonArray durations = currentPage().getAsJsonArray("durations");
        int total = 0;
        for (JsonElement duration : durations)
            total += duration.getAsInt();
        // Empty or all-zero durations would make the modulo divide by zero, so the first variant
        // is shown.
        if (total == 0)
            return 0;
        int t = age % total;
        for (int i = 0; i < durations.size(); i++) {
            t -= durations.get(i).getAsInt();
            if (t < 0)
                return i;
        }
        return 0;
    }

    @Override
    protected void init() {
        // Uniform factor, never above 1: small windows shrink the whole page.
        scale = Math.min(1f, Math.min((width - 24f) / W, (height - 20f) / H));
        // Example: a 300 by 400 window gives min(276/244, 380/356), about 1.07, capped to 1, so
        // left = 28 and top = 22.
        left = Math.round((width - W * scale) / 2f);
        top = Math.round((height - H * scale) / 2f);

        // Invisible buttons, drawn as arrows or a soft wash only while hovered.
        control(32, 283, 22, 18, "previous", -1, () -> turn(page - 1)).visible = page > 0;
        // Arrows are hidden at the first and last page, and turn() also drops out-of-range targets
        // from key presses.
        control(165, 283, 22, 18, "next", 1, () -> turn(page + 1)).visible = page < pages.size() - 1;
        control(63, 332, 97, 20, "close", 0, this::onClose);
        // Side tabs jump to fixed zero-based pages; turn() ignores a tab whose page is beyond the
        // book's end.
        control(222, 33, 21, 24, "machines", 0, () -> turn(2))
                .setTooltip(net.minecraft.client.gui.components.Tooltip
                        .create(Component.translatable("guide.roulettecasino.machines")));
        control(222, 66, 21, 24, "decor", 0, () -> turn(17))
                .setTooltip(net.minecraft.client.gui.components.Tooltip
                        .create(Component.translatable("guide.roulettecasino.decor")));
        control(222, 99, 21, 24, "config", 0, () -> turn(34))
                .setTooltip(net.minecraft.client.gui.components.Tooltip
                        .create(Component.translatable("guide.roulettecasino.config")));
        // JSON link targets are one-based, so 1 is subtracted; without a key, the label is the
        // "next" text followed by the one-based number.
        for (JsonElement link : currentPage().getAsJsonArray("links")) {
            JsonObject obj = link.getAsJsonObject();
            int target = obj.get("page").getAsInt() - 1;
            addRenderableWidget(new GuideButton(sx(num(obj, "x")), sy(num(obj, "y")),
                    Math.round(num(obj, "w") * scale), Math.round(num(obj, "h") * scale),
                    obj.has("key") ? Component.translatable(obj.get("key").getAsString())
                            : Component.translatable("guide.roulettecasino.next")
                                    .append(" : " + (target + 1)),
                    0, () -> turn(target)));
        }
    }

    /**
     * Takes unscaled page coordinates and converts them with sx, sy and scale, so buttons stay
     * over their drawn spots at any window size.
     */
    private Button control(int x, int y, int w, int h, String key, int arrow, Runnable action) {
        return addRenderableWidget(new GuideButton(sx(x), sy(y), Math.round(w * scale),
                Math.round(h * scale), Component.translatable("guide.roulettecasino." + key),
                arrow, action));
    }

    /**
     * Example: with left 40 and scale 0.5, page x 32 maps to 40 + 16 = 56.
     */
    private int sx(int x) {
        return left + Math.round(x * scale);
    }

    private int sy(int y) {
        return top + Math.round(y * scale);
    }

    private static int num(JsonObject obj, String key) {
        return obj.get(key).getAsInt();
    }

    /**
     * Same-page and out-of-range targets do nothing: no sound plays and age keeps running.
     */
    private void turn(int target) {
        if (target < 0 || target >= pages.size() || target == page)
            return;
        page = target;
        age = 0;
        itemLinks.clear();
        if (minecraft.player != null)
            minecraft.player.playSound(SoundEvents.BOOK_PAGE_TURN, 0.6f, 1f);
        // Rebuilding reruns init(), which adds the arrows and links for the new page.
        rebuildWidgets();
    }

    @Override
    public void tick() {
        // Drives variant timing in phase() and the plank cycle in stack().
        age++;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // N or O: next page; K or P: previous page.
        if (event.input() == 78 || event.input() == 79) {
            turn(page + 1);
            return true;
        }
        if (event.input() == 75 || event.input() == 80) {
            turn(page - 1);
            return true;
        }
        return super.keyPressed(event);
    }

    /*
     * A right click on an item that names a target page jumps to that page.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the right button (1) checks item links; other clicks reach the buttons through
        // super.
        if (event.button() != 1)
            return super.mouseClicked(event, doubleClick);
        // Maps the click back into unscaled page pixels, the space ItemLink squares are stored in.
        double x = (event.x() - left) / scale;
        double y = (event.y() - top) / scale;
        for (ItemLink hit : itemLinks) {
            if (x >= hit.x && x < hit.x + hit.size
                    && y >= hit.y && y < hit.y + hit.size) {
                turn(hit.page);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public Component getNarrationMessage() {
        // Example: page index 0 in a 40-page book reads "1 / 40".
        return title.copy().append(" — " + (page + 1) + " / " + pages.size());
    }

    @Override
    public boolean isInGameUi() {
        return true;
    }

    private ItemStack stack(String ref) {
        if (ref.equals("#minecraft:planks"))
            return planks.get((age / 40) % planks.size());
        // Other refs are parsed as item ids once and then served from the cache.
        return stacks.computeIfAbsent(ref,
                id -> new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id))));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
            float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);

        // The variant is chosen every frame, so it changes while the page stays open.
        JsonObject variant = currentPage().getAsJsonArray("variants").get(phase()).getAsJsonObject();
        itemLinks.clear();
        ItemStack hoveredStack = ItemStack.EMPTY;
        // Mouse position in page pixels, compared against command coordinates for hover.
        double gx = (mouseX - left) / scale;
        double gy = (mouseY - top) / scale;
        // Page background texture for the current variant.
        graphics.pose().pushMatrix();
        // Everything until the matching pop is drawn in unscaled page pixels.
        graphics.pose().translate(left, top).scale(scale, scale);
        graphics.blit(RenderPipelines.GUI_TEXTURED,
                Identifier.parse(variant.get("texture").getAsString()),
                0, 0, 0f, 0f, W, H, W, H);
        for (JsonElement commandElement : variant.getAsJsonArray("commands")) {
            JsonObject command = commandElement.getAsJsonObject();
            int x = num(command, "x");
            int y = num(command, "y");
            if (command.get("kind").getAsString().equals("item")) {
                int size = num(command, "size");
                ItemStack item = stack(command.get("ref").getAsString());
                graphics.pose().pushMatrix();
                // Items draw at 16 pixels, so a size of 32 doubles them.
                graphics.pose().translate(x, y).scale(size / 16f, size / 16f);
                graphics.fakeItem(item, 0, 0);
                graphics.pose().popMatrix();
                // Only items left of x 222 get tooltips; when several overlap, the last one drawn
                // wins.
                if (x < 222 && gx >= x && gx < x + size && gy >= y && gy < y + size)
                    hoveredStack = item;
                // Items left of the side tabs that point to another page become right-click links.
                if (x < 222 && command.has("targetPage")
                        && num(command, "targetPage") != page + 1)
                    itemLinks.add(new ItemLink(x, y, size, num(command, "targetPage") - 1));
            } else {
                Component text = Component.translatable(command.get("key").getAsString());
                if (command.get("bold").getAsBoolean())
                    text = text.copy().withStyle(ChatFormatting.BOLD);
                JsonArray rgb = command.getAsJsonArray("color");
                // Example: [255, 128, 0] packs to 0xFFFF8000, always fully opaque.
                int color = 0xFF000000 | rgb.get(0).getAsInt() << 16 | rgb.get(1).getAsInt() << 8
                        | rgb.get(2).getAsInt();
                if (command.has("wrap")) {
                    // Shrink by whole divisions, up to FIT_STEPS times, until the text fits in
                    // maxLines.
                    int wrap = num(command, "wrap");
                    int maxLines = num(command, "maxLines");
                    float factor = 1f;
                    List<FormattedCharSequence> lines = font.split(text, wrap);
                    // Step k draws at (40 - k) / 40 and wraps at wrap * 40 / (40 - k) unscaled
                    // pixels, so the lines still span about wrap pixels on screen; wrap 100 at k =
                    // 4 gives factor 0.9 and width 111. After 20 steps the text draws at 0.5 even
                    // with more than maxLines lines.
                    for (int k = 1; lines.size() > maxLines && k <= FIT_STEPS; k++) {
                        factor = (FIT_DIVISIONS - k) / (float) FIT_DIVISIONS;
                        lines = font.split(text, wrap * FIT_DIVISIONS / (FIT_DIVISIONS - k));
                    }
                    graphics.pose().pushMatrix();
                    graphics.pose().translate(x, y).scale(factor, factor);
                    for (int line = 0; line < lines.size(); line++)
                        graphics.text(font, lines.get(line), 0, line * num(command, "step"),
                                color, false);
                    graphics.pose().popMatrix();
                } else {
                    // Without "fit", the width limit is Integer.MAX_VALUE, in effect no limit.
                    CasinoText.fitted(graphics, font, text, x, y,
                            command.has("fit") ? num(command, "fit") : Integer.MAX_VALUE, color,
                            command.get("shadow").getAsBoolean(),
                            command.has("center") ? CasinoText.Align.CENTER : CasinoText.Align.LEFT);
                }
            }
        }
        // Villagers are placed in screen pixels, outside the page transform.
        graphics.pose().popMatrix();

        // Villager models that follow the mouse.
        for (JsonElement entityElement : variant.getAsJsonArray("entities")) {
            JsonObject pose = entityElement.getAsJsonObject();
            Villager who = pose.get("profession").getAsBoolean() ? croupier : villager;
            if (who == null)
                continue;
            int x = num(pose, "x");
            int y = num(pose, "y");
            int w = num(pose, "w");
            int h = num(pose, "h");
            // Box corners are converted to screen pixels; model size follows box height, e.g. h
            // 100 at scale 1 gives 40, and is never below 1.
            InventoryScreen.extractEntityInInventoryFollowsMouse(graphics,
                    sx(x), sy(y), sx(x + w), sy(y + h),
                    Math.max(1, Math.round(h / 2.5f * scale)),
                    0f, mouseX, mouseY, who);
        }

        // Buttons draw over the page; the item tooltip is queued last.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (!hoveredStack.isEmpty())
            graphics.setTooltipForNextFrame(font, hoveredStack, mouseX, mouseY);
    }

    /*
     * Invisible until hovered: a soft wash on plain buttons, filled pixel arrows on the
     * navigation buttons.
     */
    private final class GuideButton extends Button {
        /**
         * Zero for a plain button, negative for a left arrow, positive for a right arrow.
         */
        private final int arrow;

        GuideButton(int x, int y, int w, int h, Component label, int arrow, Runnable action) {
            super(x, y, w, h, label, b -> action.run(), DEFAULT_NARRATION);
            this.arrow = arrow;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                float partialTick) {
            if (arrow == 0 && isHoveredOrFocused())
                graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(),
                        0x336E995F);
            if (arrow == 0)
                return;
            // Offsets scale with the page, so the arrow stays inside the scaled hit box.
            int tip = getX() + Math.round(3f * scale);
            int top = getY() + Math.round(2f * scale);
            graphics.pose().pushMatrix();
            graphics.pose().translate(tip, top).scale(scale, scale);
            int color = isHoveredOrFocused() ? 0xFFFFDE7C : 0xFFD2A642;
            // Thirteen rows: depth peaks at 14 on middle row 6 and falls to 8 at rows 0 and 12,
            // which widens the head toward the middle.
            for (int row = 0; row < 13; row++) {
                int depth = 14 - Math.abs(row - 6);
                if (row >= 3 && row <= 9) {
                    // Arrow body: a foot pointing away from the tip.
                    if (arrow > 0)
                        graphics.fill(0, row, 9, row + 1, color);
                    else
                        graphics.fill(6, row, 15, row + 1, color);
                }
                // Arrowhead triangle, one row at a time.
                if (arrow > 0)
                    graphics.fill(8, row, depth + 1, row + 1, color);
                else
                    graphics.fill(14 - depth, row, 7, row + 1, color);
            }
            graphics.pose().popMatrix();
        }
    }
}
