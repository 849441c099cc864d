/*
 * Places and describes miniature items whose identity and display settings live in the stack's
 * custom data tag. When a block is used with the item on the client, useOn reads the id, loads the
 * saved MiniatureData, works out a position and rotation from the clicked face plus stored
 * offsets, and sends an upload and a spawn request through MiniatureNetwork. The static getters
 * are the shared readers of the tag, each returning a default when the tag or key is absent, and
 * the renderer reuses them. Using the item in the air opens a screen only if a callback has been
 * installed.
 */
package com.rensavan.mcteunofficial;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class MiniatureItem extends Item {

    /**
     * Null until set elsewhere; while null, use on the client opens nothing and still reports
     * success.
     */
    public static OpenScreenCallback openScreenCallback = null;

    public MiniatureItem() {
        super(new Properties().stacksTo(64));
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();

        // The server side does nothing here and only reports success; all placement work runs on
        // the client.
        if (!level.isClientSide) return InteractionResult.SUCCESS;

        ItemStack stack = ctx.getItemInHand();
        String id = getMiniatureId(stack);
        // An absent tag gives null, and a tag without the key gives an empty string, so both mean
        // the stack holds no miniature.
        if (id == null || id.isEmpty()) return InteractionResult.FAIL;

        MiniatureData data = PlacedMiniatureManager.loadItemData(id);
        if (data == null) {
            ModLog.chat(ctx.getPlayer(), "ミニチュアデータが見つかりません");
            return InteractionResult.FAIL;
        }

        Direction face = ctx.getClickedFace();
        BlockPos pos = ctx.getClickedPos();
        Player player = ctx.getPlayer();

        // Half a block centres on the clicked block, and the face step times 0.501 pushes just
        // past that face. For example, pos (10, 64, -3) clicked on UP with no offsets gives (10.5,
        // 65.001, -2.5).
        double px = pos.getX() + 0.5 + face.getStepX() * 0.501 + getItemOffsetX(stack);
        double py = pos.getY() + 0.5 + face.getStepY() * 0.501 + getItemOffsetY(stack);
        double pz = pos.getZ() + 0.5 + face.getStepZ() * 0.501 + getItemOffsetZ(stack);

        float storedYaw   = getItemRotYaw(stack);
        float storedPitch = getItemRotPitch(stack);
        float storedRoll  = getItemRotRoll(stack);
        float yaw, pitch, roll;
        // All three stored angles at zero count as unset, so a deliberately zero rotation also
        // falls back to the per-face defaults below.
        if (storedYaw == 0f && storedPitch == 0f && storedRoll == 0f) {
            switch (face) {
                case UP:    yaw = player.getYRot(); pitch = 0f;   roll = 0f;   break;
                case DOWN:  yaw = player.getYRot(); pitch = 180f; roll = 0f;   break;
                case NORTH: yaw = 0f; pitch = -90f; roll = 0f;   break;
                case SOUTH: yaw = 0f; pitch = 90f;  roll = 0f;   break;
                case EAST:  yaw = 0f; pitch = 0f;   roll = -90f; break;
                // Reached only for WEST, the one face not named above.
                default:    yaw = 0f; pitch = 0f;   roll = 90f;  break;
            }
        } else {
            yaw = storedYaw; pitch = storedPitch; roll = storedRoll;
        }

        // Zero or negative sizes in the data are sent as 1.
        int sizeX = data.sizeX > 0 ? data.sizeX : 1;
        int sizeY = data.sizeY > 0 ? data.sizeY : 1;
        int sizeZ = data.sizeZ > 0 ? data.sizeZ : 1;
        float scale = getItemScale(stack);
        float brightness = getItemBrightness(stack);
        boolean emissive = getItemEmissive(stack);

        String name = getStoredName(stack);
        if (name.isEmpty()) name = "Miniature";

        // The data is uploaded before the spawn request that names the same id.
        MiniatureNetwork.sendDataUploadTree(id, data);
        MiniatureNetwork.sendSpawnRequest(id, px, py, pz, yaw, pitch, roll,
                scale, sizeX, sizeY, sizeZ, name,
                brightness, emissive);

        ModLog.chat(player, "ミニチュアを設置しました");
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide && openScreenCallback != null) {
            openScreenCallback.open(player.getItemInHand(hand), hand);
        }
        return InteractionResultHolder.success(player.getItemInHand(hand));
    }

    /**
     * A stored name replaces the item's normal name; an empty or missing name keeps the default.
     */
    @Override
    public Component getName(ItemStack stack) {
        String name = getStoredName(stack);
        return name.isEmpty() ? super.getName(stack) : Component.literal(name);
    }

    public static String getMiniatureId(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        return tag != null ? tag.getString("miniatureId") : null;
    }

    public static String getStoredName(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        return tag != null ? tag.getString("miniatureName") : "";
    }

    public static float getItemScale(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        // Scale has a floor of 0.01 and is 1 when no value is stored.
        return tag != null && tag.contains("scale") ? Math.max(0.01f, tag.getFloat("scale")) : 1f;
    }

    public static float getItemBrightness(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        return tag != null && tag.contains("brightness") ? tag.getFloat("brightness") : 0f;
    }

    public static boolean getItemEmissive(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        // Emissive defaults to true when there is no tag or no key, unlike the other flags, which
        // default to zero.
        return tag == null || !tag.contains("emissive") || tag.getBoolean("emissive");
    }

    public static float getItemOffsetX(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        return tag != null && tag.contains("offsetX") ? tag.getFloat("offsetX") : 0f;
    }

    public static float getItemOffsetY(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        return tag != null && tag.contains("offsetY") ? tag.getFloat("offsetY") : 0f;
    }

    public static float getItemOffsetZ(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        return tag != null && tag.contains("offsetZ") ? tag.getFloat("offsetZ") : 0f;
    }

    public static float getItemRotYaw(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        return tag != null && tag.contains("rotYaw") ? tag.getFloat("rotYaw") : 0f;
    }

    public static float getItemRotPitch(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        return tag != null && tag.contains("rotPitch") ? tag.getFloat("rotPitch") : 0f;
    }

    public static float getItemRotRoll(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        return tag != null && tag.contains("rotRoll") ? tag.getFloat("rotRoll") : 0f;
    }

    /**
     * Returns null when the stack has no custom data component, and every getter turns that into
     * its default.
     */
    private static CompoundTag getTag(ItemStack stack) {
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        return cd != null ? cd.copyTag() : null;
    }

    /**
     * Hook that the client side sets so that use can open a screen for the held stack and hand.
     */
    @FunctionalInterface
    public interface OpenScreenCallback {
        void open(ItemStack stack, InteractionHand hand);
    }
}
