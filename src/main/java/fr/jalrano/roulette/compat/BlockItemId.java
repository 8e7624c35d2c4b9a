/*
 * Pairs a block registry key with an item registry key. create builds both from plain ids: the
 * first id is keyed under field_41254 and the second under field_41197.
 */
package fr.jalrano.roulette.compat;

import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public record BlockItemId(class_5321<class_2248> block, class_5321<class_1792> item) {
    /** Registry keys for a block and its item from their ids. */
    public static BlockItemId create(class_2960 block, class_2960 item) {
        return new BlockItemId(
                class_5321.method_29179(class_7924.field_41254, block),
                class_5321.method_29179(class_7924.field_41197, item));
    }
}
