// Stand-in for Mojang's com.mojang.blaze3d.vertex.PoseStack.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of position and normal matrices. */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        Pose pose = last();
        pose.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) pose.normal.scale(-1);
        } else {
            pose.normal.scale(1 / x, 1 / y, 1 / z);
        }
    }

    public void rotate(Quaternionf rotation) {
        last().pose.rotate(rotation);
        last().normal.rotate(rotation);
    }

    public void rotateDegrees(Axis axis, float degrees) {
        rotate(axis.rotationDegrees(degrees));
    }

    public void pushPose() {
        Pose top = last();
        poses.push(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    public void popPose() {
        if (poses.size() == 1) throw new IllegalStateException("popPose without pushPose");
        poses.pop();
    }

    public Pose last() {
        return poses.peek();
    }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }

        public void set(Pose other) {
            pose.set(other.pose);
            normal.set(other.normal);
        }
    }
}
