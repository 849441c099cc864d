/*
 * Converts block-palette NBT between a legacy form, which uses numeric block ids, meta values or
 * unprefixed names, and a current form. In the current form each IdList entry holds an Id and a
 * Set with a namespaced Block, a Properties compound and optional NBT. isLegacyFormat detects
 * three legacy layouts, and convert sends each to its own converter: the two 1.7.10 layouts
 * rebuild IdList through buildIdList, and the 1.12.2 layout rewrites each Set through
 * convertSet112. Every forward path resolves names with fromNumericId and then maps name plus meta
 * with convertLegacy, while toOldFormatNBT runs back through toLegacyBlock. All methods are
 * static, hold no state and write only to copies.
 */
package com.rensavan.mcteunofficial.ngto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * 旧フォーマット NGTO ↔ 現行フォーマット 変換ユーティリティ。
 *
 * ┌─ 旧フォーマット ─────────────────────────────────────────────────────────┐
 * │ 対応バリエーション:                                                       │
 * │   A: 1.7.10 パレット形式 "NB" + "BlockIds" + "BlockMetas"                 │
 * │   B: 1.7.10 直接配列形式 "Blocks" + "Metas"                               │
 * │   C: 1.12.2 IdList+Meta 形式（数値 BlockId / Meta / コロンなし旧名）      │
 * └─────────────────────────────────────────────────────────────────────────┘
 *
 *   convert(CompoundTag)       … 旧フォーマットを現行形式に変換
 *   toOldFormatNBT(CompoundTag) … 現行フォーマットを旧 Block 名 + Meta 形式に逆変換
 */
public class NGTOLegacyConverter {

    // =========================================================================
    // 判定
    // =========================================================================

    /** NBT が旧フォーマットかを判定して true を返す。 */
    public static boolean isLegacyFormat(CompoundTag data) {
        // 1.7.10 配列群 [A]: "NB" / "BlockIds" キーが存在すれば旧形式
        if (data.contains("NB") || data.contains("BlockIds")) return true;
        // 1.7.10 直接配列形式 [B]: "Blocks" キーが存在すれば旧形式
        if (data.contains("Blocks")) return true;
        // 1.12.2 IdList+Meta形式 [C]: IdListの各Setに旧フィールド(BlockId int / Meta)が混入しているか検査
        ListTag idList = data.getList("IdList", 10);
        // Only reached when neither 1.7.10 key is present. A missing IdList reads as an empty list
        // (10 is the compound tag type id), so the loop does nothing and the data counts as
        // current. One Set with a legacy marker is enough to flag the whole tag.
        for (int i = 0; i < idList.size(); i++) {
            CompoundTag set = idList.getCompound(i).getCompound("Set");
            if (set.contains("Meta")) return true;              // IdList内に独立Meta → 旧混入形式
            // Tag type 3 is int, so a BlockId stored under another numeric tag type is not taken
            // as a legacy marker by this test.
            if (set.contains("BlockId", 3)) return true;        // 数値ID
            String block = set.getString("Block");
            // An empty Block is skipped. A name without a namespace colon, such as "stone" or
            // "35", is the short legacy form that convertSet112 later expands.
            if (!block.isEmpty() && !block.contains(":")) return true; // コロンなし旧名
        }
        return false;
    }

    // =========================================================================
    // 変換エントリポイント
    // =========================================================================

