/*
 * A client screen for editing the held miniature item's scale, offsets, rotation, brightness,
 * emissive flag and name, and for saving or loading `.newngto` schematic files. The constructor
 * seeds the shared `PlacedMiniatureManager.currentSettings` object, and `init()` builds its fields
 * from that object. `applySettings` parses every field, rewrites the client item's custom data,
 * sends the same values to the server and copies them back into `currentSettings`. `saveFile` runs
 * `applySettings` first and stops if parsing fails. `loadFile` pushes file values into
 * `currentSettings` and the fields, stores the file's blocks under the item's id (or a newly
 * generated one), then calls `applySettings` so that id reaches the item and the server.
 */
package com.rensavan.mcteunofficial;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

public class MiniatureSettingsScreen extends Screen {
    private final List<MiniatureData.BlockEntry> blocks;
    private final InteractionHand hand;
    private EditBox scaleField, offsetXField, offsetYField, offsetZField;
    private EditBox rotYawField, rotPitchField, rotZField;
    private EditBox brightnessField;
    private EditBox nameField;
    private Button emissiveButton;
    /**
     * Local toggle state for the emissive button; it reaches the item and `currentSettings` only
     * when `applySettings` runs.
     */
    private boolean emissive;
    /**
     * Drawn under the buttons by `render`; an empty string hides it.
     */
    private String statusMessage = "";
    /**
     * Set by `loadFile` when the held item has no id. `applySettings` writes it into the tag only
     * if the tag lacks `miniatureId`, and sends it to the server (or "" while null).
     */
    private String pendingMiniatureId = null;

    public MiniatureSettingsScreen(List<MiniatureData.BlockEntry> blocks, float initScale, float initBrightness, boolean initEmissive, String initName, float initOffX, float initOffY, float initOffZ, float initRotYaw, float initRotPitch, float initRotZ, InteractionHand hand) {
        super(Component.literal("Miniature Settings"));
        this.blocks = blocks;
        this.hand = hand;
        this.emissive = initEmissive;
        // 保存されている値を最優先で個別に反映
        MiniatureData s = PlacedMiniatureManager.currentSettings;
        // These writes go into the shared settings object, so `init()` and other readers of
        // `currentSettings` see the item's values; an empty name becomes "Miniature".
        s.scale = initScale;
        s.brightness = initBrightness;
        s.emissive = initEmissive;
        s.displayName = initName.isEmpty() ? "Miniature" : initName;
        s.offsetX = initOffX; s.offsetY = initOffY; s.offsetZ = initOffZ;
        s.rotYaw = initRotYaw; s.rotPitch = initRotPitch; s.rotRoll = initRotZ;
    }

    @Override
    protected void init() {
        // Rows sit at `row_y + gap*k`, e.g. row 8 (rot Roll) at 22+152=174 and row 9 (apply) at
        // 193. `render` repeats `row_y` and `gap` to place labels, so both must change together.
        int cx = this.width / 2;
        int label_x = cx - 120;
        int field_x = cx + 5;
        int row_y = 22; // show controls from top (low enough to fit)
        int fw = 80, fh = 16, gap = 19;
        MiniatureData s = PlacedMiniatureManager.currentSettings;

        scaleField = box(field_x, row_y, fw, fh, "scale", String.valueOf(s.scale));
        this.addRenderableWidget(scaleField);

        offsetXField = box(field_x, row_y + gap, fw, fh, "offsetX", String.valueOf(s.offsetX));
        this.addRenderableWidget(offsetXField);
        offsetYField = box(field_x, row_y + gap*2, fw, fh, "offsetY", String.valueOf(s.offsetY));
        this.addRenderableWidget(offsetYField);
        offsetZField = box(field_x, row_y + gap*3, fw, fh, "offsetZ", String.valueOf(s.offsetZ));
        this.addRenderableWidget(offsetZField);

        brightnessField = box(field_x, row_y + gap*4, fw, fh, "brightness (0-1)", String.valueOf(s.brightness));
        this.addRenderableWidget(brightnessField);

        // Toggling only flips the local flag and relabels the button; nothing is sent until apply.
        // It shares row 10 with the save button, on the field column.
        emissiveButton = Button.builder(Component.literal("発光: " + (emissive ? "ON" : "OFF")), b -> {
            emissive = !emissive;
            b.setMessage(Component.literal("発光: " + (emissive ? "ON" : "OFF")));
        }).bounds(field_x, row_y + gap*10 + 4, 90, fh).build();
        this.addRenderableWidget(emissiveButton);

        nameField = box(field_x, row_y + gap*5, fw, fh, "name", s.displayName.isEmpty() ? "Miniature" : s.displayName);
        this.addRenderableWidget(nameField);

        // rotation fields
        rotYawField = box(field_x, row_y + gap*6, fw, fh, "rot Yaw", String.valueOf(s.rotYaw));
        rotPitchField = box(field_x, row_y + gap*7, fw, fh, "rot Pitch", String.valueOf(s.rotPitch));
        rotZField = box(field_x, row_y + gap*8, fw, fh, "rot Roll", String.valueOf(s.rotRoll));
        this.addRenderableWidget(rotYawField);
        this.addRenderableWidget(rotPitchField);
        this.addRenderableWidget(rotZField);

        this.addRenderableWidget(Button.builder(Component.literal("適用"), b -> applySettings())
            .bounds(cx - 40, row_y + gap*9, 80, fh).build());

        this.addRenderableWidget(Button.builder(Component.literal("ファイルに保存"), b -> saveFile())
            .bounds(label_x, row_y + gap*10 + 4, 95, fh).build());

        this.addRenderableWidget(Button.builder(Component.literal("ファイルを選択"), b -> loadFile())
            .bounds(label_x, row_y + gap*11 + 4, 95, fh).build());

        this.addRenderableWidget(Button.builder(Component.literal("閉じる"), b -> this.onClose())
            .bounds(cx - 25, this.height - 22, 50, 16).build());
    }

