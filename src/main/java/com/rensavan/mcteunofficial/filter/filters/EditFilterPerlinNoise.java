/*
 * Heightmap filter. apply builds a Perlin generator from the Seed setting and samples it at each
 * position's world x and z multiplied by Scale. columnHeight turns each sample into a height of
 * 0..sizeY layers, and fillBlock is written into the lowest height layers of that column inside
 * the box. Because sampling uses world coordinates, the same Seed and Scale give matching terrain
 * across neighbouring boxes. Perlin hashes lattice corners through a shuffled permutation table
 * and blends eight fixed gradients with a quintic fade.
 */
package com.rensavan.mcteunofficial.filter.filters;

import com.rensavan.mcteunofficial.filter.EditFilterBase;
import com.rensavan.mcteunofficial.filter.FilterConfig;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 2D パーリンノイズ (x, z) から各列の高さを求め、その高さより下を手持ちのブロックにする。
 * ノイズ値 (-1..1) を範囲の高さに割り当てる。それ以外の座標はそのまま。
 */
public class EditFilterPerlinNoise extends EditFilterBase {

    @Override
    public void init(FilterConfig cfg) {
        super.init(cfg);
        // Scale defaults to 0.05, so one lattice cell spans 20 blocks; at 0 every position samples
        // (0,0), a lattice point, so every column gets half the height.
        cfg.addFloat("Scale", 0.05f, 0.0f, 1.0f);
        cfg.addInt("Seed", 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public String getFilterName() {
        return "PerlinNoise";
    }

    @Override
    protected void apply(ServerLevel level, BlockPos pos1, BlockPos pos2, BlockState fillBlock) {
        float scale = getCfg().getFloat("Scale");
        Perlin noise = new Perlin(getCfg().getInt("Seed"));
        BlockPos min = min(pos1, pos2);
        BlockPos max = max(pos1, pos2);
        // Height of the box in layers, counting both ends.
        int sizeY = max.getY() - min.getY() + 1;
        iterate(pos1, pos2, (p1, p2, pos, index) -> {
            int height = columnHeight(noise, pos.getX() * scale, pos.getZ() * scale, sizeY);
            // e.g. min y 60, sizeY 10 and height 5 fill y 60..64.
            if (pos.getY() < min.getY() + height) setBlock(level, pos, fillBlock);
            return true;
        });
    }

    /** ノイズ値を 0..sizeY の段数に変換する。 */
    static int columnHeight(Perlin noise, double x, double z, int sizeY) {
        // Maps -1..1 to 0..1; a noise value of 0, as at every lattice point, gives t = 0.5 and so
        // half of sizeY.
        double t = (noise.noise(x, z) + 1.0) * 0.5;
        // The clamp keeps t within 0..1 even if noise strays outside -1..1, so height never
        // exceeds sizeY.
        t = Math.max(0.0, Math.min(1.0, t));
        return (int) Math.floor(t * sizeY);
    }

    /** シード付きの 2D パーリンノイズ（格子点では 0、値は -1..1）。 */
    static final class Perlin {
        private final int[] perm = new int[512];

        Perlin(long seed) {
            int[] p = new int[256];
            for (int i = 0; i < 256; i++) p[i] = i;
            Random random = new Random(seed);
            // Fisher–Yates shuffle of 0..255 driven by the seeded Random, so a given seed always
            // yields the same table.
            for (int i = 255; i > 0; i--) {
                int j = random.nextInt(i + 1);
                int tmp = p[i];
                p[i] = p[j];
                p[j] = tmp;
            }
            // The table is doubled to 512 entries so that perm[X + 1] + Z + 1, at most 255 + 255 +
            // 1 = 511, needs no wrap.
            for (int i = 0; i < 512; i++) perm[i] = p[i & 255];
        }

        double noise(double x, double z) {
            // floor, not a cast, so negative coordinates pick the cell below: -0.5 gives cell -1
            // and fraction 0.5.
            int xi = (int) Math.floor(x);
            int zi = (int) Math.floor(z);
            double xf = x - xi;
            double zf = z - zi;
            // Cells wrap every 256 units, so the noise repeats with that period.
            int X = xi & 255;
            int Z = zi & 255;
            // 6t^5 - 15t^4 + 10t^3 has zero slope at 0 and 1, so there is no crease at cell
            // borders.
            double u = fade(xf);
            double v = fade(zf);

            int aa = perm[perm[X] + Z];
            int ab = perm[perm[X] + Z + 1];
            int ba = perm[perm[X + 1] + Z];
            int bb = perm[perm[X + 1] + Z + 1];

            double x1 = lerp(u, grad(aa, xf, zf), grad(ba, xf - 1, zf));
            double x2 = lerp(u, grad(ab, xf, zf - 1), grad(bb, xf - 1, zf - 1));
            return lerp(v, x1, x2);
        }

        private static double fade(double t) {
            return t * t * t * (t * (t * 6 - 15) + 10);
        }

        private static double lerp(double t, double a, double b) {
            return a + t * (b - a);
        }

        /** 8 方向の勾配ベクトルとの内積 */
        private static double grad(int hash, double x, double z) {
            // The low three hash bits pick one of eight gradients: four diagonals and four axis
            // directions.
            return switch (hash & 7) {
                case 0 -> x + z;
                case 1 -> -x + z;
                case 2 -> x - z;
                case 3 -> -x - z;
                case 4 -> x;
                case 5 -> -x;
                case 6 -> z;
                default -> -z;
            };
        }
    }
}
