/*
 * Client-side setup for the editor tool and miniature features: init registers network receivers,
 * loads config, plugs screen and cache callbacks into shared item classes, binds keys and hooks
 * input, tick, command and quit events. The editor selection lives in static fields (pos1, pos2,
 * selectionComplete, editorMode) shared by every handler here and readable by other classes. A
 * right-click with the editor flows from the raw mouse hook through a block lookup (ray march,
 * then a clip) into handleEditorSelection, which updates the corners and sends them out via
 * SelectionNetwork. Selections received for other players are kept per UUID and cleared on quit.
 */
package com.rensavan.mcteunofficial;

import com.rensavan.mcteunofficial.filter.FilterManager;

import com.mojang.brigadier.arguments.StringArgumentType;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.client.ClientCommandRegistrationEvent;
import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientRawInputEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.event.events.common.InteractionEvent;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

public class MCTEUnoffficialClient {
    /**
     * Selection corners; null means not yet chosen. Written by handleEditorSelection, cleared by
     * clearLocalSelection, and required non-null by canUseEditorCommands for copy, paste, delete
     * and cut.
     */
    public static BlockPos pos1 = null;
    public static BlockPos pos2 = null;
    /**
     * Becomes true only when the second corner is set in the two-click sequence, and switches both
     * later clicks and mode cycling to their post-selection behaviour.
     */
    private static boolean selectionComplete = false;
    /**
     * Never holds the local player's own UUID, because setRemoteSelection skips it; the concurrent
     * map tolerates reads and writes from different threads without extra locking.
     */
    private static final Map<UUID, RemoteSelection> REMOTE_SELECTIONS = new ConcurrentHashMap<>();

    /**
     * Game time of the last handled selection click; starting at Long.MIN_VALUE keeps the first
     * click from ever matching.
     */
    private static long lastSelectionClickTick = Long.MIN_VALUE;
    private static boolean initialized = false;
    /**
     * Values 0 and 1 before a selection is complete, 2 and 3 after; below 2 the lookup uses the
     * configured reach, otherwise a fixed 8 blocks, and exactly 2 shifts paste targets onto the
     * adjacent block.
     */
    private static int editorMode = 0;

    private static KeyMapping resetKey;
    private static KeyMapping undoKey;
    private static KeyMapping redoKey;
    private static KeyMapping editModeKey;
    private static KeyMapping deleteKey;
    private static KeyMapping cutKey;
    private static KeyMapping copyKey;
    private static KeyMapping pasteKey;

