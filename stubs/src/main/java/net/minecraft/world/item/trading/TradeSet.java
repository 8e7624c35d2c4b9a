// Stand-in for Minecraft's net.minecraft.world.item.trading.TradeSet.
package net.minecraft.world.item.trading;

/** A key type only. */
public final class TradeSet {
    private TradeSet() {
    }
}
