// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** The vanilla sounds the mod plays (not put in any registry). */
public final class SoundEvents {
    /**
     * Only these ten sounds exist here, unlike Minecraft's SoundEvents, which declares every
     * vanilla sound.
     */
    public static final SoundEvent AMETHYST_BLOCK_CHIME = of("block.amethyst_block.chime");
    public static final SoundEvent BOOK_PAGE_TURN = of("item.book.page_turn");
    public static final SoundEvent CANDLE_AMBIENT = of("block.candle.ambient");
    public static final SoundEvent CUSHION_GET_UP = of("block.cushion.get_up");
    public static final SoundEvent CUSHION_SIT = of("block.cushion.sit");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = of("block.enchantment_table.use");
    public static final SoundEvent LEVER_CLICK = of("block.lever.click");
    public static final SoundEvent UI_BUTTON_CLICK = of("ui.button.click");
    public static final SoundEvent VILLAGER_WORK_CARTOGRAPHER = of("entity.villager.work_cartographer");
    public static final SoundEvent VILLAGER_YES = of("entity.villager.yes");

    private SoundEvents() {}

    private static SoundEvent of(String path) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(path));
    }
}
