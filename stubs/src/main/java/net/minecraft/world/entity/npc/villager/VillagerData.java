// Stand-in for Minecraft's net.minecraft.world.entity.npc.villager.VillagerData.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;

/**
 * Holds no villager type, unlike Minecraft's record.
 */
public record VillagerData(Holder<VillagerProfession> profession, int level) {
    public VillagerData withProfession(Holder<VillagerProfession> newProfession) {
        return new VillagerData(newProfession, level);
    }

    public VillagerData withLevel(int newLevel) {
        return new VillagerData(profession, newLevel);
    }
}
