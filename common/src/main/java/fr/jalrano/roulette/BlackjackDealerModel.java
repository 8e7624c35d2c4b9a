package fr.jalrano.roulette;

import java.util.function.Function;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/**
 * The blackjack dealer: a villager-style rig on a 64x64 texture, with jointed arms so the
 * dealing hand can reach the cards. Pivots and lengths match {@link DealerKinematics}: the
 * torso pivots at the hips, the shoulders sit on the torso, each arm bends once at the elbow.
 * Model pixels, y down, feet at y 24; side 0 (right) at -x, side 1 (left, the dealing hand) at +x.
 */
public final class BlackjackDealerModel extends Model<BlackjackDealerModel.State> {
    /** Torso pivot height, before the pose's torso offsets. */
    private static final float HIP_Y = 12.0F;
    /** Shoulder pivot in the torso frame, mirrored per side. */
    private static final float SHOULDER_X = 5.0F, SHOULDER_Y = -10.0F;
    /** Shoulder to elbow; the forearm reaches 7 more to the fingertip. */
    private static final float UPPER_ARM = 5.0F, FOREARM = 7.0F;
    private static final String[] ARMS = {"right_arm", "left_arm"};
    private static final String[] FOREARMS = {"right_forearm", "left_forearm"};
    private static final String[] LEGS = {"right_leg", "left_leg"};

    private final ModelPart torso;
    private final ModelPart head;
    private final ModelPart[] arms = new ModelPart[2];
    private final ModelPart[] forearms = new ModelPart[2];
    private final ModelPart[] legs = new ModelPart[2];

    public BlackjackDealerModel(ModelPart root, Function<Identifier, RenderType> renderType) {
        super(root, renderType);
        torso = root.getChild("body");
        head = torso.getChild("head");
        for (int side = 0; side < 2; side++) {
            arms[side] = torso.getChild(ARMS[side]);
            forearms[side] = arms[side].getChild(FOREARMS[side]);
            legs[side] = root.getChild(LEGS[side]);
        }
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(16, 20).addBox(-4.0F, -12.0F, -3.0F, 8, 12, 6),
                PartPose.offset(0.0F, HIP_Y, 0.0F));
        body.addOrReplaceChild("jacket",
                CubeListBuilder.create().texOffs(0, 38).addBox(-4.0F, -12.0F, -3.0F, 8, 20, 6, new CubeDeformation(0.5F)),
                PartPose.ZERO);
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -10.0F, -4.0F, 8, 10, 8),
                PartPose.offset(0.0F, -12.0F, 0.0F));
        head.addOrReplaceChild("hat",
                CubeListBuilder.create().texOffs(32, 0).addBox(-4.0F, -10.0F, -4.0F, 8, 10, 8, new CubeDeformation(0.51F)),
                PartPose.ZERO);
        head.addOrReplaceChild("nose",
                CubeListBuilder.create().texOffs(24, 0).addBox(-1.0F, -1.0F, -6.0F, 2, 4, 2),
                PartPose.offset(0.0F, -2.0F, 0.0F));
        for (int side = 0; side < 2; side++) {
            float sign = side == 0 ? -1.0F : 1.0F;
            PartDefinition arm = body.addOrReplaceChild(ARMS[side],
                    CubeListBuilder.create().texOffs(44, 22).addBox(-2.0F, -2.0F, -2.0F, 4, 2 + UPPER_ARM, 4),
                    PartPose.offset(sign * SHOULDER_X, SHOULDER_Y, 0.0F));
            arm.addOrReplaceChild(FOREARMS[side],
                    CubeListBuilder.create().texOffs(40, 38).addBox(-2.0F, 0.0F, -2.0F, 4, FOREARM, 4),
                    PartPose.offset(0.0F, UPPER_ARM, 0.0F));
            root.addOrReplaceChild(LEGS[side],
                    CubeListBuilder.create().texOffs(0, 22).addBox(-2.0F, 0.0F, -2.0F, 4, 12, 4),
                    PartPose.offset(sign * 2.0F, HIP_Y, 0.0F));
        }
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** Idle loop at {@code ticks}, the play gesture blended over it, written to the parts. */
    @Override
    public void setupAnim(State state) {
        super.setupAnim(state);
        DealerIdleAnimation.Pose pose = new DealerIdleAnimation.Pose();
        DealerIdleAnimation.evaluate(state.ticks, pose);
        DealerPlayAnimation.apply(state.play, pose);

        torso.x = pose.torsoX;
        torso.y = HIP_Y + pose.torsoY;
        torso.xRot = pose.torsoXRot;
        torso.yRot = pose.torsoYRot;
        torso.zRot = pose.torsoZRot;
        head.xRot = pose.headXRot;
        head.yRot = pose.headYRot;
        head.zRot = pose.headZRot;
        for (int side = 0; side < 2; side++) {
            arms[side].xRot = pose.shoulderXRot[side];
            arms[side].yRot = pose.shoulderYRot[side];
            arms[side].zRot = pose.shoulderZRot[side];
            forearms[side].xRot = pose.elbowXRot[side];
            legs[side].x += pose.legX[side];
            legs[side].zRot = pose.legZRot[side];
        }
    }

    /** What the dealer is doing this frame. */
    public static class State {
        /** The idle clock: game time plus partial tick plus the table's phase. */
        public float ticks;
        /** The play gesture and watch input, filled in place from the table state. */
        public final DealerPlayAnimation.Input play = new DealerPlayAnimation.Input();
    }
}
