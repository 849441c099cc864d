/*
 * Wires a filter key (G by default) to a settings screen and sends filter runs to the server.
 * register points FilterManager at the game directory's config/mcteunofficial/filters folder, then
 * binds the key; each tick drains presses and ignores them while another screen is open. Opening
 * needs both selection corners and initialises client filters first. executeFilter collects the
 * filter's exported config and a block state from the main hand or stone, saves the filter, and
 * sends everything with the corners through FilterNetwork.
 */
package com.rensavan.mcteunofficial;

import com.rensavan.mcteunofficial.filter.EditFilterBase;
import com.rensavan.mcteunofficial.filter.FilterConfig;
import com.rensavan.mcteunofficial.filter.FilterManager;

import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;

import java.nio.file.Path;
import java.nio.file.Paths;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.lwjgl.glfw.GLFW;

/**
 * Handles keybinding registration and client-side interaction for the filter
 * system, using {@link FilterManager}.
 */
public class FilterHandler {

    public static KeyMapping filterKey;

    public static void register() {
        // FilterManager 初期化
        Path configDir = Paths.get(GameDirectoryHelper.getGameDirectory().getPath(), "config", "mcteunofficial", "filters");
        // Set before the key is registered, so the directory is in place by the time
        // openFilterScreen calls initClientFilters.
        FilterManager.setConfigDir(configDir);

        filterKey = new KeyMapping(
                "key.mcteunofficial.filter",
                GLFW.GLFW_KEY_G,
                "category.mcteunofficial"
        );

        KeyMappingRegistry.register(filterKey);

        // キー入力処理
        ClientTickEvent.CLIENT_POST.register((Minecraft minecraft) -> {
            while (filterKey.consumeClick()) {
                // すでに他の画面が開いている場合は何もしない
                if (minecraft.screen != null) continue;

                openFilterScreen(minecraft);
            }
        });
    }

    private static void openFilterScreen(Minecraft minecraft) {
        if (MCTEUnoffficialClient.pos1 == null || MCTEUnoffficialClient.pos2 == null) {
            if (minecraft.player != null) {
                ModLog.chat(minecraft.player, "Select a region first (pos1 + pos2)");
            }
            return;
        }

        // Called on every opening, before FilterSettingScreen is constructed.
        FilterManager.INSTANCE.initClientFilters();
        minecraft.setScreen(new FilterSettingScreen());
    }

    /**
     * Sends a request to run the named filter on the selected region.
     * Also saves the filter settings.
     */
    public static void executeFilter(String filterName) {
        Minecraft mc = Minecraft.getInstance();
        // Returns silently without a player, or when the name matches no client filter; nothing is
        // saved or sent in those cases.
        if (mc.player == null) return;

        EditFilterBase filter = FilterManager.INSTANCE.getClientFilter(filterName);
        if (filter == null) return;

        FilterConfig cfg = filter.getCfg();
        // Exported entries are joined with commas into one string, so entries a and b become a,b.
        String configData = String.join(",", cfg.export());

        // 手持ちアイテムからブロック状態を取得
        ItemStack held = mc.player.getMainHandItem();
        BlockState fillBlock;
        // Only a non-empty stack that BlockStateItemHelper accepts as a block supplies the state;
        // an empty hand or any other item falls back to stone's default state.
        if (!held.isEmpty() && BlockStateItemHelper.isBlockStack(held)) {
            fillBlock = BlockStateItemHelper.stateOf(held);
        } else {
            fillBlock = Blocks.STONE.defaultBlockState();
        }
        // The block id and its property values are sent separately: the registry key as a string,
        // and the properties as FilterManager serializes them.
        String fillBlockId = BuiltInRegistries.BLOCK.getKey(fillBlock.getBlock()).toString();
        String blockProps = FilterManager.serializeBlockStateProps(fillBlock);

        // フィルター設定を保存
        FilterManager.INSTANCE.saveClientFilter(filterName);

        // サーバーにフィルターリクエストを送信
        FilterNetwork.sendFilterRequest(filterName, configData, fillBlockId, blockProps,
                MCTEUnoffficialClient.pos1, MCTEUnoffficialClient.pos2);
    }
}