    /**
     * The hint text becomes the box's message component; the visible content is `val`.
     */
    private EditBox box(int x, int y, int w, int h, String hint, String val) {
        EditBox f = new EditBox(this.font, x, y, w, h, Component.literal(hint));
        f.setValue(val);
        return f;
    }

    private boolean applySettings() {
        try {
            // Every field is parsed before anything is written, so one unparsable value throws
            // `NumberFormatException` and leaves item, server and settings untouched. Scale is
            // floored at 0.01 and brightness clamped to 0..1, e.g. "1.5" gives 1.0 and "-2" gives
            // 0.0.
            float scale = Math.max(0.01f, Float.parseFloat(scaleField.getValue()));
            float brightness = Math.max(0.0f, Math.min(1.0f, Float.parseFloat(brightnessField.getValue())));
            float ox = Float.parseFloat(offsetXField.getValue());
            float oy = Float.parseFloat(offsetYField.getValue());
            float oz = Float.parseFloat(offsetZField.getValue());
            float rYaw = Float.parseFloat(rotYawField.getValue());
            float rPitch = Float.parseFloat(rotPitchField.getValue());
            float rRoll = Float.parseFloat(rotZField.getValue());
            String name = nameField.getValue().isEmpty() ? "Miniature" : nameField.getValue();

            // クライアント側のアイテムスタック(ItemStack)を即座に書き換える
            Minecraft mc = Minecraft.getInstance();
            // The tag is edited only when the hand holds a `MiniatureItem`. Existing custom data
            // is copied so keys not written here, such as an existing `miniatureId`, survive; with
            // no custom data a new empty tag is used.
            if (mc.player != null) {
                ItemStack clientStack = mc.player.getItemInHand(hand);
                if (clientStack.getItem() instanceof MiniatureItem) {
                    CompoundTag clientTag = clientStack.has(DataComponents.CUSTOM_DATA) ? clientStack.get(DataComponents.CUSTOM_DATA).copyTag() : new CompoundTag();
                    
                    // パースした設定値をタグに直接保存してしまう
                    clientTag.putFloat("scale", Math.max(0.01f, scale));
                    clientTag.putFloat("brightness", Math.max(0.0f, Math.min(1.0f, brightness)));
                    clientTag.putBoolean("emissive", emissive);
                    clientTag.putFloat("offsetX", ox);
                    clientTag.putFloat("offsetY", oy);
                    clientTag.putFloat("offsetZ", oz);
                    clientTag.putFloat("rotYaw", rYaw);
                    clientTag.putFloat("rotPitch", rPitch);
                    clientTag.putFloat("rotRoll", rRoll);
                    if (!name.isEmpty()) clientTag.putString("miniatureName", name);
                    
                    // An id already on the item is never overwritten by a pending one.
                    if (pendingMiniatureId != null && !pendingMiniatureId.isEmpty() && !clientTag.contains("miniatureId")) {
                        clientTag.putString("miniatureId", pendingMiniatureId);
                    }
                    
                    // メモリ上のスナップショットデータに反映
                    clientStack.set(DataComponents.CUSTOM_DATA, CustomData.of(clientTag));
                }
            }

            // サーバーに送信
            MiniatureNetwork.sendUpdateItemRequest(hand == InteractionHand.MAIN_HAND, scale, brightness, emissive, name, ox, oy, oz, rYaw, rPitch, rRoll, pendingMiniatureId != null ? pendingMiniatureId : "");
            
            // ローカル描画用マネージャーも更新しておく
            MiniatureData s = PlacedMiniatureManager.currentSettings;
            s.scale = scale; s.offsetX = ox; s.offsetY = oy; s.offsetZ = oz;
            s.brightness = brightness; s.emissive = emissive; s.displayName = name;
            s.rotYaw = rYaw; s.rotPitch = rPitch; s.rotRoll = rRoll;

            // The `§a` and `§c` prefixes are Minecraft formatting codes for green and red text.
            statusMessage = "§a適用しました";
            return true;
        } catch (NumberFormatException e) {
            statusMessage = "§c数値が不正です";
            return false;
        }
    }

