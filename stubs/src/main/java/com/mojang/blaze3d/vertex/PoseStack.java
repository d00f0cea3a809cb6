// Stand-in for the render pose stack: a 2D translation and scale, enough to place GUI drawing.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public final class PoseStack {
    private final Deque<double[]> stack = new ArrayDeque<>();
    private double[] pose = {0, 0, 1, 1};

    public void pushPose() {
        stack.push(pose.clone());
    }

    public void popPose() {
        pose = stack.pop();
    }

    /**
     * The z part is dropped; Minecraft's PoseStack keeps a full 3D matrix.
     */
    public void translate(double x, double y, double z) {
        pose[0] += x * pose[2];
        pose[1] += y * pose[3];
    }

    public void translate(float x, float y, float z) {
        translate((double) x, y, z);
    }

    public void scale(float x, float y, float z) {
        pose[2] *= x;
        pose[3] *= y;
    }

    public int x(double x) {
        return (int) Math.round(pose[0] + x * pose[2]);
    }

    public int y(double y) {
        return (int) Math.round(pose[1] + y * pose[3]);
    }

    public int width(double width) {
        return (int) Math.round(width * pose[2]);
    }

    public int height(double height) {
        return (int) Math.round(height * pose[3]);
    }
}
