package fr.jalrano.roulette;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/*
 * The casino's machine types, by their short names.
 */
public final class CasinoMachine {
    /**
     * These are the same strings type() returns and blockId() maps.
     */
    public static final List<String> TYPES = List.of("roulette", "blackjack", "derby", "slots", "wheel", "plinko");

    private CasinoMachine() {
    }

    /*
     * The machine type of a block-entity instance; "" for every block entity that is not a
     * machine.
     */
    public static String type(BlockEntity entity) {
        if (entity instanceof RouletteBlockEntity)
            return "roulette";
        if (entity instanceof BlackjackTableBlockEntity)
            return "blackjack";
        if (entity instanceof DuckDerbyBlockEntity)
            return "derby";
        if (entity instanceof SlotMachineBlockEntity)
            return "slots";
        if (entity instanceof FortuneWheelBlockEntity)
            return "wheel";
        if (entity instanceof PlinkoBlockEntity)
            return "plinko";
        return "";
    }

    /*
     * The block id path of a machine type; types without a mapping are returned unchanged.
     */
    public static String blockId(String type) {
        // "plinko" and "" fall through unchanged; plinko's block id path is its type name.
        return switch (type) {
            case "roulette" -> "roulette_table";
            case "blackjack" -> "blackjack_table";
            case "derby" -> "duck_derby";
            case "slots" -> "slot_machine";
            case "wheel" -> "fortune_wheel";
            default -> type;
        };
    }

    public static Component typeName(String type) {
        // Example: "slots" gives "block.roulettecasino.slot_machine".
        return Component.translatable("block.roulettecasino." + blockId(type));
    }

    /*
     * The machine's chosen name, or a generated "Name #n" when it has none.
     */
    public static Component displayName(String type, String customName, int number) {
        // A whitespace-only name counts as none. customName must not be null.
        if (!customName.isBlank())
            return Component.literal(customName);
        return typeName(type).copy().append(" #" + number);
    }

    /*
     * The machine's block entity, whichever of its parts is at pos, or null when there is no
     * machine there or its chunk is not loaded. Multi-part machines forward to the part that
     * carries the block entity.
     */
    public static BlockEntity at(Level level, BlockPos pos) {
        // Both positions are checked, because a multi-part machine's anchor can lie in another
        // chunk than the part at pos.
        if (!level.hasChunkAt(pos))
            return null;
        BlockState state = level.getBlockState(pos);
        BlockPos blockEntityPos;
        if (state.getBlock() instanceof RouletteBlock)
            blockEntityPos = RouletteBlock.origin(pos, state);
        else if (state.getBlock() instanceof BlackjackTableBlock)
            blockEntityPos = BlackjackTableBlock.anchorOf(pos, state);
        else if (state.getBlock() instanceof DuckDerbyBlock)
            blockEntityPos = DuckDerbyBlock.anchorOf(pos, state);
        else if (state.getBlock() instanceof SlotMachineBlock)
            blockEntityPos = pos.below(state.getValue(SlotMachineBlock.HALF).ordinal());
        else if (state.getBlock() instanceof FortuneWheelBlock)
            blockEntityPos = FortuneWheelBlock.partPos(FortuneWheelBlock.originOf(pos, state),
                    state.getValue(FortuneWheelBlock.FACING), FortuneWheelBlock.ANCHOR_PART);
        else if (state.getBlock() instanceof PlinkoBlock)
            blockEntityPos = PlinkoBlock.partPos(PlinkoBlock.originOf(pos, state),
                    state.getValue(PlinkoBlock.FACING), PlinkoBlock.ANCHOR_PART);
        else
            return null;
        return level.hasChunkAt(blockEntityPos) ? level.getBlockEntity(blockEntityPos) : null;
    }
}
