/*
 * Registers the mod's tool items and the block items for the two port blocks, then adds them to
 * the Tools and Utilities creative tab. Each entry is built lazily by its supplier once init() has
 * handed the register to the platform.
 */
package com.rensavan.mcteunofficial;

import dev.architectury.registry.CreativeTabRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;

/**
 * モッドアイテム登録 - DeferredRegister経由ですべてのアイテムを登録
 */
public class ModItems {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create("mcteunofficial", Registries.ITEM);

    public static final RegistrySupplier<Item> EDITOR_ITEM =
            ITEMS.register("editor", EditorItem::new);

    // ミニチュアアイテムの生成処理（差し替え可能）
    public static Supplier<Item> MINIATURE_ITEM_FACTORY = MiniatureItem::new;

    /**
     * The factory is read only when this entry is built, so reassigning MINIATURE_ITEM_FACTORY has
     * an effect only before registration happens.
     */
    public static final RegistrySupplier<Item> MINIATURE_ITEM =
            ITEMS.register("miniature", () -> MINIATURE_ITEM_FACTORY.get());

    public static final RegistrySupplier<Item> PAINTER_ITEM =
            ITEMS.register("painter", PainterItem::new);

    public static final RegistrySupplier<Item> GENERATOR_ITEM =
            ITEMS.register("generator", GeneratorItem::new);

    // ポート (in/out) のブロックアイテム
    public static final RegistrySupplier<Item> PORT_IN_ITEM =
            ITEMS.register("port_in", () -> new BlockItem(
                    ModBlocks.PORT_IN.get(), new Item.Properties()));

    public static final RegistrySupplier<Item> PORT_OUT_ITEM =
            ITEMS.register("port_out", () -> new BlockItem(
                    ModBlocks.PORT_OUT.get(), new Item.Properties()));

    /**
     * Call once during setup; after that, both the item entries and their creative tab placement
     * are in effect.
     */
    public static void init() {
        ITEMS.register();
        // クリエイティブタブ（Tools and Utilities）にモッドのアイテムを追加
        CreativeTabRegistry.append(
                CreativeModeTabs.TOOLS_AND_UTILITIES,
                EDITOR_ITEM, GENERATOR_ITEM, PAINTER_ITEM, MINIATURE_ITEM,
                PORT_IN_ITEM, PORT_OUT_ITEM);
    }
}
