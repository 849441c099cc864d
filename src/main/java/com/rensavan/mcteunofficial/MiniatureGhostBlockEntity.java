/*
 * Holds the per-cell data of a placed miniature's ghost blocks and moves it between server memory,
 * world saves and clients. Every cell records the master cell's position. Through initMaster, the
 * master also receives the miniature id, display name, linked entity id, scale, brightness,
 * emissive flag, origin offset, rotation and size. saveAdditional and loadAdditional write and
 * read these fields under matching keys, with a default for any missing key. getUpdateTag sends
 * the same fields, minus the position list, to clients through the block-entity data packet. The
 * block reads the master's values for drops and pick-block, and the renderer reads them to draw.
 */
package com.rensavan.mcteunofficial;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * ミニチュアのゴーストブロックに保存するデータ。
 *
 * すべての部分ブロックが自身の BlockEntity に以下を保存する:
 *   - masterPos     : Master 部分ブロックの座標（自身が Master なら自分の座標）
 *   - allPositions  : 全占有ブロック座標
 *   - miniatureUuid : ミニチュアデータのUUID
 *   - miniatureName : 表示名
 *   - entityUuid    : Master が生成した MiniatureEntity の UUID（Master のみ）
 *   - scale         : 設置時スケール
 *   - brightness    : エンティティ明るさ
 *   - originOffsetX/Y/Z : 描画時のオフセット
 */
public class MiniatureGhostBlockEntity extends BlockEntity {

    // ────── 共通データ（全部分が保持） ──────

    /** Master 部分ブロックの座標。自身が Master なら worldPosition と同値。 */
    private BlockPos masterPos;

    /** 全占有ブロック座標 */
    private List<BlockPos> allPositions = new ArrayList<>();

    // ────── Master のみ使用するデータ ──────

    private String miniatureUuid = "";
    private String miniatureName = "Miniature";
    /**
     * Null when no entity is linked; no UUID key is then saved, and loading restores null.
     */
    private UUID   entityUuid    = null;
    private float  scale         = 1.0f;
    private float  brightness    = 0.0f;
    private boolean emissive      = true;   // true = 発光レイヤー有効
    private double originOffsetX = 0.0;
    private double originOffsetY = 0.0;
    private double originOffsetZ = 0.0;
    private float  yaw           = 0.0f;
    private float  pitch         = 0.0f;
    private float  roll          = 0.0f;
    /**
     * initMaster and loadAdditional both keep each size at 1 or more. The renderer halves sizeX
     * and sizeZ to centre the model.
     */
    private int    sizeX         = 1;
    private int    sizeY         = 1;
    private int    sizeZ         = 1;

    // ────────────────────────────────────

    public MiniatureGhostBlockEntity(BlockPos pos, BlockState state) {
        // The type comes from the mod's block-entity registry, and the ghost block's
        // newBlockEntity creates one per cell.
        super(ModBlocks.MINIATURE_GHOST_BE.get(), pos, state);
        this.masterPos = pos; // デフォルトは Master
    }

    // ────── Getters ──────

    public BlockPos  getMasterPos()     { return masterPos; }
    /**
     * setChanged marks the data for saving but sends nothing to clients by itself.
     */
    public void      setMasterPos(BlockPos p) { this.masterPos = p; setChanged(); }

    /**
     * Returns the live list, not a copy; destroyMiniature copies it before removing cells.
     */
    public List<BlockPos> getAllPositions() { return allPositions; }

    public String    getMiniatureUuid() { return miniatureUuid; }
    public String    getMiniatureName() { return miniatureName; }
    public UUID      getEntityUuid()    { return entityUuid; }
    public float     getScale()         { return scale; }
    public float     getEntityBrightness() { return brightness; }
    public boolean   isEmissive()       { return emissive; }
    /**
     * A cell is the master when its stored master position equals its own position. Non-master
     * cells render nothing.
     */
    public boolean   isMaster()         { return worldPosition.equals(masterPos); }

    public double    getOriginOffsetX() { return originOffsetX; }
    public double    getOriginOffsetY() { return originOffsetY; }
    public double    getOriginOffsetZ() { return originOffsetZ; }
    public float     getYaw()           { return yaw; }
    public float     getPitch()         { return pitch; }
    public float     getRoll()          { return roll; }
    public int       getSizeX()         { return sizeX; }
    public int       getSizeY()         { return sizeY; }
    public int       getSizeZ()         { return sizeZ; }

    // ────── 設置初期化（Master 用・回転情報なし） ──────

    public void initMaster(List<BlockPos> positions,
                           String miniUuid, String name,
                           UUID entUuid, float scale, float brightness, boolean emissive) {
        // Short form: zero offset and rotation, and a size of 1×1×1.
        initMaster(positions, miniUuid, name, entUuid, scale, brightness, emissive,
                   0.0, 0.0, 0.0, 0.0f, 0.0f, 0.0f, 1, 1, 1);
    }

    // ────── 設置初期化（Master 用・回転情報付き） ──────

