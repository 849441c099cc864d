package com.rensavan.mcteunofficial;

import org.junit.jupiter.api.Test;

import java.awt.image.BufferedImage;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The terrain generator screen, from PNGs picked in the file dialogs to the pasted columns. */
class TerrainGeneratorJobsTest extends HostTest {

    static void png(String name, int w, int h, IntBinaryOperator rgb) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // x is the image column and z the image row, so a pixel maps to the world column at the
        // same x and z offset.
        for (int x = 0; x < w; x++) for (int z = 0; z < h; z++) image.setRGB(x, z, rgb.applyAsInt(x, z));
        ImageIO.write(image, "png", gameDir.resolve(name).toFile());
    }

    /** Presses Generate and lets ticks pass until the background thread has sent the batches and the server placed them. */
    static String generate(int button) {
        act("press " + button);
        // Waits at most 200 ticks. If "Sent" never shows, the last screen goes to the caller's
        // assertion.
        for (int i = 0; i < 200 && !act("tick", "screen").contains("| Sent"); i++) { }
        return act("tick", "screen");
    }

    static int column(int x, int z) {
        String r = act("region " + x + " 64 " + z + " " + x + " 319 " + z);
        // Parses the count from the last line of the listing; the last newline is skipped. For
        // example, "...\n9 blocks\n" gives 9.
        return Integer.parseInt(r.substring(r.lastIndexOf('\n', r.length() - 2) + 1).split(" ")[0]);
    }

    @Test
    void generatesColumnsFromBrightnessScaleAndColourMapping() throws Exception {
        // brightness is the brightest channel: 0, 1, 2 / 3, 4, 6 (in different channels)
        int[] heightRgb = {0, 0x000100, 0x020001, 0x030000, 0x000004, 0x020603};
        png("h.png", 3, 2, (x, z) -> heightRgb[z * 3 + x]);
        // Column 0 of the image is red and the other two columns are green.
        png("c.png", 3, 2, (x, z) -> x == 0 ? 0xFF0000 : 0x00FF00);
        act("esc", "hold mcteunofficial:generator", "offhand minecraft:glass", "aim 2 63 2", "use",
            "dialog h.png", "press 0", "dialog c.png", "press 1", "type 2 1.5");
        // the first colour (#00FF00) is selected: the block field maps it; then #FF0000 takes the offhand block
        act("type 3 minecraft:dirt", "press 6", "press 4");
        String s = generate(7);
        // 0 + 1 + 3 + 4 + 6 + 9 = 23.
        assertTrue(s.contains("Sent 23 blocks."), s);
        int[] expected = {0, 1, 3, 4, 6, 9};   // (int) (brightness * 1.5) blocks from the block above 2 63 2
        // Pixel i sits at x = i % 3, z = i / 3.
        for (int i = 0; i < 6; i++) assertEquals(expected[i], column(2 + i % 3, 2 + i / 3), "pixel " + i);
        String r = act("region 2 64 2 4 72 3");
        // Pixel (0, 1) is red, so its 4 blocks end at 67 in glass. Pixel (2, 1) is green, so its 9
        // blocks end at 72 in dirt. No default block is used.
        assertTrue(r.contains("2 67 3 Block{minecraft:glass}") && r.contains("4 72 3 Block{minecraft:dirt}")
            && !r.contains("stone"), r);
    }

    @Test
    void stopsAtTwoHundredThousandBlocks() throws Exception {
        // White has brightness 255, so at the default scale each column is 255 blocks, and 800
        // columns would need 204000.
        png("white.png", 800, 1, (x, z) -> 0xFFFFFF);
        act("esc", "hold mcteunofficial:generator", "aim 2 63 -2", "use", "dialog white.png", "press 0");
        String s = generate(5);
        assertTrue(s.contains("Sent 200000 blocks (limit reached"), s);
        // 255 a column: columns 0..783 are full, column 784 has the 80 left, 785 none
        assertEquals(255, column(2 + 783, -2));
        assertEquals(80, column(2 + 784, -2));
        assertEquals(0, column(2 + 785, -2));
    }
}
