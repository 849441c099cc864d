/*
 * Turns one or two PNG images into a list of block positions and sends it to the server in batches
 * as paste packets. Each terrain pixel sets a column height from its brightest channel times the Y
 * scale. Each blocks pixel picks a block id through a per-color mapping edited in a paged list;
 * without a blocks image, the single block field applies to every column. Choosing a blocks image,
 * selecting a color or paging calls rebuildWidgets, which runs init again, so init carries the
 * typed scale and block text across rebuilds. Generate validates input on the client thread and
 * builds positions on a background task. It then returns to the client thread through
 * Minecraft.execute to send, and the generating flag refuses a second run until then.
 */
package com.rensavan.mcteunofficial;

import com.rensavan.mcteunofficial.filter.FilterManager;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

public final class TerrainGeneratorScreen extends Screen {
    /**
     * Positions per paste packet, e.g. 10,000 positions go out as three batches of 4096, 4096 and
     * 1808.
     */
    private static final int BATCH_SIZE = 4096;
    /**
     * Cap on total positions; once reached, building stops and the result message switches to its
     * truncated form.
     */
    private static final int MAX_BLOCKS = 200_000;
    private static final int COLORS_PER_PAGE = 6;

    private final BlockPos origin;
    private Path terrainFile;
    private Path blocksFile;
    private EditBox yScale;
    private EditBox blockId;
    /**
     * Maps a color (RGB with alpha masked off) to a block id; loadBlockColors keeps its keys equal
     * to the colors of the current blocks image.
     */
    private final Map<Integer, String> blockMap = new TreeMap<>();
    /**
     * Distinct colors of the blocks image in ascending order; their index decides which page shows
     * each color.
     */
    private final List<Integer> blockColors = new ArrayList<>();
    /**
     * Color whose mapping the block field edits; null when no blocks image is loaded.
     */
    private Integer selectedColor;
    private int colorPage;
    private Component status = Component.empty();
    private boolean generating;

    public TerrainGeneratorScreen(BlockPos origin) {
        super(Component.translatable("screen.mcteunofficial.generator.title"));
        this.origin = origin;
    }

    @Override
    protected void init() {
        // Read before the fields are replaced so a rebuild keeps them, and after a color is
        // selected the block field shows that color's mapped id.
        String previousScale = yScale != null ? yScale.getValue() : "1.0";
        String previousBlock = selectedColor != null ? blockMap.getOrDefault(selectedColor, "minecraft:stone") : blockId != null ? blockId.getValue() : "minecraft:stone";
        int x = this.width / 2 - 160;
        int y = Math.max(24, this.height / 2 - 82);
        this.addRenderableWidget(Button.builder(Component.translatable("screen.mcteunofficial.generator.select_terrain"), b -> chooseImage(true)).bounds(x, y + 18, 154, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("screen.mcteunofficial.generator.select_blocks"), b -> chooseImage(false)).bounds(x, y + 42, 154, 20).build());
        this.yScale = new EditBox(this.font, x, y + 82, 62, 20, Component.translatable("screen.mcteunofficial.generator.y_scale"));
        this.yScale.setValue(previousScale);
        this.addRenderableWidget(this.yScale);
        this.blockId = new EditBox(this.font, x + 68, y + 82, 86, 20, Component.translatable("screen.mcteunofficial.generator.block"));
        // Set before the responder is attached, so restoring the value does not write it back into
        // the mapping.
        this.blockId.setValue(previousBlock);
        // Each edit goes into the selected color's mapping; with no selected color the field is
        // only the single id used when there is no blocks image.
        this.blockId.setResponder(value -> {
            if (selectedColor != null) blockMap.put(selectedColor, value.trim());
        });
        this.addRenderableWidget(this.blockId);
        this.addRenderableWidget(Button.builder(Component.translatable("screen.mcteunofficial.generator.from_offhand"), b -> copyOffhand()).bounds(x + 90, y + 106, 64, 18).build());
        buildColorButtons(x + 166, y);
        this.addRenderableWidget(Button.builder(Component.translatable("screen.mcteunofficial.generator.generate"), b -> generate()).bounds(this.width / 2 - 102, this.height - 30, 100, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose()).bounds(this.width / 2 + 2, this.height - 30, 100, 20).build());
    }