    public static void init() {
        // Guard so repeated calls don't register listeners and key mappings twice, which would run
        // each handler twice per event.
        if (initialized) {
            return;
        }
        initialized = true;

        MiniatureNetwork.registerClient();
        FilterNetwork.registerClient();
        SelectionNetwork.registerClient();
        WorldEditNetwork.registerClient();

        // Lazy supplier, so the game directory is resolved only when first asked for, after the
        // client exists.
        GameDirectoryHelper.gameDirectoryProvider = () -> Minecraft.getInstance().gameDirectory;
        ModConfig.load();

        // Lets the shared cache drop baked miniature models without referring to client rendering
        // classes itself.
        ClientMiniatureCache.clearAllCallback = MiniatureBakedModel::clearAll;
        ClientMiniatureCache.invalidateCallback = MiniatureBakedModel::invalidate;

        // With no id, an empty id or no stored data, the screen gets an empty block list instead
        // of null.
        MiniatureItem.openScreenCallback = (stack, hand) -> {
            String uuid = MiniatureItem.getMiniatureId(stack);
            List<MiniatureData.BlockEntry> blocks = new ArrayList<>();
            if (uuid != null && !uuid.isEmpty()) {
                MiniatureData data = PlacedMiniatureManager.loadItemData(uuid);
                if (data != null && data.blocks != null) blocks = data.blocks;
            }
            Minecraft.getInstance().setScreen(
                    new MiniatureSettingsScreen(
                            blocks,
                            MiniatureItem.getItemScale(stack),
                            MiniatureItem.getItemBrightness(stack),
                            MiniatureItem.getItemEmissive(stack),
                            MiniatureItem.getStoredName(stack),
                            MiniatureItem.getItemOffsetX(stack),
                            MiniatureItem.getItemOffsetY(stack),
                            MiniatureItem.getItemOffsetZ(stack),
                            MiniatureItem.getItemRotYaw(stack),
                            MiniatureItem.getItemRotPitch(stack),
                            MiniatureItem.getItemRotRoll(stack),
                            hand));
        };

        PainterItem.openScreenCallback = (stack, hand) ->
                Minecraft.getInstance().setScreen(
                        new PainterSettingsScreen(stack, hand));

        GeneratorItem.openScreenCallback = pos ->
                Minecraft.getInstance().setScreen(
                        new TerrainGeneratorScreen(pos));

        // Default keys only; players can rebind them under the mod's category.
        resetKey = new KeyMapping("key.mcteunofficial.reset", GLFW.GLFW_KEY_N, "category.mcteunofficial");
        undoKey = new KeyMapping("key.mcteunofficial.undo", GLFW.GLFW_KEY_Z, "category.mcteunofficial");
        redoKey = new KeyMapping("key.mcteunofficial.redo", GLFW.GLFW_KEY_Y, "category.mcteunofficial");
        editModeKey = new KeyMapping("key.mcteunofficial.edit_mode", GLFW.GLFW_KEY_M, "category.mcteunofficial");
        deleteKey = new KeyMapping("key.mcteunofficial.delete", GLFW.GLFW_KEY_DELETE, "category.mcteunofficial");
        cutKey = new KeyMapping("key.mcteunofficial.cut", GLFW.GLFW_KEY_X, "category.mcteunofficial");
        copyKey = new KeyMapping("key.mcteunofficial.copy_selection", GLFW.GLFW_KEY_C, "category.mcteunofficial");
        pasteKey = new KeyMapping("key.mcteunofficial.paste", GLFW.GLFW_KEY_V, "category.mcteunofficial");

        KeyMappingRegistry.register(resetKey);
        KeyMappingRegistry.register(undoKey);
        KeyMappingRegistry.register(redoKey);
        KeyMappingRegistry.register(editModeKey);
        KeyMappingRegistry.register(deleteKey);
        KeyMappingRegistry.register(cutKey);
        KeyMappingRegistry.register(copyKey);
        KeyMappingRegistry.register(pasteKey);

        // Each while loop drains every press queued since the last tick; presses made while a
        // screen is open are still consumed and dropped, so they don't fire after the screen
        // closes.
        ClientTickEvent.CLIENT_POST.register(minecraft -> {
            while (resetKey.consumeClick()) {
                if (minecraft.screen != null) continue;
                clearLocalSelection();
                CopyPreviewRenderer.clearPreviewBoxes();
                CopySettingsStorage.clearSettings();
                if (minecraft.player != null) {
                    ModLog.chat(minecraft, "Selection reset.");
                }
            }

            while (undoKey.consumeClick()) {
                if (minecraft.screen != null) continue;
                UndoRedoHandler.executeUndo(minecraft.player);
            }

            while (redoKey.consumeClick()) {
                if (minecraft.screen != null) continue;
                UndoRedoHandler.executeRedo(minecraft.player);
            }

            // Mode cycling, delete and cut check their own preconditions inside the called
            // methods, so they have no screen check here.
            while (editModeKey.consumeClick()) {
                cycleSelectionMode(minecraft);
            }

            while (deleteKey.consumeClick()) {
                executeClassicFilter(minecraft, "Delete");
            }

            while (cutKey.consumeClick()) {
                executeClassicFilter(minecraft, "Cut");
            }

            while (copyKey.consumeClick()) {
                if (canUseEditorCommands(minecraft)) {
                    BlockCopyHandler.captureSelection(pos1, pos2);
                }
            }

            // Paste needs a complete selection, a block hit within 8 blocks and previously copied
            // data, and checks them in that order.
            while (pasteKey.consumeClick()) {
                if (!canUseEditorCommands(minecraft)) {
                    continue;
                }

                BlockPos destination = getEditorPasteTarget(minecraft);
                if (destination == null) {
                    ModLog.chat(minecraft.player, "Aim at a destination block before pasting.");
                    continue;
                }

                if (!BlockCopyHandler.hasCopiedData()) {
                    ModLog.chat(minecraft.player, "Copy a selection first (C).");
                    continue;
                }

                BlockCopyHandler.pasteAt(destination);
            }
        });

        // Only a right-button press is considered; interruptTrue cancels the normal use action so
        // the click only sets a selection corner.
        ClientRawInputEvent.MOUSE_CLICKED_PRE.register((minecraft, button, action, mods) -> {
            if (button != GLFW.GLFW_MOUSE_BUTTON_RIGHT || action != GLFW.GLFW_PRESS) {
                return EventResult.pass();
            }
            return tryHandleEditorUseClick(minecraft) ? EventResult.interruptTrue() : EventResult.pass();
        });

        // Also cancels the main-hand block-use path while holding the editor, so the clicked block
        // isn't interacted with.
        InteractionEvent.RIGHT_CLICK_BLOCK.register(MCTEUnoffficialClient::onRightClickBlock);
        InteractionEvent.CLIENT_RIGHT_CLICK_AIR.register((player, hand) -> {
        });

        BlockFillHandler.register();
        FilterHandler.register();
        CopyMenuHandler.register();
        SelectionHUD.register();
        // Both the bare and argument forms rebuild the full command text for CommandHandler; "/bcl
        // fill stone" yields args "fill stone" and the string "/bcl fill stone".
        ClientCommandRegistrationEvent.EVENT.register((dispatcher, context) -> dispatcher.register(ClientCommandRegistrationEvent.literal("bcl")
                .executes(c -> { CommandHandler.handleCommand("/bcl "); return 1; })
                .then(ClientCommandRegistrationEvent.argument("args", StringArgumentType.greedyString())
                        .executes(c -> { CommandHandler.handleCommand("/bcl " + StringArgumentType.getString(c, "args")); return 1; }))));

        ClientPlayerEvent.CLIENT_PLAYER_QUIT.register(player -> {
            PlacedMiniatureManager.clearDataCache();
            REMOTE_SELECTIONS.clear();
        });
    }

