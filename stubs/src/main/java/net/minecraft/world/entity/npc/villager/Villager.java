// Stand-in for Minecraft's net.minecraft.world.entity.npc.villager.Villager.
package net.minecraft.world.entity.npc.villager;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A villager with a profession, an 8-slot inventory, remembered POIs and an optional trading player. */
public class Villager extends LivingEntity {
    /** The memories that hold a claimed point of interest. */
    public static final Map<MemoryModuleType<BlockPos>, String> POI_MEMORIES = Map.of(
            MemoryModuleType.HOME, "home", MemoryModuleType.JOB_SITE, "job_site",
            MemoryModuleType.POTENTIAL_JOB_SITE, "potential_job_site", MemoryModuleType.MEETING_POINT, "meeting_point");
    private VillagerData villagerData = new VillagerData(
            BuiltInRegistries.VILLAGER_PROFESSION.wrapAsHolder(VillagerProfession.NONE_VALUE), 1);
    private final SimpleContainer inventory = new SimpleContainer(8);
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private Player tradingPlayer;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    public void setVillagerData(VillagerData data) {
        villagerData = data;
    }

    public SimpleContainer getInventory() {
        return inventory;
    }

    public boolean isTrading() {
        return tradingPlayer != null;
    }

    /** Host: null ends the trade. */
    public void setTradingPlayer(Player player) {
        tradingPlayer = player;
    }

    /** Forgets the remembered point of interest (its claim is released). */
    public void releasePoi(MemoryModuleType<?> type) {
        memories.remove(type);
    }

    /** Host. */
    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        memories.put(type, value);
    }

    /** Host. */
    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        return Optional.ofNullable((U) memories.get(type));
    }
}
