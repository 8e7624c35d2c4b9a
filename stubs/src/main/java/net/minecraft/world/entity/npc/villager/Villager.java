// Stand-in for Minecraft's net.minecraft.world.entity.npc.villager.Villager.
package net.minecraft.world.entity.npc.villager;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundMerchantOffersPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.level.Level;

/**
 * A villager with a profession, an 8-slot inventory, remembered POIs and an optional trading player. Its offers come
 * from the trade set its profession names for its level; using it opens its trade menu.
 */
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
    private MerchantOffers offers;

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

    /** Host: read on first use from the trade set of its profession and level. */
    public MerchantOffers getOffers() {
        if (offers == null) {
            ResourceKey<TradeSet> set = villagerData.profession().value().tradeSetsByLevel().get(villagerData.level());
            offers = set == null ? new MerchantOffers() : TradeSet.offers(set);
        }
        return offers;
    }

    /** Host (F13 vanilla part): one with offers that is not trading opens its trade menu for the player. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive() || isTrading() || getOffers().isEmpty())
            return super.interact(player, hand);
        if (player instanceof ServerPlayer serverPlayer) {
            setTradingPlayer(player);
            Component title = villagerData.profession().value().name();
            serverPlayer.openMenu(new MenuProvider() {
                @Override
                public Component getDisplayName() {
                    return title;
                }

                @Override
                public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player p) {
                    return new MerchantMenu(containerId, inventory, offers, Villager.this);
                }
            }).ifPresent(id -> {
                MerchantOffers copies = new MerchantOffers();
                offers.forEach(offer -> copies.add(offer.copy()));
                serverPlayer.connection.send(new ClientboundMerchantOffersPacket(id, copies, villagerData.level(), true));
            });
        }
        return InteractionResult.SUCCESS;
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