    /**
     * Returns true when the click was taken as a selection and must be cancelled. Minesweeper
     * blocks are let through for normal use. A second press within the same game tick is swallowed
     * without selecting again. If nothing is hit, false lets normal handling run.
     */
    private static boolean tryHandleEditorUseClick(Minecraft minecraft) {
        if (minecraft.player == null || minecraft.level == null || minecraft.screen != null) {
            return false;
        }
        if (!isHoldingEditor(minecraft.player)) {
            return false;
        }
        if (minecraft.hitResult instanceof BlockHitResult hit
                && hit.getType() == HitResult.Type.BLOCK
                && minecraft.level.getBlockState(hit.getBlockPos()).is(ModBlocks.MINESWEEPER.get())) {
            return false;
        }
        long tick = minecraft.level.getGameTime();
        if (lastSelectionClickTick == tick) {
            return true;
        }

        BlockPos lookedAt = getLookingAtBlock(minecraft);
        if (lookedAt != null) {
            handleEditorSelection(minecraft.player, lookedAt);
            lastSelectionClickTick = tick;
            return true;
        }
        return false;
    }

    /**
     * Lets minesweeper blocks and off-hand use pass; only main-hand use while holding the editor
     * is cancelled.
     */
    private static EventResult onRightClickBlock(Player player, InteractionHand hand, BlockPos pos, Direction face) {
        if (!player.level().isClientSide()) {
            return EventResult.pass();
        }

        if (player.level().getBlockState(pos).is(ModBlocks.MINESWEEPER.get())) {
            return EventResult.pass();
        }
        if (hand == InteractionHand.MAIN_HAND && isHoldingEditor(player)) {
            return EventResult.interruptTrue();
        }

        return EventResult.pass();
    }

