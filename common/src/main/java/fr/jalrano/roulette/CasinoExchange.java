/*
 * Turns a stake stack into payout stacks for one of several recipients, optionally paying in
 * another item under a Rule keyed by the stake's item id. payout multiplies the stake count by the
 * multiplier, picks the paid item with target, splits each total with share, which checks the
 * bound and delegates to FairPayout.share, and packs the amount into stacks with add.
 */
package fr.jalrano.roulette;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Checked item-for-item exchange rules.
 *
 * <p>
 * The rule is keyed by one stake item, not by item tags.
 */
public final class CasinoExchange {
    /**
     * Construction rejects a null or unparsable identifier and a count outside 1..64; count is the
     * number of configured items paid per unit of win.
     */
    public record Rule(String stake, String item, int count, boolean profit) {
        public Rule {
            Objects.requireNonNull(stake, "stake");
            Objects.requireNonNull(item, "item");
            if (Identifier.tryParse(stake) == null || Identifier.tryParse(item) == null) {
                throw new IllegalArgumentException("Invalid exchange item identifier");
            }
            if (count < 1 || count > 64) {
                throw new IllegalArgumentException("Exchange count outside 1..64: " + count);
            }
        }
    }

    private CasinoExchange() {
    }

    /**
     * Computes a bounded total and distributes it among the recipients with
     * {@link FairPayout#share}.
     */
    public static List<ItemStack> payout(ItemStack stake, int multiplier, int recipients, int recipient, Rule rule, boolean refund) {
        Objects.requireNonNull(stake, "stake");
        if (stake.isEmpty()) return List.of();
        // A refund returns the whole stake count, packed into stacks, before the multiplier and
        // recipients are checked, so they are ignored.
        if (refund) {
            List<ItemStack> refunded = new ArrayList<>();
            add(refunded, stake, stake.getCount());
            return refunded;
        }
        if (multiplier < 0 || recipients <= 0) throw new IllegalArgumentException("Invalid payout multiplier");

        // Overflow throws ArithmeticException instead of wrapping.
        long vanilla = Math.multiplyExact((long) stake.getCount(), multiplier);
        List<ItemStack> result = new ArrayList<>();
        Item configured = target(stake, rule);
        if (configured == null) {
            add(result, stake, share(vanilla, recipients, recipient));
        } else if (!rule.profit()) {
            // Replacement pays the whole amount in the configured item.
            add(result, new ItemStack(configured), share(Math.multiplyExact(vanilla, rule.count()), recipients, recipient));
        } else {
            // Keep the stake principal, exchange only the win amount.
            long principal = Math.multiplyExact((long) stake.getCount(), recipients);
            // Example: stake 10, multiplier 3, two recipients, rule count 4: vanilla 30, principal
            // 20, so 20 stake items and a profit of 10 become 40 configured items, each total
            // shared between the two.
            add(result, stake, share(Math.min(principal, vanilla), recipients, recipient));
            long profit = Math.max(0L, vanilla - principal);
            add(result, new ItemStack(configured), share(Math.multiplyExact(profit, rule.count()), recipients, recipient));
        }
        return result;
    }

    /**
     * Null means pay in the stake itself: no rule, a different stake id, the identity rule
     * (non-profit, count 1, same item) or a target id that resolves to air.
     */
    private static Item target(ItemStack stake, Rule rule) {
        if (rule == null || !BuiltInRegistries.ITEM.getKey(stake.getItem()).equals(Identifier.parse(rule.stake()))) {
            return null;
        }
        if (!rule.profit() && rule.count() == 1 && Identifier.parse(rule.stake()).equals(Identifier.parse(rule.item()))) {
            return null;
        }
        Item item = BuiltInRegistries.ITEM.getOptional(Identifier.parse(rule.item())).orElse(Items.AIR);
        return item == Items.AIR ? null : item;
    }

    private static int share(long total, int recipients, int recipient) {
        // The rounded-up quotient must fit in an int: 7 over 2 gives 3 plus 1, so 4.
        if (total / recipients + (total % recipients == 0 ? 0 : 1) > Integer.MAX_VALUE) {
            throw new ArithmeticException("Exchange payment exceeds the supported item count");
        }
        return FairPayout.share(total, recipients, recipient);
    }

    /**
     * Fills existing matching stacks up to the smaller of both stack limits, then appends stacks
     * of at most maxStack: 100 items with limit 64 into an empty list give 64 and 36; zero or less
     * adds nothing.
     */
    private static void add(List<ItemStack> target, ItemStack item, int amount) {
        if (amount <= 0) return;
        // At least 1, so the loop below always shrinks the amount.
        int maxStack = Math.max(1, item.getMaxStackSize());
        for (ItemStack existing : target) {
            if (!ItemStack.isSameItemSameComponents(existing, item)) continue;
            int free = Math.min(Math.max(0, Math.min(maxStack, existing.getMaxStackSize()) - existing.getCount()), amount);
            existing.grow(free);
            amount -= free;
            if (amount == 0) return;
        }
        while (amount > 0) {
            int stack = Math.min(maxStack, amount);
            target.add(item.copyWithCount(stack));
            amount -= stack;
        }
    }
}