    /**
     * 旧フォーマット NBT を現行フォーマットに変換する。
     * data 自体は変更せず、変換後の新 CompoundTag を返す。
     *
     * 対応形式: 1.7.10 パレット形式 [A] / 1.7.10 直接配列形式 [B] /
     *          1.12.2 IdList+Meta 形式 [C]
     */
    public static CompoundTag convert(CompoundTag data) {
        // The branches repeat isLegacyFormat's key tests in the same order, but [C] is the
        // fallback: a tag with none of the legacy markers still goes through convert112.
        System.out.println("[NGTO Legacy] NBT top-level keys: " + data.getAllKeys());
        if (data.contains("NB") || data.contains("BlockIds")) {
            System.out.println("[NGTO Legacy] 判定: 1.7.10 パレット形式 [A]");
            return convert1710Palette(data);
        } else if (data.contains("Blocks")) {
            System.out.println("[NGTO Legacy] 判定: 1.7.10 直接配列形式 [B]");
            return convert1710Direct(data);
        } else {
            System.out.println("[NGTO Legacy] 判定: 1.12.2 IdList+Meta 形式 [C]");
            return convert112(data);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 1.7.10 NB+BlockIds+BlockMetas パレット形式 [A]
    // → IdList を再構築し NB/BlockIds/BlockMetas を削除
    // ─────────────────────────────────────────────────────────────────────────
    private static CompoundTag convert1710Palette(CompoundTag data) {
        // NB sets how many palette entries are built. When the key is absent, getInt gives 0 and
        // the new IdList is empty, and values beyond NB in either array are ignored.
        int nb = data.getInt("NB");
        System.out.println("[NGTO Legacy] [A] NB=" + nb);

        // Tag type 11 is int array. Without BlockIds the palette is nb zeros, which fromNumericId
        // maps to air.
        int[] blockIds = data.contains("BlockIds", 11) ? data.getIntArray("BlockIds") : new int[nb];
        int[] blockMetas = new int[nb];
        // BlockMetas may be an int array (type 11) or a byte array (type 7). Only the first nb
        // values are copied, and a shorter array leaves the rest at meta 0.
        if (data.contains("BlockMetas", 11)) {
            int[] raw = data.getIntArray("BlockMetas");
            for (int i = 0; i < Math.min(nb, raw.length); i++) blockMetas[i] = raw[i];
        } else if (data.contains("BlockMetas", 7)) {
            byte[] raw = data.getByteArray("BlockMetas");
            // Masking with 0xFF reads the byte as unsigned, so a stored -1 becomes 255 instead of
            // a negative meta.
            for (int i = 0; i < Math.min(nb, raw.length); i++) blockMetas[i] = raw[i] & 0xFF;
        }

        ListTag idList = buildIdList(nb, blockIds, blockMetas);
        // The copy keeps every other key, including the per-position data, so only the palette
        // changes. Removing the three legacy keys stops isLegacyFormat from matching [A] on the
        // result.
        CompoundTag result = data.copy();
        result.put("IdList", idList);
        result.remove("NB");
        result.remove("BlockIds");
        result.remove("BlockMetas");
        logConvertedIdList(idList);
        return result;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 1.7.10 Blocks+Metas 直接配列形式 [B]
    //
    // Blocks (int[]): 各位置の数値ブロックID。
    //   Metas (byte[] または int[]): 各位置の meta 値。
    //
    // 変換手順:
    //   1. (block_id, meta) でユニークなパレットを構築（出現順）
    //   2. 各位置に palette index を割り当て
    //   3. IdList を構築、BData/IData を出力、Blocks/Metas は削除
    // ─────────────────────────────────────────────────────────────────────────
    private static CompoundTag convert1710Direct(CompoundTag data) {
        int[] blocks = data.getIntArray("Blocks");
        System.out.println("[NGTO Legacy] [B] Blocks.length=" + blocks.length);
        // metas is a fresh array sized to Blocks, so a missing or shorter Metas leaves the
        // remaining positions at meta 0. The plant fix below writes only to this array and never
        // to the stored tag.
        int[] metas = new int[blocks.length];
        if (data.contains("Metas", 7)) {
            byte[] raw = data.getByteArray("Metas");
            for (int i = 0; i < Math.min(blocks.length, raw.length); i++) metas[i] = raw[i] & 0xFF;
        } else if (data.contains("Metas", 11)) {
            int[] raw = data.getIntArray("Metas");
            System.arraycopy(raw, 0, metas, 0, Math.min(blocks.length, raw.length));
        }

        // パレット構築: (blockId<<4 | meta) → palette index
        LinkedHashMap<Long, Integer> paletteIndex = new LinkedHashMap<>();
        // Each entry keeps the full meta of the position that first created its key. Because the
        // key uses only the low 4 bits, metas that differ only above bit 3 share that first entry.
        List<int[]> paletteEntries = new ArrayList<>(); // [blockId, meta]

        int[] indices = new int[blocks.length];
        // Indexing takes z as the fastest axis, then y, then x, so i / sizeZ % sizeY is the y of
        // position i and i - sizeZ is the same column one block lower. Example: with sizeY 4 and
        // sizeZ 3, i = 7 gives 7 / 3 = 2 and 2 % 4 = 2, so y is 2 and the block below is at index
        // 4.
        int sizeY = data.getInt("SizeY"), sizeZ = data.getInt("SizeZ");
        for (int i = 0; i < blocks.length; i++) {
            // 二段植物の上半分 (meta 8) は種類を持たないので、真下 (y-1) の下半分の種類を付ける
            if (blocks[i] == 175 && (metas[i] & 8) != 0 && sizeY > 0 && sizeZ > 0 && (i / sizeZ) % sizeY > 0)
                metas[i] = 8 | (metas[i - sizeZ] & 0b0111);
            // The plant fix runs before the key is built, so upper halves of different plants get
            // separate palette entries. Example: a lower half with meta 4 under a top with meta 8
            // gives 8 | 4 = 12, which convertLegacy reads as rose_bush, half upper. The y > 0 test
            // keeps the bottom layer from reading below the array.
            long key = ((long) blocks[i] << 4) | (metas[i] & 0xF);
            if (!paletteIndex.containsKey(key)) {
                paletteIndex.put(key, paletteEntries.size());
                paletteEntries.add(new int[]{blocks[i], metas[i]});
            }
            // indices[i] is the palette index of position i, which is also the Id that buildIdList
            // gives that palette entry.
            indices[i] = paletteIndex.get(key);
        }

        // blockIds and blockMetas are filled in palette order, so buildIdList gives entry i the Id
        // i and the per-position indices stay valid.
        int nb = paletteEntries.size();
        int[] blockIds = new int[nb];
        int[] blockMetas = new int[nb];
        for (int i = 0; i < nb; i++) {
            blockIds[i] = paletteEntries.get(i)[0];
            blockMetas[i] = paletteEntries.get(i)[1];
        }
        ListTag idList = buildIdList(nb, blockIds, blockMetas);

        CompoundTag result = data.copy();
        result.put("IdList", idList);

        // パレット数 ≤ 256 のとき BData(index - 128 の signed byte)、それ以外 IData
        if (nb <= 256) {
            byte[] bdata = new byte[indices.length];
            for (int i = 0; i < indices.length; i++)
                bdata[i] = (byte) (indices[i] - 128);
            result.putByteArray("BData", bdata);
            result.remove("IData");
        } else {
            // More than 256 distinct entries do not fit in a byte, so the indices go out unshifted
            // as an int array.
            result.putIntArray("IData", indices);
            result.remove("BData");
        }
        // Dropping Blocks and Metas means isLegacyFormat no longer matches [B] on the result.
        result.remove("Blocks");
        result.remove("Metas");
        logConvertedIdList(idList);
        return result;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 1.12.2 IdList+Meta混入形式 [C]
    // ─────────────────────────────────────────────────────────────────────────
    private static CompoundTag convert112(CompoundTag data) {
        // Each IdList entry is copied and only its Set is replaced, so Id and any other entry keys
        // are kept, and top-level keys outside IdList carry over from the copy.
        CompoundTag result = data.copy();
        ListTag idList = data.getList("IdList", 10);
        ListTag newIdList = new ListTag();
        for (int i = 0; i < idList.size(); i++) {
            CompoundTag entry  = idList.getCompound(i).copy();
            CompoundTag newSet = convertSet112(entry.getCompound("Set"));
            entry.put("Set", newSet);
            newIdList.add(entry);
        }
        result.put("IdList", newIdList);
        logConvertedIdList(newIdList);
        return result;
    }

    /**
     * Resolves the legacy name and meta of one Set. An int BlockId wins over the Block string.
     * Otherwise, a Block without a colon is read as a number when it parses, so "35" becomes
     * minecraft:wool, and in any other case it gets the minecraft: prefix, so "stone" becomes
     * minecraft:stone. A missing Meta reads as 0.
     */
    private static CompoundTag convertSet112(CompoundTag set) {
        String blockName;
        int    meta;

        if (set.contains("BlockId", 3)) {
            blockName = fromNumericId(set.getInt("BlockId"));
            meta = set.getInt("Meta");
        } else {
            blockName = set.getString("Block");
            meta = set.getInt("Meta");
            // 短縮名補正
            if (!blockName.isEmpty() && !blockName.contains(":")) {
                try { blockName = fromNumericId(Integer.parseInt(blockName)); }
                catch (NumberFormatException e) { blockName = "minecraft:" + blockName; }
            }
        }

        // The new Set holds only Block, Properties from convertLegacy and the copied NBT. The old
        // Meta, BlockId and any earlier Properties are not carried over.
        ConvertedBlock converted = convertLegacy(blockName, meta);
        return buildSetTag(converted, set);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // IdList ビルド共通
    // 数値ID + Meta → {Set:{Block, Properties}, Id}
    // ─────────────────────────────────────────────────────────────────────────
    private static ListTag buildIdList(int nb, int[] blockIds, int[] blockMetas) {
        // Entry i gets Id i, so each Id equals the palette index used by the position data.
        // Example: blockIds {0, 35} with blockMetas {0, 14} give Id 0 = minecraft:air and Id 1 =
        // minecraft:red_wool.
        ListTag idList = new ListTag();
        for (int i = 0; i < nb; i++) {
            // Indices past the end of either array fall back to 0, which is air for the id and the
            // first table variant for the meta.
            int bid  = i < blockIds.length   ? blockIds[i]   : 0;
            int meta = i < blockMetas.length ? blockMetas[i] : 0;
            String blockName = fromNumericId(bid);
            ConvertedBlock cb = convertLegacy(blockName, meta);
            CompoundTag set = new CompoundTag();
            set.putString("Block", cb.name);
            CompoundTag props = new CompoundTag();
            // Properties is written for every entry, as an empty compound when convertLegacy
            // returns no properties.
            cb.props.forEach(props::putString);
            set.put("Properties", props);

            CompoundTag entry = new CompoundTag();
            entry.put("Set", set);
            entry.putInt("Id", i);
            idList.add(entry);
        }
        return idList;
    }

    // ConvertedBlock から Set CompoundTag を構築（NBT保持）
    private static CompoundTag buildSetTag(ConvertedBlock cb, CompoundTag oldSet) {
        // Used only by the [C] path. Unlike buildIdList, it carries a block-entity compound found
        // under NBT (tag type 10) across as a copy, so the new Set shares no child tag with the
        // input.
        CompoundTag newSet = new CompoundTag();
        newSet.putString("Block", cb.name);
        CompoundTag props = new CompoundTag();
        cb.props.forEach(props::putString);
        newSet.put("Properties", props);
        if (oldSet.contains("NBT", 10)) newSet.put("NBT", oldSet.getCompound("NBT").copy());
        return newSet;
    }

    // =========================================================================
    // toOldFormatNBT  — 現行フォーマット NBT → 旧 Block 名 + Meta 形式 NBT
    // =========================================================================

    /** 現行フォーマット CompoundTag を旧形式 CompoundTag に変換する。
     *  IdList の各 Set を Properties/Block文字列 → 旧 Block 名 + Meta バイト形式へ戻す。
     */
    public static CompoundTag toOldFormatNBT(CompoundTag currentNbt) {
        // The copy keeps all top-level keys, and only IdList is replaced. Each new entry holds
        // just Set and Id, so any other keys in an entry are dropped.
        CompoundTag inner = currentNbt.copy();

        ListTag idList = currentNbt.getList("IdList", 10);
        ListTag newIdList = new ListTag();
        for (int i = 0; i < idList.size(); i++) {
            CompoundTag entry  = idList.getCompound(i).copy();
            CompoundTag set    = entry.getCompound("Set");
            String blockName   = set.getString("Block");

            // Properties を Map に変換
            Map<String, String> props = new HashMap<>();
            // A missing or non-compound Properties leaves the map empty, which makes toLegacyBlock
            // fall back to its defaults, such as axis y, slab bottom or stairs facing east.
            if (set.contains("Properties", 10)) {
                CompoundTag propsTag = set.getCompound("Properties");
                for (String key : propsTag.getAllKeys())
                    props.put(key, propsTag.getString(key));
            }

            // 旧 Meta int を計算
            LegacyBlock lb = toLegacyBlock(blockName, props);

            // 旧 Set タグ（Block + Meta）
            CompoundTag newSet = new CompoundTag();
            newSet.putString("Block", lb.name);
            // Writing a Meta tag makes the result match isLegacyFormat's [C] test, so convert
            // reads it back through convert112.
            newSet.putByte("Meta", (byte) lb.meta);
            if (set.contains("NBT", 10)) newSet.put("NBT", set.getCompound("NBT").copy());

            CompoundTag newEntry = new CompoundTag();
            newEntry.put("Set", newSet);
            // The Id is copied unchanged, so position data that refers to palette Ids still lines
            // up with the rewritten entries.
            newEntry.putInt("Id", entry.getInt("Id"));
            newIdList.add(newEntry);
        }
        inner.put("IdList", newIdList);
        return inner;
    }

    /** 現行フォーマット の (name, props) を旧 Block 名 + Meta int に変換する。 */
    private static LegacyBlock toLegacyBlock(String blockName, Map<String, String> props) {
        // Null, empty and air all map to air with meta 0, matching the first test in
        // convertLegacy.
        if (blockName == null || blockName.isEmpty() || blockName.equals("minecraft:air"))
            return new LegacyBlock("minecraft:air", 0);

        // replace removes every minecraft: occurrence. Names in other namespaces keep their
        // prefix, match none of the bare-name tables and end in the stairs branch or the default.
        String bare = blockName.replace("minecraft:", "");

        // ── 逆引き順序 ───────────────────────────────────────────────────

        // 1) 木の原木（axis → log type）
        for (int i = 0; i < LOG_TYPES.length; i++)
            if (bare.equals(LOG_TYPES[i] + "_log")) {
                // The axis bits mirror convertLegacy: x sets 4, z sets 8, and y or a missing axis
                // sets nothing. Example: birch_log with axis z gives 2 | 8 = 10, which
                // convertLegacy reads as 10 & 3 = 2 (birch) and (10 >> 2) & 3 = 2 (z). A stripped
                // log becomes the plain legacy log of its type with no axis bits.
                String axis = props.getOrDefault("axis", "y");
                int axisBits = axis.equals("x") ? 4 : axis.equals("z") ? 8 : 0;
                return new LegacyBlock("minecraft:log", i | axisBits);
            }
            else if (bare.equals("stripped_" + LOG_TYPES[i] + "_log"))
                return new LegacyBlock("minecraft:log", i);

        // 2) 第2種原木
        for (int i = 0; i < LOG2_TYPES.length; i++)
            if (bare.equals(LOG2_TYPES[i] + "_log")) {
                // Same scheme with the second log table, so acacia is meta 0 and dark_oak is meta
                // 1 under minecraft:log2.
                String axis = props.getOrDefault("axis", "y");
                int axisBits = axis.equals("x") ? 4 : axis.equals("z") ? 8 : 0;
                return new LegacyBlock("minecraft:log2", i | axisBits);
            }
            else if (bare.equals("stripped_" + LOG2_TYPES[i] + "_log"))
                return new LegacyBlock("minecraft:log2", i);

        // 3) 木の葉
        for (int i = 0; i < LEAVES_TYPES.length; i++)
            if (bare.equals(LEAVES_TYPES[i] + "_leaves"))
                return new LegacyBlock("minecraft:leaves", i);
        // Leaves carry only the type index as meta, and bits above it are left clear in both leaf
        // tables.
        for (int i = 0; i < LEAVES2_TYPES.length; i++)
            if (bare.equals(LEAVES2_TYPES[i] + "_leaves"))
                return new LegacyBlock("minecraft:leaves2", i);

        // 4) 木の板材・苗木
        for (int i = 0; i < PLANK_TYPES.length; i++) {
            // PLANK_TYPES serves planks and saplings alike, with the array index as the legacy
            // meta. For example, acacia_sapling gives sapling meta 4.
            if (bare.equals(PLANK_TYPES[i] + "_planks"))
                return new LegacyBlock("minecraft:planks", i);
            if (bare.equals(PLANK_TYPES[i] + "_sapling"))
                return new LegacyBlock("minecraft:sapling", i);
        }

        // 5) 石材
        for (int i = 0; i < STONE_METAS.length; i++)
            if (bare.equals(STONE_METAS[i]))
                return new LegacyBlock("minecraft:stone", i);
        // In each variant table the array index is the meta. For example, cracked_stone_bricks is
        // STONEBRICK_METAS[2], so it becomes stonebrick meta 2.
        for (int i = 0; i < STONEBRICK_METAS.length; i++)
            if (bare.equals(STONEBRICK_METAS[i]))
                return new LegacyBlock("minecraft:stonebrick", i);
        for (int i = 0; i < SANDSTONE_METAS.length; i++)
            if (bare.equals(SANDSTONE_METAS[i]))
                return new LegacyBlock("minecraft:sandstone", i);
        for (int i = 0; i < RED_SANDSTONE_METAS.length; i++)
            if (bare.equals(RED_SANDSTONE_METAS[i]))
                return new LegacyBlock("minecraft:red_sandstone", i);
        for (int i = 0; i < PRISMARINE_METAS.length; i++)
            if (bare.equals(PRISMARINE_METAS[i]))
                return new LegacyBlock("minecraft:prismarine", i);

        // 6) その他ブロック
        if (bare.equals("quartz_block"))          return new LegacyBlock("minecraft:quartz_block", 0);
        if (bare.equals("chiseled_quartz_block"))  return new LegacyBlock("minecraft:quartz_block", 1);
        // The pillar axis maps to 2 for y, 3 for x and 4 for z, the same values that
        // convertLegacy's quartz switch reads.
        if (bare.equals("quartz_pillar")) {
            String axis = props.getOrDefault("axis", "y");
            return new LegacyBlock("minecraft:quartz_block", axis.equals("x") ? 3 : axis.equals("z") ? 4 : 2);
        }
        // smooth_quartz has no meta of its own here and shares meta 0 with the plain block, so
        // converting forward again gives quartz_block.
        if (bare.equals("smooth_quartz"))          return new LegacyBlock("minecraft:quartz_block", 0);
        if (bare.equals("cobblestone_wall"))       return new LegacyBlock("minecraft:cobblestone_wall", 0);
        if (bare.equals("mossy_cobblestone_wall")) return new LegacyBlock("minecraft:cobblestone_wall", 1);
        if (bare.equals("dirt"))                   return new LegacyBlock("minecraft:dirt", 0);
        if (bare.equals("coarse_dirt"))            return new LegacyBlock("minecraft:dirt", 1);
        if (bare.equals("podzol"))                 return new LegacyBlock("minecraft:dirt", 2);
        if (bare.equals("sand"))                   return new LegacyBlock("minecraft:sand", 0);
        if (bare.equals("red_sand"))               return new LegacyBlock("minecraft:sand", 1);

        // 7) 羊毛・コンクリート等（16色）
        for (int i = 0; i < 16; i++) {
            // For all seven colored families, the index in DYE_COLORS is the meta. Example:
            // red_carpet is DYE_COLORS[14], so it becomes carpet meta 14.
            if (bare.equals(DYE_COLORS[i] + "_wool"))            return new LegacyBlock("minecraft:wool", i);
            if (bare.equals(DYE_COLORS[i] + "_concrete"))        return new LegacyBlock("minecraft:concrete", i);
            if (bare.equals(DYE_COLORS[i] + "_concrete_powder")) return new LegacyBlock("minecraft:concrete_powder", i);
            if (bare.equals(DYE_COLORS[i] + "_terracotta"))      return new LegacyBlock("minecraft:stained_hardened_clay", i);
            if (bare.equals(DYE_COLORS[i] + "_stained_glass"))   return new LegacyBlock("minecraft:stained_glass", i);
            if (bare.equals(DYE_COLORS[i] + "_stained_glass_pane")) return new LegacyBlock("minecraft:stained_glass_pane", i);
            if (bare.equals(DYE_COLORS[i] + "_carpet"))          return new LegacyBlock("minecraft:carpet", i);
        }
        // Plain terracotta has its own legacy name rather than a color meta.
        if (bare.equals("terracotta"))  return new LegacyBlock("minecraft:hardened_clay", 0);

        // 8) ハーフブロック
        for (int i = 0; i < STONE_SLAB_METAS.length; i++)
            if (bare.equals(STONE_SLAB_METAS[i])) {
                // The slab type decides both the name and the top bit: double picks the
                // double-slab name with the bare index, top adds 8, and bottom or a missing type
                // adds nothing. Example: stone_brick_slab (index 5) with type top gives 13, which
                // convertLegacy reads as 13 & 7 = 5 with bit 3 set, so top.
                String type = props.getOrDefault("type", "bottom");
                if (type.equals("double")) return new LegacyBlock("minecraft:double_stone_slab", i);
                return new LegacyBlock("minecraft:stone_slab", i | (type.equals("top") ? 8 : 0));
            }
        for (int i = 0; i < WOODEN_SLAB_METAS.length; i++)
            if (bare.equals(WOODEN_SLAB_METAS[i])) {
                // Wooden slabs follow the same rule with the wood index. For example, birch_slab
                // with type bottom gives wooden_slab meta 2.
                String type = props.getOrDefault("type", "bottom");
                if (type.equals("double")) return new LegacyBlock("minecraft:double_wooden_slab", i);
                return new LegacyBlock("minecraft:wooden_slab", i | (type.equals("top") ? 8 : 0));
            }
        if (bare.equals("red_sandstone_slab")) {
            // Red sandstone is the only slab in the second slab set, so its meta is just the top
            // bit.
            String type = props.getOrDefault("type", "bottom");
            if (type.equals("double")) return new LegacyBlock("minecraft:double_stone_slab2", 0);
            return new LegacyBlock("minecraft:stone_slab2", type.equals("top") ? 8 : 0);
        }

        // 9) 階段ブロック: half + facing → meta
        if (bare.endsWith("_stairs")) {
            // The full blockName is kept, namespace included, and the shape property is not
            // encoded. The facing order east, west, south, north matches STAIR_FACINGS, and half
            // top adds 4. Example: facing north with half top gives 3 | 4 = 7, which convertLegacy
            // reads back as STAIR_FACINGS[3] with bit 2 set.
            String facing = props.getOrDefault("facing", "east");
            int facingMeta = switch (facing) { case "west" -> 1; case "south" -> 2; case "north" -> 3; default -> 0; };
            int halfMeta   = "top".equals(props.get("half")) ? 4 : 0;
            return new LegacyBlock(blockName, facingMeta | halfMeta);
        }

        // 10) 花・植物
        for (int i = 0; i < RED_FLOWER_METAS.length; i++)
            if (bare.equals(RED_FLOWER_METAS[i])) return new LegacyBlock("minecraft:red_flower", i);
        if (bare.equals("dandelion")) return new LegacyBlock("minecraft:yellow_flower", 0);
        // Tallgrass meta is the index in TALLGRASS_METAS: dead_bush 0, short_grass 1, fern 2.
        for (int i = 0; i < TALLGRASS_METAS.length; i++)
            if (bare.equals(TALLGRASS_METAS[i])) return new LegacyBlock("minecraft:tallgrass", i);
        // 二段植物の上半分は meta 8 (1.7.10 は種類を真下から読むが、下位ビットにも種類を残す)
        for (int i = 0; i < DOUBLE_PLANT_METAS.length; i++)
            if (bare.equals(DOUBLE_PLANT_METAS[i])) return new LegacyBlock("minecraft:double_plant", "upper".equals(props.get("half")) ? 8 | i : i);

        // 11) 干し草・雪
        if (bare.equals("hay_block")) {
            // Same axis bits as logs: x gives 4, z gives 8, and y or a missing axis gives 0.
            String axis = props.getOrDefault("axis", "y");
            return new LegacyBlock("minecraft:hay_block", axis.equals("x") ? 4 : axis.equals("z") ? 8 : 0);
        }
        // The legacy names are swapped relative to the current ones: a full snow block was
        // minecraft:snow, and a thin layer was minecraft:snow_layer.
        if (bare.equals("snow_block")) return new LegacyBlock("minecraft:snow", 0);
        // layers counts from 1, and the legacy meta is layers - 1. A value that does not parse
        // counts as 1. Example: layers 3 gives meta 2, which convertLegacy reads back as (2 & 7) +
        // 1 = 3.
        if (bare.equals("snow"))       return new LegacyBlock("minecraft:snow_layer", parseIntSafe(props.getOrDefault("layers", "1"), 1) - 1);

        // 12) stateful blocks
        if (bare.equals("furnace"))       return new LegacyBlock("true".equals(props.get("lit"))  ? "minecraft:lit_furnace"       : "minecraft:furnace", 0);
        // Lit, powered and inverted states are chosen by separate legacy block names, all with
        // meta 0, so other properties of these blocks are not carried. The torch is the reverse
        // case: it stays lit unless lit is exactly "false".
        if (bare.equals("redstone_lamp")) return new LegacyBlock("true".equals(props.get("lit"))  ? "minecraft:lit_redstone_lamp" : "minecraft:redstone_lamp", 0);
        if (bare.equals("redstone_ore"))  return new LegacyBlock("true".equals(props.get("lit"))  ? "minecraft:lit_redstone_ore"  : "minecraft:redstone_ore", 0);
        if (bare.equals("redstone_torch"))return new LegacyBlock("false".equals(props.get("lit")) ? "minecraft:unlit_redstone_torch" : "minecraft:redstone_torch", 0);
        if (bare.equals("repeater"))
            return new LegacyBlock("true".equals(props.get("powered")) ? "minecraft:powered_repeater" : "minecraft:unpowered_repeater", 0);
        if (bare.equals("comparator"))
            return new LegacyBlock("true".equals(props.get("powered")) ? "minecraft:powered_comparator" : "minecraft:unpowered_comparator", 0);
        if (bare.equals("daylight_detector"))
            return new LegacyBlock("true".equals(props.get("inverted")) ? "minecraft:daylight_detector_inverted" : "minecraft:daylight_detector", 0);

        // 13) その他
        switch (bare) {
            // Each case is a one-to-one rename with meta 0, the reverse of a name mapping in
            // convertLegacy.
            case "grass_block"           -> { return new LegacyBlock("minecraft:grass", 0); }
            case "bricks"                -> { return new LegacyBlock("minecraft:brick_block", 0); }
            case "nether_bricks"         -> { return new LegacyBlock("minecraft:nether_brick", 0); }
            case "melon"                 -> { return new LegacyBlock("minecraft:melon_block", 0); }
            case "lily_pad"              -> { return new LegacyBlock("minecraft:waterlily", 0); }
            case "nether_quartz_ore"     -> { return new LegacyBlock("minecraft:quartz_ore", 0); }
            case "sugar_cane"            -> { return new LegacyBlock("minecraft:reeds", 0); }
            case "spawner"               -> { return new LegacyBlock("minecraft:mob_spawner", 0); }
            case "cobweb"                -> { return new LegacyBlock("minecraft:web", 0); }
            case "oak_fence"             -> { return new LegacyBlock("minecraft:fence", 0); }
            case "oak_fence_gate"        -> { return new LegacyBlock("minecraft:fence_gate", 0); }
            case "oak_door"              -> { return new LegacyBlock("minecraft:wooden_door", 0); }
            case "oak_trapdoor"          -> { return new LegacyBlock("minecraft:trapdoor", 0); }
            case "oak_button"            -> { return new LegacyBlock("minecraft:wooden_button", 0); }
            case "oak_pressure_plate"    -> { return new LegacyBlock("minecraft:wooden_pressure_plate", 0); }
            case "oak_sign"              -> { return new LegacyBlock("minecraft:standing_sign", 0); }
            case "oak_wall_sign"         -> { return new LegacyBlock("minecraft:wall_sign", 0); }
            case "player_head"           -> { return new LegacyBlock("minecraft:skull", 0); }
            case "water"                 -> { return new LegacyBlock("minecraft:water", 0); }
            case "lava"                  -> { return new LegacyBlock("minecraft:lava", 0); }
            case "carved_pumpkin"        -> { return new LegacyBlock("minecraft:pumpkin", 0); }
            case "dead_bush"             -> { return new LegacyBlock("minecraft:deadbush", 0); }
            case "jack_o_lantern"        -> { return new LegacyBlock("minecraft:lit_pumpkin", 0); }
            case "infested_stone"        -> { return new LegacyBlock("minecraft:monster_egg", 0); }
            case "nether_portal"         -> { return new LegacyBlock("minecraft:portal", 0); }
            case "white_banner"          -> { return new LegacyBlock("minecraft:standing_banner", 0); }
            case "white_wall_banner"     -> { return new LegacyBlock("minecraft:wall_banner", 0); }
            case "red_bed"               -> { return new LegacyBlock("minecraft:bed", 0); }
            case "short_grass"           -> { return new LegacyBlock("minecraft:tallgrass", 1); }
            case "fern"                  -> { return new LegacyBlock("minecraft:tallgrass", 2); }
            // Any other name keeps its full blockName, namespace included, with meta 0.
            default                      -> { return new LegacyBlock(blockName, 0); }
        }
    }

    /** toOldFormatNBT の convert結果保持用レコード。 */
    private record LegacyBlock(String name, int meta) {}

    // =========================================================================
    // 共通ヘルパ
    // =========================================================================

    private static int parseIntSafe(String s, int fallback) {
        // Returns fallback for any string that is not a whole int. The only caller passes 1 as the
        // fallback for the snow layer count.
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return fallback; }
    }

    /**
     * Prints the Block names of at most the first 8 entries to standard output. For example, a
     * 20-entry palette shows entries 0 to 7, and an empty list prints only the header.
     */
    private static void logConvertedIdList(ListTag idList) {
        int shown = Math.min(idList.size(), 8);
        StringBuilder sb = new StringBuilder("[NGTO Legacy] パレット変換結果 (先頭" + shown + "件): ");
        for (int i = 0; i < shown; i++) {
            CompoundTag set = idList.getCompound(i).getCompound("Set");
            sb.append("[").append(i).append("]=").append(set.getString("Block")).append(" ");
        }
        System.out.println(sb);
    }

    // =========================================================================
    // Legacy Meta → 現行フォーマット テーブル (convertLegacy 用)
    // =========================================================================

    private record ConvertedBlock(String name, Map<String, String> props) {
        /**
         * The one-argument form uses an immutable empty map. The props map is only ever read,
         * through forEach in buildIdList and buildSetTag.
         */
        static ConvertedBlock of(String name) { return new ConvertedBlock(name, Map.of()); }
        static ConvertedBlock of(String name, String... kv) {
            HashMap<String, String> m = new HashMap<>();
            // kv is read as key, value pairs. An odd trailing key has no value and is skipped.
            for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
            return new ConvertedBlock(name, m);
        }
    }

    /**
     * The index is the legacy color meta 0 to 15. convertLegacy reads it with meta & 0xF, and
     * toLegacyBlock loops over all 16.
     */
    private static final String[] DYE_COLORS = {
        "white","orange","magenta","light_blue","yellow","lime","pink","gray",
        "light_gray","cyan","purple","blue","brown","green","red","black"
    };
    /**
     * The index is the log type held in the low two meta bits.
     */
    private static final String[] LOG_TYPES      = {"oak","spruce","birch","jungle"};
    /**
     * The second log set, indexed by the low meta bit only.
     */
    private static final String[] LOG2_TYPES     = {"acacia","dark_oak"};
    private static final String[] LEAVES_TYPES   = {"oak","spruce","birch","jungle"};
    private static final String[] LEAVES2_TYPES  = {"acacia","dark_oak"};
    /**
     * Shared by planks and saplings. It has six entries, so convertLegacy clamps their metas to 5.
     */
    private static final String[] PLANK_TYPES    = {"oak","spruce","birch","jungle","acacia","dark_oak"};
    private static final String[] STONE_METAS    = {"stone","granite","polished_granite","diorite","polished_diorite","andesite","polished_andesite"};
    private static final String[] STONEBRICK_METAS = {"stone_bricks","mossy_stone_bricks","cracked_stone_bricks","chiseled_stone_bricks"};
    private static final String[] SANDSTONE_METAS    = {"sandstone","chiseled_sandstone","smooth_sandstone"};
    private static final String[] RED_SANDSTONE_METAS = {"red_sandstone","chiseled_red_sandstone","smooth_red_sandstone"};
    /**
     * Eight entries cover every value of meta & 0b111, so stone slabs need no clamp.
     */
    private static final String[] STONE_SLAB_METAS  = {"smooth_stone_slab","sandstone_slab","petrified_oak_slab","cobblestone_slab","brick_slab","stone_brick_slab","nether_brick_slab","quartz_slab"};
    private static final String[] WOODEN_SLAB_METAS = {"oak_slab","spruce_slab","birch_slab","jungle_slab","acacia_slab","dark_oak_slab"};
    private static final String[] PRISMARINE_METAS  = {"prismarine","prismarine_bricks","dark_prismarine"};
    /**
     * The index is the plant type in the low three meta bits, and bit 3 marks the upper half.
     */
    private static final String[] DOUBLE_PLANT_METAS = {"sunflower","lilac","tall_grass","large_fern","rose_bush","peony"};
    private static final String[] RED_FLOWER_METAS   = {"poppy","blue_orchid","allium","azure_bluet","red_tulip","orange_tulip","white_tulip","pink_tulip","oxeye_daisy"};
    private static final String[] TALLGRASS_METAS   = {"dead_bush","short_grass","fern"};
    /**
     * The index is the low two bits of a stair meta, in the same order as toLegacyBlock's facing
     * switch.
     */
    private static final String[] STAIR_FACINGS      = {"east","west","south","north"};

    /**
     * Maps one legacy name and meta to a namespaced name plus block-state properties. Tests run in
     * order and the first match wins. The name is always taken in its legacy meaning, so
     * minecraft:snow becomes snow_block and minecraft:grass becomes grass_block. Unmatched names,
     * modern ones included, come back unchanged with no properties, and meta is then ignored.
     */
    private static ConvertedBlock convertLegacy(String name, int meta) {
        if (name == null || name.isEmpty() || name.equals("minecraft:air"))
            return ConvertedBlock.of("minecraft:air");

        // The low two bits choose the type and bits 2 and 3 the axis: 1 is x, 2 is z, and 0 or 3
        // mean y. Example: meta 5 gives 5 & 3 = 1, spruce, and (5 >> 2) & 3 = 1, x.
        if (name.equals("minecraft:log")) {
            int t = meta & 0b11;
            String axis = switch ((meta >> 2) & 0b11) { case 1 -> "x"; case 2 -> "z"; default -> "y"; };
            return ConvertedBlock.of("minecraft:" + LOG_TYPES[t] + "_log", "axis", axis);
        }
        // Only bit 0 picks the type because LOG2_TYPES has two entries, so type values 2 and 3
        // read as acacia and dark_oak again.
        if (name.equals("minecraft:log2")) {
            int t = meta & 0b01;
            String axis = switch ((meta >> 2) & 0b11) { case 1 -> "x"; case 2 -> "z"; default -> "y"; };
            return ConvertedBlock.of("minecraft:" + LOG2_TYPES[t] + "_log", "axis", axis);
        }
        // The masks drop the bits above the type, so leaves meta 12 reads as 12 & 3 = 0, oak.
        if (name.equals("minecraft:leaves"))
            return ConvertedBlock.of("minecraft:" + LEAVES_TYPES[meta & 0b11] + "_leaves");
        if (name.equals("minecraft:leaves2"))
            return ConvertedBlock.of("minecraft:" + LEAVES2_TYPES[meta & 0b01] + "_leaves");
        // clamp keeps an out-of-range meta inside the table: planks meta 7 gives dark_oak, and a
        // negative meta gives oak.
        if (name.equals("minecraft:planks"))
            return ConvertedBlock.of("minecraft:" + PLANK_TYPES[clamp(meta, 5)] + "_planks");
        // Bit 3 is masked off before clamping, so sapling meta 9 reads as 9 & 7 = 1, spruce.
        if (name.equals("minecraft:sapling"))
            return ConvertedBlock.of("minecraft:" + PLANK_TYPES[clamp(meta & 0b0111, 5)] + "_sapling");
        if (name.equals("minecraft:stone"))
            return ConvertedBlock.of("minecraft:" + STONE_METAS[clamp(meta, 6)]);
        if (name.equals("minecraft:stonebrick") || name.equals("minecraft:stone_brick"))
            return ConvertedBlock.of("minecraft:" + STONEBRICK_METAS[clamp(meta, 3)]);
        if (name.equals("minecraft:sandstone"))
            return ConvertedBlock.of("minecraft:" + SANDSTONE_METAS[clamp(meta, 2)]);
        if (name.equals("minecraft:red_sandstone"))
            return ConvertedBlock.of("minecraft:" + RED_SANDSTONE_METAS[clamp(meta, 2)]);
        // Metas 2 to 4 are the pillar axes y, x and z. Meta 0 and any value outside 1 to 4 give
        // the plain block.
        if (name.equals("minecraft:quartz_block"))
            return switch (meta) {
                case 1 -> ConvertedBlock.of("minecraft:chiseled_quartz_block");
                case 2 -> ConvertedBlock.of("minecraft:quartz_pillar","axis","y");
                case 3 -> ConvertedBlock.of("minecraft:quartz_pillar","axis","x");
                case 4 -> ConvertedBlock.of("minecraft:quartz_pillar","axis","z");
                default -> ConvertedBlock.of("minecraft:quartz_block");
            };
        if (name.equals("minecraft:prismarine"))
            return ConvertedBlock.of("minecraft:" + PRISMARINE_METAS[clamp(meta, 2)]);
        if (name.equals("minecraft:cobblestone_wall"))
            return meta == 1 ? ConvertedBlock.of("minecraft:mossy_cobblestone_wall")
                             : ConvertedBlock.of("minecraft:cobblestone_wall");
        if (name.equals("minecraft:dirt"))
            return switch (meta) { case 1 -> ConvertedBlock.of("minecraft:coarse_dirt"); case 2 -> ConvertedBlock.of("minecraft:podzol"); default -> ConvertedBlock.of("minecraft:dirt"); };
        if (name.equals("minecraft:sand"))
            return meta == 1 ? ConvertedBlock.of("minecraft:red_sand") : ConvertedBlock.of("minecraft:sand");
        // The color meta is masked to 4 bits so every meta indexes DYE_COLORS, and the same mask
        // is used by each colored family below. Meta 14 gives red_wool.
        if (name.equals("minecraft:wool"))
            return ConvertedBlock.of("minecraft:" + DYE_COLORS[meta & 0xF] + "_wool");
        if (name.equals("minecraft:concrete"))
            return ConvertedBlock.of("minecraft:" + DYE_COLORS[meta & 0xF] + "_concrete");
        if (name.equals("minecraft:concrete_powder"))
            return ConvertedBlock.of("minecraft:" + DYE_COLORS[meta & 0xF] + "_concrete_powder");
        if (name.equals("minecraft:stained_hardened_clay"))
            return ConvertedBlock.of("minecraft:" + DYE_COLORS[meta & 0xF] + "_terracotta");
        if (name.equals("minecraft:hardened_clay"))
            return ConvertedBlock.of("minecraft:terracotta");
        if (name.equals("minecraft:stained_glass"))
            return ConvertedBlock.of("minecraft:" + DYE_COLORS[meta & 0xF] + "_stained_glass");
        if (name.equals("minecraft:stained_glass_pane"))
            return ConvertedBlock.of("minecraft:" + DYE_COLORS[meta & 0xF] + "_stained_glass_pane");
        if (name.equals("minecraft:carpet"))
            return ConvertedBlock.of("minecraft:" + DYE_COLORS[meta & 0xF] + "_carpet");
        // No color is taken from meta, so banners always come out white and beds red.
        if (name.equals("minecraft:banner") || name.equals("minecraft:standing_banner"))
            return ConvertedBlock.of("minecraft:white_banner");
        if (name.equals("minecraft:wall_banner"))
            return ConvertedBlock.of("minecraft:white_wall_banner");
        if (name.equals("minecraft:bed"))
            return ConvertedBlock.of("minecraft:red_bed");
        // Bits 0 to 2 are the table index and bit 3 is the top flag, and minecraft:half_slab is
        // accepted as another name. Example: meta 11 gives 11 & 7 = 3, cobblestone_slab, with bit
        // 3 set, so top.
        if (name.equals("minecraft:stone_slab") || name.equals("minecraft:half_slab")) {
            String type = ((meta >> 3) & 1) == 1 ? "top" : "bottom";
            return ConvertedBlock.of("minecraft:" + STONE_SLAB_METAS[meta & 0b111], "type", type);
        }
        if (name.equals("minecraft:double_stone_slab"))
            return ConvertedBlock.of("minecraft:" + STONE_SLAB_METAS[meta & 0b111], "type", "double");
        // Wooden slabs clamp their index to 5, so meta 7 gives a bottom dark_oak_slab and meta 15
        // a top one.
        if (name.equals("minecraft:wooden_slab") || name.equals("minecraft:wood_slab")) {
            String type = ((meta >> 3) & 1) == 1 ? "top" : "bottom";
            return ConvertedBlock.of("minecraft:" + WOODEN_SLAB_METAS[clamp(meta & 0b0111, 5)], "type", type);
        }
        if (name.equals("minecraft:double_wooden_slab"))
            return ConvertedBlock.of("minecraft:" + WOODEN_SLAB_METAS[clamp(meta & 0b0111, 5)], "type", "double");
        // Every stone_slab2 meta gives red_sandstone_slab, and only bit 3 is read.
        if (name.equals("minecraft:stone_slab2")) {
            String type = ((meta >> 3) & 1) == 1 ? "top" : "bottom";
            return ConvertedBlock.of("minecraft:red_sandstone_slab", "type", type);
        }
        if (name.equals("minecraft:double_stone_slab2"))
            return ConvertedBlock.of("minecraft:red_sandstone_slab", "type", "double");
        // Any name ending in _stairs keeps its name, namespace included. Facing comes from bits 0
        // and 1, bit 2 gives the top half, and shape is always straight. Example: meta 6 gives 6 &
        // 3 = 2, south, and (6 >> 2) & 1 = 1, top.
        if (name.endsWith("_stairs"))
            return ConvertedBlock.of(name,
                "facing", STAIR_FACINGS[meta & 0b11],
                "half",   ((meta >> 2) & 1) == 1 ? "top" : "bottom",
                "shape",  "straight");
        if (name.equals("minecraft:red_flower"))
            return ConvertedBlock.of("minecraft:" + RED_FLOWER_METAS[clamp(meta, 8)]);
        if (name.equals("minecraft:yellow_flower"))
            return ConvertedBlock.of("minecraft:dandelion");
        if (name.equals("minecraft:tallgrass") || name.equals("minecraft:long_grass"))
            return ConvertedBlock.of("minecraft:" + TALLGRASS_METAS[clamp(meta, 2)]);
        // Bits 0 to 2 pick the plant, clamped to 5, and bit 3 marks the upper half. For the [B]
        // layout, convert1710Direct has already copied the type from the block below into the low
        // bits of each upper half.
        if (name.equals("minecraft:double_plant"))
            return ConvertedBlock.of("minecraft:" + DOUBLE_PLANT_METAS[clamp(meta & 0b0111, 5)],
                "half", (meta & 0b1000) != 0 ? "upper" : "lower");
        // Only the axis bits are read: 4 is x, 8 is z, and 0 or 12 give y.
        if (name.equals("minecraft:hay_block")) {
            String axis = (meta & 0b1100) == 4 ? "x" : (meta & 0b1100) == 8 ? "z" : "y";
            return ConvertedBlock.of("minecraft:hay_block", "axis", axis);
        }
        // Layers is meta & 7 plus one, so it ranges from 1 to 8, and meta 0 is a single layer.
        if (name.equals("minecraft:snow_layer"))
            return ConvertedBlock.of("minecraft:snow", "layers", String.valueOf((meta & 0b0111) + 1));
        if (name.equals("minecraft:snow"))
            return ConvertedBlock.of("minecraft:snow_block");
        if (name.equals("minecraft:grass"))
            return ConvertedBlock.of("minecraft:grass_block");
        if (name.equals("minecraft:brick_block"))
            return ConvertedBlock.of("minecraft:bricks");
        if (name.equals("minecraft:nether_brick"))
            return ConvertedBlock.of("minecraft:nether_bricks");
        if (name.equals("minecraft:melon_block"))
            return ConvertedBlock.of("minecraft:melon");
        if (name.equals("minecraft:waterlily"))
            return ConvertedBlock.of("minecraft:lily_pad");
        if (name.equals("minecraft:quartz_ore"))
            return ConvertedBlock.of("minecraft:nether_quartz_ore");
        if (name.equals("minecraft:reeds"))
            return ConvertedBlock.of("minecraft:sugar_cane");
        if (name.equals("minecraft:mob_spawner"))
            return ConvertedBlock.of("minecraft:spawner");
        if (name.equals("minecraft:web"))
            return ConvertedBlock.of("minecraft:cobweb");
        if (name.equals("minecraft:fence"))
            return ConvertedBlock.of("minecraft:oak_fence");
        if (name.equals("minecraft:fence_gate"))
            return ConvertedBlock.of("minecraft:oak_fence_gate");
        if (name.equals("minecraft:wooden_door"))
            return ConvertedBlock.of("minecraft:oak_door");
        if (name.equals("minecraft:trapdoor"))
            return ConvertedBlock.of("minecraft:oak_trapdoor");
        if (name.equals("minecraft:wooden_button"))
            return ConvertedBlock.of("minecraft:oak_button");
        if (name.equals("minecraft:wooden_pressure_plate"))
            return ConvertedBlock.of("minecraft:oak_pressure_plate");
        if (name.equals("minecraft:standing_sign"))
            return ConvertedBlock.of("minecraft:oak_sign");
        if (name.equals("minecraft:wall_sign"))
            return ConvertedBlock.of("minecraft:oak_wall_sign");
        if (name.equals("minecraft:skull"))
            return ConvertedBlock.of("minecraft:player_head");
        // Flowing and still liquids both map to the plain fluid, because fromNumericId has already
        // turned ids 8 to 11 into the flowing names.
        if (name.equals("minecraft:flowing_water"))
            return ConvertedBlock.of("minecraft:water");
        if (name.equals("minecraft:flowing_lava"))
            return ConvertedBlock.of("minecraft:lava");
        if (name.equals("minecraft:pumpkin"))
            return ConvertedBlock.of("minecraft:carved_pumpkin");
        if (name.equals("minecraft:portal"))
            return ConvertedBlock.of("minecraft:nether_portal");
        if (name.equals("minecraft:deadbush"))
            return ConvertedBlock.of("minecraft:dead_bush");
        // Lit, powered and inverted variants become the base block with a state property. Unlit
        // and unpowered ones need no property, except the torch, which gets lit false.
        if (name.equals("minecraft:lit_furnace"))
            return ConvertedBlock.of("minecraft:furnace", "lit", "true");
        if (name.equals("minecraft:lit_redstone_lamp"))
            return ConvertedBlock.of("minecraft:redstone_lamp", "lit", "true");
        if (name.equals("minecraft:lit_redstone_ore"))
            return ConvertedBlock.of("minecraft:redstone_ore", "lit", "true");
        if (name.equals("minecraft:unlit_redstone_torch"))
            return ConvertedBlock.of("minecraft:redstone_torch", "lit", "false");
        if (name.equals("minecraft:unpowered_repeater"))
            return ConvertedBlock.of("minecraft:repeater");
        if (name.equals("minecraft:powered_repeater"))
            return ConvertedBlock.of("minecraft:repeater", "powered", "true");
        if (name.equals("minecraft:unpowered_comparator"))
            return ConvertedBlock.of("minecraft:comparator");
        if (name.equals("minecraft:powered_comparator"))
            return ConvertedBlock.of("minecraft:comparator", "powered", "true");
        if (name.equals("minecraft:daylight_detector_inverted"))
            return ConvertedBlock.of("minecraft:daylight_detector", "inverted", "true");
        if (name.equals("minecraft:lit_pumpkin"))
            return ConvertedBlock.of("minecraft:jack_o_lantern");
        if (name.equals("minecraft:monster_egg"))
            return ConvertedBlock.of("minecraft:infested_stone");

        return ConvertedBlock.of(name);
    }

    /**
     * Bounds v to the range 0 to max, so clamp(7, 5) is 5 and clamp(-1, 5) is 0. Callers pass the
     * last index of the table they read.
     */
    private static int clamp(int v, int max) { return Math.max(0, Math.min(v, max)); }

    // =========================================================================
    // 数値ブロックID → 旧ブロック名 "minecraft:xxx"（未知のIDは stone）
    // =========================================================================
    static String fromNumericId(int id) {
        // Ids 8 and 9, 10 and 11, and 73 and 74 share a name, so each pair converts to the same
        // block.
        return switch (id) {
            case  0 -> "minecraft:air";
            case  1 -> "minecraft:stone";
            case  2 -> "minecraft:grass";
            case  3 -> "minecraft:dirt";
            case  4 -> "minecraft:cobblestone";
            case  5 -> "minecraft:planks";
            case  6 -> "minecraft:sapling";
            case  7 -> "minecraft:bedrock";
            case  8 -> "minecraft:flowing_water";
            case  9 -> "minecraft:flowing_water";
            case 10 -> "minecraft:flowing_lava";
            case 11 -> "minecraft:flowing_lava";
            case 12 -> "minecraft:sand";
            case 13 -> "minecraft:gravel";
            case 14 -> "minecraft:gold_ore";
            case 15 -> "minecraft:iron_ore";
            case 16 -> "minecraft:coal_ore";
            case 17 -> "minecraft:log";
            case 18 -> "minecraft:leaves";
            case 19 -> "minecraft:sponge";
            case 20 -> "minecraft:glass";
            case 21 -> "minecraft:lapis_ore";
            case 22 -> "minecraft:lapis_block";
            case 23 -> "minecraft:dispenser";
            case 24 -> "minecraft:sandstone";
            case 25 -> "minecraft:note_block";
            case 26 -> "minecraft:bed";
            case 27 -> "minecraft:powered_rail";
            case 28 -> "minecraft:detector_rail";
            case 29 -> "minecraft:sticky_piston";
            case 30 -> "minecraft:web";
            case 31 -> "minecraft:tallgrass";
            case 32 -> "minecraft:deadbush";
            case 33 -> "minecraft:piston";
            case 34 -> "minecraft:piston_head";
            case 35 -> "minecraft:wool";
            case 37 -> "minecraft:yellow_flower";
            case 38 -> "minecraft:red_flower";
            case 39 -> "minecraft:brown_mushroom";
            case 40 -> "minecraft:red_mushroom";
            case 41 -> "minecraft:gold_block";
            case 42 -> "minecraft:iron_block";
            case 43 -> "minecraft:double_stone_slab";
            case 44 -> "minecraft:stone_slab";
            case 45 -> "minecraft:bricks";
            case 46 -> "minecraft:tnt";
            case 47 -> "minecraft:bookshelf";
            case 48 -> "minecraft:mossy_cobblestone";
            case 49 -> "minecraft:obsidian";
            case 50 -> "minecraft:torch";
            case 51 -> "minecraft:fire";
            case 52 -> "minecraft:mob_spawner";
            case 53 -> "minecraft:oak_stairs";
            case 54 -> "minecraft:chest";
            case 55 -> "minecraft:redstone_wire";
            case 56 -> "minecraft:diamond_ore";
            case 57 -> "minecraft:diamond_block";
            case 58 -> "minecraft:crafting_table";
            case 59 -> "minecraft:wheat";
            case 60 -> "minecraft:farmland";
            case 61 -> "minecraft:furnace";
            case 62 -> "minecraft:lit_furnace";
            case 63 -> "minecraft:standing_sign";
            case 64 -> "minecraft:wooden_door";
            case 65 -> "minecraft:ladder";
            case 66 -> "minecraft:rail";
            case 67 -> "minecraft:cobblestone_stairs";
            case 68 -> "minecraft:wall_sign";
            case 69 -> "minecraft:lever";
            case 70 -> "minecraft:stone_pressure_plate";
            case 71 -> "minecraft:iron_door";
            case 72 -> "minecraft:wooden_pressure_plate";
            case 73 -> "minecraft:redstone_ore";
            case 74 -> "minecraft:redstone_ore";
            case 75 -> "minecraft:unlit_redstone_torch";
            case 76 -> "minecraft:redstone_torch";
            case 77 -> "minecraft:stone_button";
            case 78 -> "minecraft:snow_layer";
            case 79 -> "minecraft:ice";
            case 80 -> "minecraft:snow";
            case 81 -> "minecraft:cactus";
            case 82 -> "minecraft:clay";
            case 83 -> "minecraft:reeds";
            case 84 -> "minecraft:jukebox";
            case 85 -> "minecraft:fence";
            case 86 -> "minecraft:pumpkin";
            case 87 -> "minecraft:netherrack";
            case 88 -> "minecraft:soul_sand";
            case 89 -> "minecraft:glowstone";
            case 90 -> "minecraft:portal";
            case 91 -> "minecraft:lit_pumpkin";
            case 92 -> "minecraft:cake";
            case 93 -> "minecraft:unpowered_repeater";
            case 94 -> "minecraft:powered_repeater";
            case 95 -> "minecraft:stained_glass";
            case 96 -> "minecraft:trapdoor";
            case 97 -> "minecraft:monster_egg";
            case 98 -> "minecraft:stonebrick";
            case 99 -> "minecraft:brown_mushroom_block";
            case 100-> "minecraft:red_mushroom_block";
            case 101-> "minecraft:iron_bars";
            case 102-> "minecraft:glass_pane";
            case 103-> "minecraft:melon_block";
            case 104-> "minecraft:pumpkin_stem";
            case 105-> "minecraft:melon_stem";
            case 106-> "minecraft:vine";
            case 107-> "minecraft:fence_gate";
            case 108-> "minecraft:brick_stairs";
            case 109-> "minecraft:stone_brick_stairs";
            case 110-> "minecraft:mycelium";
            case 111-> "minecraft:waterlily";
            case 112-> "minecraft:nether_brick";
            case 113-> "minecraft:nether_brick_fence";
            case 114-> "minecraft:nether_brick_stairs";
            case 115-> "minecraft:nether_wart";
            case 116-> "minecraft:enchanting_table";
            case 117-> "minecraft:brewing_stand";
            case 118-> "minecraft:cauldron";
            case 119-> "minecraft:end_portal";
            case 120-> "minecraft:end_portal_frame";
            case 121-> "minecraft:end_stone";
            case 122-> "minecraft:dragon_egg";
            case 123-> "minecraft:redstone_lamp";
            case 124-> "minecraft:lit_redstone_lamp";
            case 125-> "minecraft:double_wooden_slab";
            case 126-> "minecraft:wooden_slab";
            case 127-> "minecraft:cocoa";
            case 128-> "minecraft:sandstone_stairs";
            case 129-> "minecraft:emerald_ore";
            case 130-> "minecraft:ender_chest";
            case 131-> "minecraft:tripwire_hook";
            case 132-> "minecraft:tripwire";
            case 133-> "minecraft:emerald_block";
            case 134-> "minecraft:spruce_stairs";
            case 135-> "minecraft:birch_stairs";
            case 136-> "minecraft:jungle_stairs";
            case 137-> "minecraft:command_block";
            case 138-> "minecraft:beacon";
            case 139-> "minecraft:cobblestone_wall";
            case 140-> "minecraft:flower_pot";
            case 141-> "minecraft:carrots";
            case 142-> "minecraft:potatoes";
            case 143-> "minecraft:wooden_button";
            case 144-> "minecraft:skull";
            case 145-> "minecraft:anvil";
            case 146-> "minecraft:trapped_chest";
            case 147-> "minecraft:light_weighted_pressure_plate";
            case 148-> "minecraft:heavy_weighted_pressure_plate";
            case 149-> "minecraft:unpowered_comparator";
            case 150-> "minecraft:powered_comparator";
            case 151-> "minecraft:daylight_detector";
            case 152-> "minecraft:redstone_block";
            case 153-> "minecraft:quartz_ore";
            case 154-> "minecraft:hopper";
            case 155-> "minecraft:quartz_block";
            case 156-> "minecraft:quartz_stairs";
            case 157-> "minecraft:activator_rail";
            case 158-> "minecraft:dropper";
            case 159-> "minecraft:stained_hardened_clay";
            case 160-> "minecraft:stained_glass_pane";
            case 161-> "minecraft:leaves2";
            case 162-> "minecraft:log2";
            case 163-> "minecraft:acacia_stairs";
            case 164-> "minecraft:dark_oak_stairs";
            case 165-> "minecraft:slime_block";
            case 166-> "minecraft:barrier";
            case 167-> "minecraft:iron_trapdoor";
            case 168-> "minecraft:prismarine";
            case 169-> "minecraft:sea_lantern";
            case 170-> "minecraft:hay_block";
            case 171-> "minecraft:carpet";
            case 172-> "minecraft:hardened_clay";
            case 173-> "minecraft:coal_block";
            case 174-> "minecraft:packed_ice";
            // 175 is the id that convert1710Direct tests for its upper-half plant fix.
            case 175-> "minecraft:double_plant";
            case 176-> "minecraft:standing_banner";
            case 177-> "minecraft:wall_banner";
            case 178-> "minecraft:daylight_detector_inverted";
            case 179-> "minecraft:red_sandstone";
            case 180-> "minecraft:red_sandstone_stairs";
            case 181-> "minecraft:double_stone_slab2";
            case 182-> "minecraft:stone_slab2";
            case 183-> "minecraft:spruce_fence_gate";
            case 184-> "minecraft:birch_fence_gate";
            case 185-> "minecraft:jungle_fence_gate";
            case 186-> "minecraft:dark_oak_fence_gate";
            case 187-> "minecraft:acacia_fence_gate";
            case 188-> "minecraft:spruce_fence";
            case 189-> "minecraft:birch_fence";
            case 190-> "minecraft:jungle_fence";
            case 191-> "minecraft:dark_oak_fence";
            case 192-> "minecraft:acacia_fence";
            case 193-> "minecraft:spruce_door";
            case 194-> "minecraft:birch_door";
            case 195-> "minecraft:jungle_door";
            case 196-> "minecraft:acacia_door";
            case 197-> "minecraft:dark_oak_door";
            default -> "minecraft:stone";
        };
    }
}