    private static boolean isHoldingEditor(Player player) {
        ItemStack held = player.getMainHandItem();
        return !held.isEmpty() && held.is(ModItems.EDITOR_ITEM.get());
    }

    /**
     * Doesn't require holding the editor; any key command works once both corners exist and no
     * screen is open.
     */
    private static boolean canUseEditorCommands(Minecraft minecraft) {
        return minecraft.player != null && minecraft.screen == null && pos1 != null && pos2 != null;
    }

    private static void executeClassicFilter(Minecraft minecraft, String filterName) {
        if (!canUseEditorCommands(minecraft)) {
            return;
        }

        // Client filters are initialised before each run so the named filter can be found when
        // executed.
        FilterManager.INSTANCE.initClientFilters();
        FilterHandler.executeFilter(filterName);
    }

    /**
     * Before completion the mode toggles 0 and 1; after, 0 or 1 jumps to 2, then 2 and 3
     * alternate. Example: complete selection, mode 1 gives 2, then 3, then 2.
     */
    private static void cycleSelectionMode(Minecraft minecraft) {
        if (minecraft.player == null || minecraft.screen != null || !isHoldingEditor(minecraft.player)) {
            return;
        }

        if (selectionComplete) {
            editorMode = editorMode < 2 ? 2 : (editorMode == 2 ? 3 : 2);
        } else {
            editorMode = editorMode == 0 ? 1 : 0;
        }
        ModLog.chat(minecraft.player, "Set EditMode : " + editorMode);
    }

    /**
     * Once complete, the configured selection mode decides a click: 1 restarts with a new pos1,
     * clearing pos2 and resetting the mode; 2 moves only pos1; any other value moves pos2. Before
     * completion the first click sets pos1 and the second sets pos2 and completes. Each path with
     * a non-null position sends the current corners.
     */
    private static void handleEditorSelection(Player player, BlockPos clickedPos) {
        if (clickedPos == null) {
            return;
        }

        if (selectionComplete) {
            switch (ModConfig.getSelectionMode()) {
                case 1 -> {
                    pos1 = clickedPos;
                    pos2 = null;
                    selectionComplete = false;
                    editorMode = 0;
                    ModLog.chat(player, "Pos1: " + pos1);
                }
                case 2 -> {
                    pos1 = clickedPos;
                    ModLog.chat(player, "Pos1: " + pos1);
                }
                default -> {
                    pos2 = clickedPos;
                    ModLog.chat(player, "Pos2: " + pos2);
                }
            }
            SelectionNetwork.sendClientSelection(pos1, pos2);
            return;
        }

        if (pos1 == null) {
            pos1 = clickedPos;
            ModLog.chat(player, "Pos1: " + pos1);
        } else if (pos2 == null) {
            pos2 = clickedPos;
            selectionComplete = true;
            ModLog.chat(player, "Pos2: " + pos2);
            ModLog.chat(player, "Selection complete: " + pos1 + " -> " + pos2);
        }

        SelectionNetwork.sendClientSelection(pos1, pos2);
    }

