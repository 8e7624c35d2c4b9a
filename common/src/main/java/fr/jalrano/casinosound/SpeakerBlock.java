/*
 * A block that attaches to a floor, wall or ceiling, faces a horizontal direction and carries an
 * ON flag that is toggled by using it with an empty hand. On the server, a use flips ON, registers
 * or unregisters the position in the level's CasinoStation, then has the block entity copy the
 * station clock and send it to clients. Outline shapes for every face and facing are built once,
 * in the static block, and then looked up. Only server-side block entities get a ticker.
 */
package fr.jalrano.casinosound;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SpeakerBlock extends FaceAttachedHorizontalDirectionalBlock implements EntityBlock {

	public static final BooleanProperty ON = BooleanProperty.create("on");
	/**
	 * Indexed as [face][facing]: face 0 is floor, 1 is wall and 2 is ceiling, and the second index
	 * is Direction.get2DDataValue, from 0 to 3.
	 */
	private static final VoxelShape[][] SHAPES = new VoxelShape[3][4];

	static {
		// The body box is in sixteenths and is shared by all faces. Each face adds its own mount:
		// a foot below for the floor, a plate at low z for the wall, and a plate on top for the
		// ceiling.
		VoxelShape shape = Block.box(2, 2, 3, 14, 14, 13);
		VoxelShape[] shapes = {
				Shapes.or(shape, Block.box(3, 0, 4, 13, 2, 12)),
				Shapes.or(shape, Block.box(5.5, 5, 0, 10.5, 11, 3.5)),
				Shapes.or(shape, Block.box(5, 14, 5, 11, 16, 10)),
		};
		for (int faceIndex = 0; faceIndex < 3; faceIndex++) {
			// turns equals the facing's 2D data value, so turns 0 (south) keeps the base shape
			// unchanged.
			for (int turns = 0; turns < 4; turns++) {
				VoxelShape rotated = shapes[faceIndex];
				// Rotate a quarter turn around the vertical axis, once per turn
				for (int step = 0; step < turns; step++) {
					// A one-element array lets the lambda replace the accumulated shape.
					VoxelShape[] turned = {Shapes.empty()};
					// Box coordinates here run from 0 to 1, and each box maps x,z to 1-z,x. For
					// example, the wall plate at z 0 to 0.21875 moves to x 0.78125 to 1 after one
					// turn.
					rotated.forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) ->
							turned[0] = Shapes.or(turned[0],
									Shapes.box(1 - maxZ, minY, minX, 1 - minZ, maxY, maxX)));
					rotated = turned[0];
				}
				// optimize merges the accumulated boxes into a simpler shape.
				SHAPES[faceIndex][turns] = rotated.optimize();
			}
		}
	}

	public SpeakerBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any()
				.setValue(FACE, AttachFace.FLOOR)
				.setValue(FACING, Direction.SOUTH)
				.setValue(ON, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACE, FACING, ON);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		BlockState state = super.getStateForPlacement(context);
		// A null state means the parent refused placement. Floor and ceiling placements face back
		// toward the player, while wall placements keep the parent's facing.
		if (state != null && state.getValue(FACE) != AttachFace.WALL)
			state = state.setValue(FACING, context.getHorizontalDirection().getOpposite());
		return state;
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		int faceIndex = switch (state.getValue(FACE)) {
			case FLOOR -> 0;
			case WALL -> 1;
			case CEILING -> 2;
		};
		// For example, a wall speaker facing west uses SHAPES[1][1].
		return SHAPES[faceIndex][state.getValue(FACING).get2DDataValue()];
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new SpeakerBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
	                                                              BlockEntityType<T> type) {
		// Returning null gives no ticker. The type check guarantees the cast to SpeakerBlockEntity
		// in the lambda.
		return level.isClientSide() || type != CasinoSoundMod.SPEAKER_ENTITY
				? null : (tickLevel, tickPos, tickState, entity) ->
				SpeakerBlockEntity.serverTick((ServerLevel) tickLevel, (SpeakerBlockEntity) entity);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
	                                           BlockHitResult hitResult) {
		if (level instanceof ServerLevel serverLevel) {
			// Holds the new value after the toggle.
			boolean enabled = !state.getValue(ON);
			CasinoStation station = CasinoStation.get(serverLevel);
			if (enabled) station.enable(pos, serverLevel);
			else station.disable(pos);
			level.setBlock(pos, state.setValue(ON, enabled), Block.UPDATE_ALL);
			// This runs after setBlock, so enabled() in refreshClock already sees the new ON
			// value.
			if (level.getBlockEntity(pos) instanceof SpeakerBlockEntity speaker) speaker.refreshClock();
			// With a null player, the click is sent to everyone nearby, including the user. The
			// pitch is higher when turning on than when turning off.
			level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS,
					0.22F, enabled ? 1.1F : 0.8F);
		}
		// Both client and server report success, including when the toggle itself only happens on
		// the server.
		return InteractionResult.SUCCESS;
	}
}
