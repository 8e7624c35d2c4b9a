/*
 * Builds and draws a floating name label above nearby casino machines. The renderer calls extract
 * first; it clears the label on the shared CasinoNamedRenderState and sets it again only when
 * every condition holds. submit then draws whatever extract left there, as a billboard facing the
 * camera with two background layers and the text on top. submit draws nothing while the label is
 * null.
 */
package fr.jalrano.roulette;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/** Extracts configured machine labels into renderer state and draws them. */
public final class CasinoMachineNames {
    private CasinoMachineNames() {}

    public static void extract(BlockEntity entity, CasinoNamedRenderState state, Vec3 cameraPos) {
        // Clearing the label first makes every early return below mean that no label is drawn.
        state.machineLabel = null;
        LocalPlayer player = Minecraft.getInstance().player;
        // The distance is compared squared: 8 * 8 = 64, so a block centre exactly 8 blocks away
        // still gets a label and one 8.1 blocks away does not.
        if (!CasinoSettings.allowed(player) || !(entity instanceof CasinoConfiguredMachine configured)
                || player.position().distanceToSqr(Vec3.atCenterOf(entity.getBlockPos())) > 8 * 8) return;
        CasinoMachineIdentity identity = configured.machineIdentity();
        // A number of zero or less leaves the label unset.
        if (identity.number() <= 0) return;
        String type = CasinoMachine.type(entity);
        state.machineLabel = CasinoMachine.displayName(type, identity.name(), identity.number());
        // Roulette labels are anchored at offset (1, 1) inside the block, and other types at the
        // block centre (0.5, 0.5); types not listed in the switch get a height of 3.5.
        state.machineLabelX = type.equals("roulette") ? 1 : 0.5D;
        state.machineLabelZ = type.equals("roulette") ? 1 : 0.5D;
        state.machineLabelY = switch (type) {
        case "roulette" -> 2.8D;
        case "blackjack" -> 3.4D;
        case "slots" -> 4.1D;
        default -> 3.5D;
        };
    }

    public static void submit(CasinoNamedRenderState state, PoseStack pose, SubmitNodeCollector submitNodeCollector,
                              CameraRenderState camera) {
        if (state.machineLabel == null) return;
        Font font = Minecraft.getInstance().font;
        FormattedCharSequence label = state.machineLabel.getVisualOrderText();
        int width = font.width(label);
        // The scale is capped so the label spans at most 4 blocks: width 100 gives 4 / 100 = 0.04,
        // so SCALE (0.011) wins; width 500 gives 0.008, which is used instead. Math.max guards
        // against dividing by zero on empty text.
        float scale = Math.min(CasinoPanelStyle.SCALE, 4.0F / Math.max(1, width));
        pose.pushPose();
        pose.translate(state.machineLabelX, state.machineLabelY, state.machineLabelZ);
        pose.rotate(camera.orientation);
        // The negative Y scale flips the text upright, because font coordinates grow downward.
        pose.scale(scale, -scale, scale);
        CasinoPanelStyle.background(submitNodeCollector, pose, -width / 2.0F - 4, -3, width / 2.0F + 4, 12,
                CasinoPanelStyle.FRAME);
        // Each layer is moved one unit nearer in z, so the inside panel covers the frame and the
        // text covers the inside panel.
        pose.translate(0, 0, 1);
        CasinoPanelStyle.background(submitNodeCollector, pose, -width / 2.0F - 3, -2, width / 2.0F + 3, 11,
                CasinoPanelStyle.INSIDE);
        pose.translate(0, 0, 1);
        // 15728880 is the packed full-brightness light value, so the label ignores world lighting.
        submitNodeCollector.submitText(pose, -width / 2.0F, 1, label, true, Font.DisplayMode.NORMAL, 15728880,
                -10635, 0, 0);
        pose.popPose();
    }
}