    /**
     * The ray march returns the first non-air block of any shape; the outline clip, which ignores
     * fluids, is used only if the march finds nothing.
     */
    private static BlockPos getLookingAtBlock(Minecraft minecraft) {
        if (minecraft.player == null || minecraft.level == null) {
            return null;
        }

        double reach = editorMode < 2 ? getConfiguredSelectionReach(minecraft) : 8.0;
        Vec3 eye = minecraft.player.getEyePosition(1.0f);
        Vec3 look = minecraft.player.getViewVector(1.0f);

        BlockPos manualHit = rayMarchBlock(minecraft, eye, look, reach);
        if (manualHit != null) {
            return manualHit;
        }

        Vec3 end = eye.add(look.scale(reach));
        HitResult hit = minecraft.level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, minecraft.player));
        return hit.getType() == HitResult.Type.BLOCK ? ((BlockHitResult) hit).getBlockPos() : null;
    }

    public static BlockPos getEditorLookingAtBlock(Minecraft minecraft) {
        return getLookingAtBlock(minecraft);
    }

    /**
     * Zero or negative config gives 128 blocks. Otherwise reach scales linearly from 5 up to the
     * larger of 128 and render distance in blocks. Example: 12 chunks gives 192, and 50% gives 5 +
     * 187 * 0.5 = 98.5.
     */
    private static double getConfiguredSelectionReach(Minecraft minecraft) {
        double percent = ModConfig.getSelectionReach();
        if (percent <= 0) {
            return 128.0;
        }

        double renderDistance = Math.max(128.0, minecraft.options.getEffectiveRenderDistance() * 16.0);
        return 5.0 + (renderDistance - 5.0) * (percent / 100.0);
    }

    /**
     * Uses a fixed 8-block clip whatever the selection reach. In mode 2, hitting the top face of a
     * block at y 64 returns the block at y 65; otherwise the hit block itself.
     */
    public static BlockPos getEditorPasteTarget(Minecraft minecraft) {
        if (minecraft == null || minecraft.player == null || minecraft.level == null) {
            return null;
        }

        double reach = 8.0;
        Vec3 eye = minecraft.player.getEyePosition(1.0f);
        Vec3 end = eye.add(minecraft.player.getViewVector(1.0f).scale(reach));
        HitResult hit = minecraft.level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, minecraft.player));
        if (hit.getType() != HitResult.Type.BLOCK) {
            return null;
        }

        BlockHitResult blockHit = (BlockHitResult) hit;
        return editorMode == 2
                ? blockHit.getBlockPos().relative(blockHit.getDirection())
                : blockHit.getBlockPos();
    }

    /**
     * Samples the ray every 0.1 blocks, about ten samples per block crossed; repeated samples in
     * the same block and blocks in unloaded chunks are skipped.
     */
    private static BlockPos rayMarchBlock(Minecraft minecraft, Vec3 eye, Vec3 look, double reach) {
        BlockPos lastPos = null;
        double step = 0.1;
        for (double distance = 0.0; distance <= reach; distance += step) {
            Vec3 point = eye.add(look.scale(distance));
            BlockPos pos = BlockPos.containing(point);
            if (pos.equals(lastPos)) {
                continue;
            }
            lastPos = pos;

            if (!minecraft.level.hasChunkAt(pos)) {
                continue;
            }

            BlockState state = minecraft.level.getBlockState(pos);
            if (!state.isAir()) {
                return pos;
            }
        }
        return null;
    }

    private static void clearLocalSelection() {
        pos1 = null;
        pos2 = null;
        selectionComplete = false;
        editorMode = 0;
        // Null corners tell SelectionNetwork the selection was cleared.
        SelectionNetwork.sendClientSelection(null, null);
    }

    /**
     * Unlike the reset key, this leaves copy settings in place and sends no chat message.
     */
    public static void resetSelection() {
        clearLocalSelection();
        CopyPreviewRenderer.clearPreviewBoxes();
    }

    public static boolean isSelectionComplete() {
        return selectionComplete;
    }

    public static int getEditorMode() {
        return editorMode;
    }

    public static Map<UUID, RemoteSelection> getRemoteSelections() {
        return REMOTE_SELECTIONS;
    }

    /**
     * The local player's own echo is ignored because its selection lives in pos1 and pos2. Both
     * corners null removes the entry; a single null corner is still stored.
     */
    public static void setRemoteSelection(UUID playerId, BlockPos remotePos1, BlockPos remotePos2) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && minecraft.player.getUUID().equals(playerId)) {
            return;
        }

        if (remotePos1 == null && remotePos2 == null) {
            REMOTE_SELECTIONS.remove(playerId);
        } else {
            REMOTE_SELECTIONS.put(playerId, new RemoteSelection(remotePos1, remotePos2));
        }
    }

    public record RemoteSelection(BlockPos pos1, BlockPos pos2) {
    }
}
