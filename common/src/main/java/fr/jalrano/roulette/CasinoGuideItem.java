package fr.jalrano.roulette;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * The casino guide book. The client opens the guide screen itself when this item is used
 * (RouletteClient.onUseItem), so this class stays free of client code.
 */
public final class CasinoGuideItem extends Item {
    public CasinoGuideItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Nothing to do on the server: reading happens on the client.
        return InteractionResult.SUCCESS;
    }
}