    private void saveFile() {
        // Saving goes through apply first, so the file is written only when every field parses.
        if (!applySettings()) return; // 数値が不正なら保存しない
        Minecraft mc = Minecraft.getInstance();
        Path ngtoDir = Paths.get(mc.gameDirectory.getAbsolutePath(), "schematics");
        // A failure to create the directory is ignored; the dialog still opens at the default
        // path.
        try { Files.createDirectories(ngtoDir); } catch (Exception ignored) {}
        String defaultPath = ngtoDir.resolve("miniature.newngto").toString();
        String chosen = showSaveDialog(defaultPath);
        if (chosen == null) return;
        // A missing extension is appended, e.g. "castle" becomes "castle.newngto". The block list
        // written is the one passed to the constructor.
        if (!chosen.endsWith(".newngto")) chosen += ".newngto";
        Path savePath = Paths.get(chosen);
        PlacedMiniatureManager.saveToNGTOFile(savePath, blocks);
        statusMessage = "§a保存: " + savePath.getFileName();
    }

    private void loadFile() {
        Minecraft mc = Minecraft.getInstance();
        Path ngtoDir = Paths.get(mc.gameDirectory.getAbsolutePath(), "schematics");
        try { Files.createDirectories(ngtoDir); } catch (Exception ignored) {}
        // The trailing separator makes the dialog open inside the schematics directory.
        String chosen = showOpenDialog(ngtoDir.toString() + File.separator);
        if (chosen == null) return;
        Path path = Paths.get(chosen);
        if (!Files.exists(path)) { statusMessage = "§cファイルが見つかりません"; return; }
        
        MiniatureData data = PlacedMiniatureManager.loadFromNGTOFile(path);
        if (data == null) { statusMessage = "§c読み込み失敗"; return; }
        
        MiniatureData s = PlacedMiniatureManager.currentSettings;
        // A non-positive scale or a null name in the file keeps the current value; all other
        // fields are copied as they are.
        s.scale = data.scale > 0 ? data.scale : s.scale;
        s.offsetX = data.offsetX; s.offsetY = data.offsetY; s.offsetZ = data.offsetZ;
        s.rotYaw = data.rotYaw; s.rotPitch = data.rotPitch; s.rotRoll = data.rotRoll;
        s.brightness = data.brightness; s.emissive = data.emissive;
        s.displayName = data.displayName != null ? data.displayName : s.displayName;
        
        // The fields are refreshed because `applySettings` reads the boxes, not `currentSettings`.
        scaleField.setValue(String.valueOf(s.scale));
        offsetXField.setValue(String.valueOf(s.offsetX));
        offsetYField.setValue(String.valueOf(s.offsetY));
        offsetZField.setValue(String.valueOf(s.offsetZ));
        rotYawField.setValue(String.valueOf(s.rotYaw));
        rotPitchField.setValue(String.valueOf(s.rotPitch));
        rotZField.setValue(String.valueOf(s.rotRoll));
        brightnessField.setValue(String.valueOf(s.brightness));
        emissive = s.emissive;
        emissiveButton.setMessage(Component.literal("発光: " + (emissive ? "ON" : "OFF")));
        nameField.setValue(s.displayName);
        
        // 読み込んだらそのままクライアントと裏のサーバーへ適用
        ItemStack st = mc.player != null ? mc.player.getItemInHand(hand) : ItemStack.EMPTY;
        String id = MiniatureItem.getMiniatureId(st);
        // A new 32-character hex id is made only when the held item has no id and the file carried
        // blocks; it is kept in `pendingMiniatureId` so `applySettings` can attach it.
        if ((id == null || id.isEmpty()) && data.blocks != null) {
            id = UUID.randomUUID().toString().replace("-", "");
            pendingMiniatureId = id;
        }
        if (id != null && !id.isEmpty() && data.blocks != null) {
            // Sizes below 1 become 1, and null entities become an empty list, before the block
            // data is stored under the id.
            int x = data.sizeX > 0 ? data.sizeX : 1;
            int y = data.sizeY > 0 ? data.sizeY : 1;
            int z = data.sizeZ > 0 ? data.sizeZ : 1;
            PlacedMiniatureManager.saveItemData(id, data.blocks, data.entities != null ? data.entities : Collections.emptyList(), x, y, z);
        }
        // The return value is ignored; the status line is set afterwards so the load message
        // replaces the one `applySettings` wrote.
        applySettings(); // fileから読み込んだてこう反映
        statusMessage = "§a読み込み: " + path.getFileName();
    }

