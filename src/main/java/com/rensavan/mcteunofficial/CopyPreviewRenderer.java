/*
 * Keeps two sets of outline boxes in static volatile fields and draws them each frame. One set
 * holds the clone targets, which updateFromUI builds from the selection corners and the typed
 * offsets and count; the other is a single import box set directly by the caller. render reads
 * both fields once and shifts the pose by the negated camera position, which turns world block
 * coordinates into camera-relative ones. It then hands every box to drawBox, which emits the
 * twelve edges through line as vertex pairs for the lines render type. Clearing a field stops its
 * boxes from being drawn, and when both are empty render draws nothing.
 */
package com.rensavan.mcteunofficial;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.rensavan.mcteunofficial.ngto.NGTObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * クローン先と NGTO インポート先のプレビュー枠をワールドに線で描画する。
 * 毎フレーム、クライアント起動処理のワールド描画フックから render() が呼ばれる。
 */
public final class CopyPreviewRenderer {

    /** サーバー側のクローン上限 (ServerCloneScheduler) と同じ */
    private static final int MAX_COPY_COUNT = 1000;

    /** 線で描く箱（両端を含むブロック範囲） */
    public record PreviewBox(BlockPos min, BlockPos max) {
    }

    /**
     * Replaced as a whole with an unmodifiable list and never edited in place, so render can
     * iterate the reference it read without copying; empty means no clone preview.
     */
    static volatile List<PreviewBox> previewBoxes = List.of();
    /**
     * Null means no import preview; otherwise it is drawn in orange after the clone boxes.
     */
    static volatile PreviewBox importBox = null;

    private CopyPreviewRenderer() {
    }

    // ────── クローンプレビュー ──────

    /**
     * 入力欄の値からクローンのプレビュー枠を作る。
     * i 回目のコピーは選択範囲を (offsetX, offsetY, offsetZ) × i だけ動かした位置に置かれる。
     * 数値でない値、または回数が 1 未満（上限超え）の場合はプレビューを消す。
     */
    public static void updateFromUI(BlockPos pos1, BlockPos pos2, String offsetX, String offsetY,
                                    String offsetZ, String copyCount) {
        // Without both corners there is no selection to offset, so any old boxes are dropped
        // rather than left on screen.
        if (pos1 == null || pos2 == null) {
            clearPreviewBoxes();
            return;
        }
        int ox, oy, oz, count;
        try {
            ox = Integer.parseInt(offsetX.trim());
            oy = Integer.parseInt(offsetY.trim());
            oz = Integer.parseInt(offsetZ.trim());
            count = Integer.parseInt(copyCount.trim());
        } catch (NumberFormatException | NullPointerException e) {
            clearPreviewBoxes();
            return;
        }
        if (count < 1 || count > MAX_COPY_COUNT) {
            clearPreviewBoxes();
            return;
        }

        // Corners are normalised so min holds the smaller value on each axis, whatever order pos1
        // and pos2 were picked in; e.g. pos1 (5,64,3) and pos2 (2,60,7) give min (2,60,3) and max
        // (5,64,7).
        BlockPos min = new BlockPos(Math.min(pos1.getX(), pos2.getX()), Math.min(pos1.getY(), pos2.getY()),
                Math.min(pos1.getZ(), pos2.getZ()));
        BlockPos max = new BlockPos(Math.max(pos1.getX(), pos2.getX()), Math.max(pos1.getY(), pos2.getY()),
                Math.max(pos1.getZ(), pos2.getZ()));
        List<PreviewBox> boxes = new ArrayList<>(count);
        // The loop starts at 1, so the selection itself is not outlined, only its copies; with the
        // box above, offset (10,0,0) and count 2 give boxes spanning x 12..15 and x 22..25.
        for (int i = 1; i <= count; i++) {
            boxes.add(new PreviewBox(min.offset(ox * i, oy * i, oz * i), max.offset(ox * i, oy * i, oz * i)));
        }
        // Publishes the finished list in one write, so render never sees a list that is still
        // being filled.
        previewBoxes = List.copyOf(boxes);
    }

    public static void clearPreviewBoxes() {
        previewBoxes = List.of();
    }

    public static boolean hasActivePreview() {
        return !previewBoxes.isEmpty();
    }