    private void chooseImage(boolean terrain) {
        String selected = openPngDialog();
        if (selected == null) return;
        if (terrain) {
            this.terrainFile = Path.of(selected);
        } else {
            this.blocksFile = Path.of(selected);
            loadBlockColors();
            // Rebuilds to show the new color list; when loading failed, blocksFile is now null and
            // returning keeps the failure status instead of overwriting it with the file name.
            rebuildWidgets();
            if (this.blocksFile == null) return; // 読み込めなかった: 失敗の表示を残す
        }
        this.status = Component.literal(Path.of(selected).getFileName().toString());
    }

    private void loadBlockColors() {
        try {
            BufferedImage image = ImageIO.read(blocksFile.toFile());
            if (image == null) throw new IllegalArgumentException("PNG could not be read");
            TreeSet<Integer> colors = new TreeSet<>();
            for (int z = 0; z < image.getHeight(); z++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    // Alpha is masked off so pixels that differ only in transparency share one
                    // mapping; buildAndSend uses the same mask when looking colors up.
                    colors.add(image.getRGB(x, z) & 0x00FFFFFF);
                }
            }
            blockColors.clear();
            blockColors.addAll(colors);
            // Colors still present keep their earlier ids, new colors start as stone, and the next
            // line drops colors no longer in the image.
            for (int color : blockColors) blockMap.putIfAbsent(color, "minecraft:stone");
            blockMap.keySet().retainAll(colors);
            selectedColor = blockColors.isEmpty() ? null : blockColors.get(0);
            colorPage = 0;
        } catch (Exception exception) {
            blockColors.clear();
            blockMap.clear();
            selectedColor = null;
            blocksFile = null;
            status = Component.translatable("screen.mcteunofficial.generator.failed", exception.getMessage());
        }
    }

    private void buildColorButtons(int x, int y) {
        if (blockColors.isEmpty()) return;
        // Ceiling division, e.g. 13 colors give (13 + 5) / 6 = 3 pages.
        int pages = Math.max(1, (blockColors.size() + COLORS_PER_PAGE - 1) / COLORS_PER_PAGE);
        // Clamps a stored page that is out of range after a new image with fewer colors.
        colorPage = Math.max(0, Math.min(colorPage, pages - 1));
        int start = colorPage * COLORS_PER_PAGE;
        int end = Math.min(blockColors.size(), start + COLORS_PER_PAGE);
        for (int i = start; i < end; i++) {
            int color = blockColors.get(i);
            String id = blockMap.getOrDefault(color, "minecraft:stone");
            String prefix = color == selectedColor ? "> " : "";
            String label = prefix + String.format("#%06X", color) + "  " + id;
            this.addRenderableWidget(Button.builder(Component.literal(label), b -> selectColor(color))
                    .bounds(x, y + 18 + (i - start) * 20, 154, 18).build());
        }
        if (pages > 1) {
            this.addRenderableWidget(Button.builder(Component.literal("<"), b -> changeColorPage(-1)).bounds(x, y + 140, 36, 18).build());
            // Page indicator only; its action does nothing.
            this.addRenderableWidget(Button.builder(Component.translatable("screen.mcteunofficial.generator.color_page", colorPage + 1, pages), b -> {})
                    .bounds(x + 38, y + 140, 78, 18).build());
            this.addRenderableWidget(Button.builder(Component.literal(">"), b -> changeColorPage(1)).bounds(x + 118, y + 140, 36, 18).build());
        }
    }

    private void selectColor(int color) {
        this.selectedColor = color;
        rebuildWidgets();
    }

    private void changeColorPage(int amount) {
        int pages = Math.max(1, (blockColors.size() + COLORS_PER_PAGE - 1) / COLORS_PER_PAGE);
        // floorMod wraps around, e.g. going back from page 0 of 3 gives page 2.
        this.colorPage = Math.floorMod(this.colorPage + amount, pages);
        rebuildWidgets();
    }

    private String openPngDialog() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(1);
            // One-entry filter pattern array; flip sets the limit so the dialog reads exactly that
            // one pointer.
            filters.put(MemoryUtil.memAddress(stack.UTF8("*.png"))).flip();
            // Returns null when the dialog is cancelled, which chooseImage treats as no change.
            return TinyFileDialogs.tinyfd_openFileDialog(this.title.getString(), Minecraft.getInstance().gameDirectory.getAbsolutePath(), filters, "PNG (*.png)", false);
        } catch (Exception exception) {
            this.status = Component.literal(exception.getMessage());
            return null;
        }
    }

    private void copyOffhand() {
        if (this.minecraft == null || this.minecraft.player == null) return;
        ItemStack stack = this.minecraft.player.getOffhandItem();
        // Setting the field also fires its responder, so the offhand block becomes the selected
        // color's mapping.
        if (BlockStateItemHelper.isBlockStack(stack)) this.blockId.setValue(BlockStateItemHelper.blockId(stack));
        else this.status = Component.translatable("screen.mcteunofficial.generator.offhand_invalid");
    }

    private void generate() {
        if (this.generating) return;
        if (terrainFile == null && blocksFile == null) {
            this.status = Component.translatable("screen.mcteunofficial.generator.no_image");
            return;
        }
        float scale;
        try {
            // Clamped to 1/256..256, e.g. "0" becomes 1/256 and "1000" becomes 256; non-numeric
            // text stops generation.
            scale = Math.max(1f / 256f, Math.min(256f, Float.parseFloat(this.yScale.getValue())));
        } catch (NumberFormatException exception) {
            this.status = Component.translatable("screen.mcteunofficial.generator.invalid_scale");
            return;
        }
        String id = this.blockId.getValue().trim();
        // The block field is checked even when a blocks image makes the mappings decide every
        // block.
        if (FilterManager.deserializeBlockState(id, "") == null) {
            this.status = Component.translatable("screen.mcteunofficial.generator.invalid_block");
            return;
        }
        // Every mapped id is checked first, so one bad id stops generation and is named in the
        // message.
        for (String mappedId : blockMap.values()) {
            if (FilterManager.deserializeBlockState(mappedId, "") == null) {
                this.status = Component.translatable("screen.mcteunofficial.generator.invalid_mapping", mappedId);
                return;
            }
        }
        // Fixed copy for the background task, so further edits in the screen cannot change a run
        // in progress.
        Map<Integer, String> mappings = Map.copyOf(blockMap);
        this.generating = true;
        this.status = Component.translatable("screen.mcteunofficial.generator.reading");
        // generating stays true until sendBatches or the failure handler runs on the client
        // thread.
        CompletableFuture.runAsync(() -> buildAndSend(scale, id, mappings));
    }

    private void buildAndSend(float scale, String id, Map<Integer, String> mappings) {
        try {
            BufferedImage terrain = terrainFile != null ? ImageIO.read(terrainFile.toFile()) : null;
            BufferedImage blocks = blocksFile != null ? ImageIO.read(blocksFile.toFile()) : null;
            // Size comes from the terrain image if present, else the blocks image; when both are
            // present they must match.
            BufferedImage dimensions = terrain != null ? terrain : blocks;
            if (dimensions == null) throw new IllegalArgumentException("PNG could not be read");
            if (terrain != null && blocks != null && (terrain.getWidth() != blocks.getWidth() || terrain.getHeight() != blocks.getHeight())) {
                throw new IllegalArgumentException("Terrain and block images must have the same size");
            }
            List<BlockPos> positions = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            boolean truncated = false;
            for (int z = 0; z < dimensions.getHeight(); z++) {
                for (int x = 0; x < dimensions.getWidth(); x++) {
                    // Without a terrain image each pixel yields a single block at y 0.
                    int height = 1;
                    if (terrain != null) {
                        int rgb = terrain.getRGB(x, z);
                        // Height is the brightest channel times scale, capped at 255, e.g. RGB
                        // (40, 200, 90) with scale 0.5 gives 100; a result of 0 leaves the column
                        // empty.
                        int value = Math.max((rgb >> 16) & 0xFF, Math.max((rgb >> 8) & 0xFF, rgb & 0xFF));
                        height = Math.min(255, (int)(value * scale));
                    }
                    // Colors with no mapping fall back to stone.
                    String pixelBlock = blocks == null ? id : mappings.getOrDefault(blocks.getRGB(x, z) & 0x00FFFFFF, "minecraft:stone");
                    for (int y = 0; y < height; y++) {
                        // Checked before each add, so at most MAX_BLOCKS positions are stored; the
                        // flag then breaks out of all three loops.
                        if (positions.size() >= MAX_BLOCKS) {
                            truncated = true;
                            break;
                        }
                        // Positions are relative to the origin: image column to x, image row to z,
                        // layers upward from y 0; sendBatches passes the origin separately.
                        positions.add(new BlockPos(x, y, z));
                        ids.add(pixelBlock);
                    }
                    if (truncated) break;
                }
                if (truncated) break;
            }
            boolean finalTruncated = truncated;
            // Sending and the screen state change run back on the client thread.
            Minecraft.getInstance().execute(() -> sendBatches(positions, ids, finalTruncated));
        } catch (Exception exception) {
            Minecraft.getInstance().execute(() -> {
                this.generating = false;
                this.status = Component.translatable("screen.mcteunofficial.generator.failed", exception.getMessage());
            });
        }
    }

    private void sendBatches(List<BlockPos> positions, List<String> blockIds, boolean truncated) {
        // With no positions the loop sends nothing but the status is still updated with a count of
        // 0.
        int batches = Math.max(1, (positions.size() + BATCH_SIZE - 1) / BATCH_SIZE);
        int from = 0;
        int batch = 1;
        while (from < positions.size()) {
            int to = Math.min(positions.size(), from + BATCH_SIZE);
            // Copies each slice into its own list so every packet gets lists independent of the
            // full lists.
            List<BlockPos> part = new ArrayList<>(positions.subList(from, to));
            List<String> ids = new ArrayList<>(blockIds.subList(from, to));
            List<String> props = new ArrayList<>(part.size());
            // One empty property string per block, keeping the three lists the same length.
            for (int i = 0; i < part.size(); i++) props.add("");
            // Batch numbers count from 1, passed along with the total.
            WorldEditNetwork.sendPaste(part, ids, props, origin.getX(), origin.getY(), origin.getZ(), batch, batches);
            from += BATCH_SIZE;
            batch++;
        }
        this.generating = false;
        this.status = Component.translatable(truncated ? "screen.mcteunofficial.generator.sent_truncated" : "screen.mcteunofficial.generator.sent", positions.size());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int x = this.width / 2 - 160;
        int y = Math.max(24, this.height / 2 - 82);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, y - 5, 0xFFFFFFFF);
        graphics.drawString(this.font, Component.translatable("screen.mcteunofficial.generator.y_scale"), x, y + 70, 0xFFE0E0E0);
        graphics.drawString(this.font, Component.translatable("screen.mcteunofficial.generator.block"), x + 68, y + 70, 0xFFE0E0E0);
        graphics.drawString(this.font, Component.translatable("screen.mcteunofficial.generator.origin", origin.toShortString()), x, y + 110, 0xFFB8B8B8);
        if (!blockColors.isEmpty()) {
            graphics.drawString(this.font, Component.translatable("screen.mcteunofficial.generator.color_mapping"), x + 166, y + 6, 0xFFE0E0E0);
        }
        // Status is drawn only when it has text.
        if (!this.status.getString().isEmpty()) graphics.drawCenteredString(this.font, this.status, this.width / 2, this.height - 48, 0xFFFFFF80);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