    public void initMaster(List<BlockPos> positions,
                           String miniUuid, String name,
                           UUID entUuid, float scale, float brightness,
                           boolean emissive,
                           double originOffsetX, double originOffsetY, double originOffsetZ,
                           float yaw, float pitch, float roll,
                           int sizeX, int sizeY, int sizeZ) {
        // Copies the caller's list, so later changes to that list do not reach this block entity.
        this.allPositions   = new ArrayList<>(positions);
        this.miniatureUuid  = miniUuid;
        // A null name is stored as "Miniature", the same default that loading and the drop code
        // use.
        this.miniatureName  = name != null ? name : "Miniature";
        this.entityUuid     = entUuid;
        this.scale          = scale;
        this.brightness     = brightness;
        this.emissive       = emissive;
        this.originOffsetX  = originOffsetX;
        this.originOffsetY  = originOffsetY;
        this.originOffsetZ  = originOffsetZ;
        this.yaw            = yaw;
        this.pitch          = pitch;
        this.roll           = roll;
        // Any size below 1 becomes 1; for example, 0 or -3 is stored as 1.
        this.sizeX          = Math.max(1, sizeX);
        this.sizeY          = Math.max(1, sizeY);
        this.sizeZ          = Math.max(1, sizeZ);
        // Makes this cell the master, overriding any earlier setMasterPos.
        this.masterPos      = this.worldPosition; // 自分が Master
        setChanged();
    }

    // ────── クライアント同期 ──────

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Same keys as saveAdditional but without allPositions or base-class data. Clients
        // therefore get what the renderer and pick-block read, but not the position list.
        CompoundTag tag = new CompoundTag();
        tag.putLong("masterPos", masterPos.asLong());
        tag.putString("miniatureUuid", miniatureUuid);
        tag.putString("miniatureName", miniatureName);
        if (entityUuid != null) tag.putUUID("entityUuid", entityUuid);
        tag.putFloat("scale",       scale);
        tag.putFloat("brightness",  brightness);
        tag.putBoolean("emissive",  emissive);
        tag.putDouble("originOffsetX", originOffsetX);
        tag.putDouble("originOffsetY", originOffsetY);
        tag.putDouble("originOffsetZ", originOffsetZ);
        tag.putFloat("yaw",   yaw);
        tag.putFloat("pitch", pitch);
        tag.putFloat("roll",  roll);
        tag.putInt("sizeX", sizeX);
        tag.putInt("sizeY", sizeY);
        tag.putInt("sizeZ", sizeZ);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the contents of getUpdateTag whenever the server syncs this block
        // entity.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // ────── 保存・ロード ──────

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // BlockPos.asLong packs the position into one long, and loadAdditional unpacks it with
        // BlockPos.of.
        tag.putLong("masterPos", masterPos.asLong());
        tag.putString("miniatureUuid", miniatureUuid);
        tag.putString("miniatureName", miniatureName);
        if (entityUuid != null) tag.putUUID("entityUuid", entityUuid);
        tag.putFloat("scale",       scale);
        tag.putFloat("brightness",  brightness);
        tag.putBoolean("emissive",  emissive);
        tag.putDouble("originOffsetX", originOffsetX);
        tag.putDouble("originOffsetY", originOffsetY);
        tag.putDouble("originOffsetZ", originOffsetZ);
        tag.putFloat("yaw",   yaw);
        tag.putFloat("pitch", pitch);
        tag.putFloat("roll",  roll);
        tag.putInt("sizeX", sizeX);
        tag.putInt("sizeY", sizeY);
        tag.putInt("sizeZ", sizeZ);
        // 配置ブロック座標リスト（全ブロックが保存）
        long[] posArray = allPositions.stream()
            .mapToLong(BlockPos::asLong).toArray();
        tag.putLongArray("allPositions", posArray);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Each field falls back to the constructor's default when its key is missing, so partial
        // tags still load. A missing masterPos makes this cell its own master.
        this.masterPos      = tag.contains("masterPos")
            ? BlockPos.of(tag.getLong("masterPos")) : this.worldPosition;
        this.miniatureUuid  = tag.contains("miniatureUuid") ? tag.getString("miniatureUuid") : "";
        this.miniatureName  = tag.contains("miniatureName") ? tag.getString("miniatureName") : "Miniature";
        this.entityUuid     = tag.hasUUID("entityUuid") ? tag.getUUID("entityUuid") : null;
        this.scale          = tag.contains("scale") ? tag.getFloat("scale") : 1.0f;
        this.brightness     = tag.contains("brightness") ? tag.getFloat("brightness") : 0.0f;
        this.emissive       = !tag.contains("emissive") || tag.getBoolean("emissive"); // 未記録=true
        this.originOffsetX  = tag.contains("originOffsetX") ? tag.getDouble("originOffsetX") : 0.0;
        this.originOffsetY  = tag.contains("originOffsetY") ? tag.getDouble("originOffsetY") : 0.0;
        this.originOffsetZ  = tag.contains("originOffsetZ") ? tag.getDouble("originOffsetZ") : 0.0;
        this.yaw            = tag.contains("yaw")   ? tag.getFloat("yaw")   : 0.0f;
        this.pitch          = tag.contains("pitch") ? tag.getFloat("pitch") : 0.0f;
        this.roll           = tag.contains("roll")  ? tag.getFloat("roll")  : 0.0f;
        // Saved sizes are clamped on load as well, so a stored 0 loads as 1.
        this.sizeX          = tag.contains("sizeX") ? Math.max(1, tag.getInt("sizeX")) : 1;
        this.sizeY          = tag.contains("sizeY") ? Math.max(1, tag.getInt("sizeY")) : 1;
        this.sizeZ          = tag.contains("sizeZ") ? Math.max(1, tag.getInt("sizeZ")) : 1;
        // 配置ブロック座標リスト
        long[] posArray = tag.getLongArray("allPositions");
        allPositions = new ArrayList<>(posArray.length);
        for (long l : posArray) allPositions.add(BlockPos.of(l));
    }
}