    // ────── NGTO インポートプレビュー ──────

    /** インポート先の範囲を設定する（ngto のサイズから min / max は呼び出し側で計算済み）。 */
    public static void setNGTOImportPreview(BlockPos min, BlockPos max, NGTObject ngto) {
        importBox = new PreviewBox(min, max);
    }

    public static void clearNGTOImportPreview() {
        importBox = null;
    }

    // ────── 描画 ──────

    /**
     * 保持している枠をすべて線で描く。
     *
     * @param poseStack ワールド描画のポーズスタック（カメラ回転のみ適用済み）
     * @param buffers   バッファソース
     * @param cameraPos カメラ位置（ワールド座標から引いてカメラ相対にする）
     */
    public static void render(PoseStack poseStack, MultiBufferSource buffers, Vec3 cameraPos) {
        // Each volatile field is read once into a local, so the empty check and the drawing use
        // the same snapshot even if a field is replaced in between.
        List<PreviewBox> boxes = previewBoxes;
        PreviewBox imp = importBox;
        if (buffers == null || (boxes.isEmpty() && imp == null)) return;

        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        poseStack.pushPose();
        // Boxes hold world block coordinates; subtracting the camera position inside push/pop
        // makes them camera-relative without leaving the shift on the caller's stack.
        poseStack.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);
        PoseStack.Pose pose = poseStack.last();
        for (PreviewBox box : boxes) {
            drawBox(lines, pose, box, 0, 255, 255, 255);   // クローン先: 水色
        }
        if (imp != null) {
            drawBox(lines, pose, imp, 255, 200, 0, 255);   // インポート先: 橙
        }
        poseStack.popPose();
    }

    /** ブロック範囲の外周 12 辺を描く。 */
    private static void drawBox(VertexConsumer vc, PoseStack.Pose pose, PreviewBox box, int r, int g, int b, int a) {
        float x0 = box.min().getX(), y0 = box.min().getY(), z0 = box.min().getZ();
        // The max corner is inclusive, so one is added to reach the far face of the last block; a
        // box whose min equals max outlines exactly one unit cube.
        float x1 = box.max().getX() + 1, y1 = box.max().getY() + 1, z1 = box.max().getZ() + 1;
        // X 方向の 4 辺
        line(vc, pose, x0, y0, z0, x1, y0, z0, r, g, b, a);
        line(vc, pose, x0, y1, z0, x1, y1, z0, r, g, b, a);
        line(vc, pose, x0, y0, z1, x1, y0, z1, r, g, b, a);
        line(vc, pose, x0, y1, z1, x1, y1, z1, r, g, b, a);
        // Y 方向の 4 辺
        line(vc, pose, x0, y0, z0, x0, y1, z0, r, g, b, a);
        line(vc, pose, x1, y0, z0, x1, y1, z0, r, g, b, a);
        line(vc, pose, x0, y0, z1, x0, y1, z1, r, g, b, a);
        line(vc, pose, x1, y0, z1, x1, y1, z1, r, g, b, a);
        // Z 方向の 4 辺
        line(vc, pose, x0, y0, z0, x0, y0, z1, r, g, b, a);
        line(vc, pose, x1, y0, z0, x1, y0, z1, r, g, b, a);
        line(vc, pose, x0, y1, z0, x0, y1, z1, r, g, b, a);
        line(vc, pose, x1, y1, z0, x1, y1, z1, r, g, b, a);
    }

    /** lines() の頂点は法線に線の向きを持つ */
    private static void line(VertexConsumer vc, PoseStack.Pose pose,
                             float xa, float ya, float za, float xb, float yb, float zb,
                             int r, int g, int b, int a) {
        Matrix4f m = pose.pose();
        float dx = xb - xa, dy = yb - ya, dz = zb - za;
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero-length segment would divide by zero here, so its normal is left as (0,0,0).
        if (len > 0) {
            dx /= len;
            dy /= len;
            dz /= len;
        }
        // Both vertices carry the same unit direction, and setNormal with the pose transforms it
        // together with the positions.
        vc.addVertex(m, xa, ya, za).setColor(r, g, b, a).setNormal(pose, dx, dy, dz);
        vc.addVertex(m, xb, yb, zb).setColor(r, g, b, a).setNormal(pose, dx, dy, dz);
    }
}