    /**
     * The filter pattern is allocated on the LWJGL memory stack and freed when the try block ends,
     * after the dialog returns; `flip` limits the buffer to the one pattern. Callers treat null as
     * no file chosen, including when an exception is caught.
     */
    private static String showSaveDialog(String defaultPath) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(1);
            filters.put(MemoryUtil.memAddress(stack.UTF8("*.newngto")));
            filters.flip();
            return TinyFileDialogs.tinyfd_saveFileDialog("ミニチュアを保存", defaultPath, filters, "新 NGTO Schematic (*.newngto)");
        } catch (Exception e) { System.err.println("[MiniatureSettingsScreen] 保存ダイアログエラー: " + e); return null; }
    }

    /**
     * Offers both `.newngto` and `.ngto` patterns, allows a single selection only, and returns
     * null when an exception is caught.
     */
    private static String showOpenDialog(String defaultDir) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(2);
            filters.put(MemoryUtil.memAddress(stack.UTF8("*.newngto")));
            filters.put(MemoryUtil.memAddress(stack.UTF8("*.ngto")));
            filters.flip();
            return TinyFileDialogs.tinyfd_openFileDialog("ミニチュアを開く", defaultDir, filters, "NGTO Schematic (*.newngto 新 / *.ngto 旧式)", false);
        } catch (Exception e) { System.err.println("[MiniatureSettingsScreen] 選択ダイアログエラー: " + e); return null; }
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
        // これをオーバーライドして何もしないことでブラーを完全に無効化する
    }

    @Override
    public boolean isPauseScreen() {
        // 開いている時にゲームが一時停止しないようにする
        return false;
    }

    /**
     * Draws a translucent dark panel, then labels offset 4 pixels down to line up with the field
     * text, with rotation labels tinted light green. `super.render` comes last so the widgets
     * paint over the panel.
     */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int cx = this.width / 2;
        int lx = cx - 120;
        int row_y = 22;
        int gap = 19;
        g.fill(lx - 4, 14, cx + 90, height - 14, 0xCC000000);
        g.drawString(this.font, "§eミニチュア設定", cx - 35, 16, 0xFFFFFF, true);
        g.drawString(this.font, "スケール:", lx, row_y + 4, 0xFFFFFF, false);
        g.drawString(this.font, "オフセット X:", lx, row_y + gap + 4, 0xFFFFFF, false);
        g.drawString(this.font, "オフセット Y:", lx, row_y + gap*2 + 4, 0xFFFFFF, false);
        g.drawString(this.font, "オフセット Z:", lx, row_y + gap*3 + 4, 0xFFFFFF, false);
        g.drawString(this.font, "明るさ (0-1):", lx, row_y + gap*4 + 4, 0xFFFFFF, false);
        g.drawString(this.font, "アイテム名:", lx, row_y + gap*5 + 4, 0xFFFFFF, false);
        g.drawString(this.font, "回転 Yaw:", lx, row_y + gap*6 + 4, 0xAAFFAA, false);
        g.drawString(this.font, "回転 Pitch:", lx, row_y + gap*7 + 4, 0xAAFFAA, false);
        g.drawString(this.font, "回転 Roll:", lx, row_y + gap*8 + 4, 0xAAFFAA, false);

        if (!statusMessage.isEmpty()) {
            g.drawString(this.font, statusMessage, cx - 20, row_y + gap*11 + 8, 0xFFFFFF, true);
        }
        super.render(g, mouseX, mouseY, partialTick);
    }
}
