/*
 * Registers the croupier hand item and routes its uses to CasinoSettings. Using it on a block
 * passes the player, level and position to CasinoSettings.interact. Using it in the air fails for
 * non-creative players with an overlay message, while a sneaking creative player on the server
 * sends a "forgetcopy" edit for the world target. Copied settings live in the stack's custom data,
 * which the tooltip reads to name the copied machine and its source position.
 */
package fr.jalrano.roulette;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Creative-only item for editing casino machine settings and copying them between machines. */
public final class CroupierHandItem extends Item {
    private static final ResourceKey<Item> KEY = ResourceKey.create(
            Registries.ITEM,
            RouletteMod.id("croupier_hand"));

    /**
     * Registered while the class initializes, as a single-item stack of uncommon rarity carrying
     * one gray, non-italic lore line.
     */
    public static final Item ITEM = Registry.register(BuiltInRegistries.ITEM, KEY, new CroupierHandItem(
            new Item.Properties()
                    .stacksTo(1)
                    .rarity(Rarity.UNCOMMON)
                    .component(
                            DataComponents.LORE,
                            new ItemLore(List.of(Component.translatable("item.roulettecasino.croupier_hand.lore")
                                    .withStyle(style -> style
                                            .withColor(ChatFormatting.GRAY)
                                            .withItalic(false)))))
                    .setId(KEY)));

    private CroupierHandItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Empty on purpose: calling it makes the JVM initialize the class, which registers ITEM.
     */
    static void init() {
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Both sides return FAIL, but only the server sends the message, so it is shown once.
        if (!player.isCreative()) {
            if (!level.isClientSide())
                player.sendOverlayMessage(Component.translatable("message.roulettecasino.croupier_hand.creative_only"));
            return InteractionResult.FAIL;
        }
        // The ServerPlayer check limits the edit to the server; without sneaking the use succeeds
        // and does nothing.
        if (player.isShiftKeyDown() && player instanceof ServerPlayer serverPlayer)
            CasinoSettings.edit(serverPlayer, new CasinoSettings.EditPayload("world", 0L, "forgetcopy", "", "", 0, false));
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean canDestroyBlock(ItemStack stack, BlockState state, Level level, BlockPos pos, LivingEntity miner) {
        // Blocks where CasinoMachine.at finds a machine cannot be broken with this item; all other
        // blocks use the default rule.
        if (CasinoMachine.at(level, pos) != null)
            return false;
        return super.canDestroyBlock(stack, state, level, pos, miner);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Uses without a player, such as by a dispenser-like source, are passed on untouched.
        return context.getPlayer() == null
                ? InteractionResult.PASS
                : CasinoSettings.interact(context.getPlayer(), context.getLevel(), context.getClickedPos());
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            TooltipDisplay display,
            Consumer<Component> lines,
            TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        String type = tag.getString("MineVegasType").orElse("");
        // Stacks with no copy or an unknown type get no extra tooltip lines.
        if (!CasinoMachine.TYPES.contains(type))
            return;
        // A missing position reads as 0, which BlockPos.of turns into (0, 0, 0).
        BlockPos source = BlockPos.of(tag.getLong("MineVegasCopyPosition").orElse(0L));
        int number = tag.getInt("MineVegasCopyNumber").orElse(0);
        // A positive machine number shows the machine's own display name; otherwise only the
        // generic type name is shown.
        Component machine = number > 0
                ? CasinoMachine.displayName(type, tag.getString("MineVegasCopyName").orElse(""), number)
                : CasinoMachine.typeName(type);
        lines.accept(Component.translatable(
                "item.roulettecasino.croupier_hand.copied",
                machine,
                source.getX(),
                source.getY(),
                source.getZ()).withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("item.roulettecasino.croupier_hand.copied_help")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
