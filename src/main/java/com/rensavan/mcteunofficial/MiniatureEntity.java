/*
 * Holds a placed miniature as a non-interactive entity whose display settings (miniature id, roll,
 * scale, footprint size, brightness, emissive flag) live in synced entity data, so clients see
 * every change. Setters clamp values before syncing. getDimensions derives the hitbox from scale
 * and footprint. The save methods round-trip each setting through NBT, with defaults for missing
 * keys. On the server each tick checks the anchor block and removes the entity once that block is
 * no longer the ghost miniature block; a zero anchor turns this check off.
 */
package com.rensavan.mcteunofficial;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

public class MiniatureEntity extends Entity {

    /**
     * Key for looking up the miniature's stored contents; an empty string means there is nothing
     * to look up.
     */
    private static final EntityDataAccessor<String> MINIATURE_UUID =
            SynchedEntityData.defineId(MiniatureEntity.class, EntityDataSerializers.STRING);
    /**
     * Roll in degrees, applied after yaw and pitch when drawn.
     */
    private static final EntityDataAccessor<Float> ROT_Z =
            SynchedEntityData.defineId(MiniatureEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ENTITY_SCALE =
            SynchedEntityData.defineId(MiniatureEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> SIZE_X =
            SynchedEntityData.defineId(MiniatureEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SIZE_Y =
            SynchedEntityData.defineId(MiniatureEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SIZE_Z =
            SynchedEntityData.defineId(MiniatureEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> BRIGHTNESS =
            SynchedEntityData.defineId(MiniatureEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> EMISSIVE =
            SynchedEntityData.defineId(MiniatureEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Not synced to clients and only read or written through the save data and the accessors;
     * BlockPos.ZERO means no anchor, and tick then skips the ghost-block check.
     */
    private BlockPos anchorPos = BlockPos.ZERO;

    public MiniatureEntity(EntityType<?> type, Level level) {
        super(type, level);
        // Makes movement ignore block collision, so the entity stays where it is placed.
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults give an empty id, scale 1, a 1x1x1 footprint, brightness 0 (ambient light) and
        // emissive on.
        builder.define(MINIATURE_UUID, "");
        builder.define(ROT_Z, 0f);
        builder.define(ENTITY_SCALE, 1.0f);
        builder.define(SIZE_X, 1);
        builder.define(SIZE_Y, 1);
        builder.define(SIZE_Z, 1);
        builder.define(BRIGHTNESS, 0f);
        builder.define(EMISSIVE, true);
    }

    public String getMiniatureUuid() { return entityData.get(MINIATURE_UUID); }
    public void setMiniatureUuid(String uuid) { entityData.set(MINIATURE_UUID, uuid); }

    public float getRotZ() { return entityData.get(ROT_Z); }
    public void setRotZ(float r) { entityData.set(ROT_Z, r); }

    public float getEntityScale() { return entityData.get(ENTITY_SCALE); }
    /**
     * Clamped to [0.01, 100]; for example 250 becomes 100, and 0 or any negative value becomes
     * 0.01.
     */
    public void setEntityScale(float s) { entityData.set(ENTITY_SCALE, Math.max(0.01f, Math.min(100f, s))); }

    public int getSizeX() { return entityData.get(SIZE_X); }
    public int getSizeY() { return entityData.get(SIZE_Y); }
    public int getSizeZ() { return entityData.get(SIZE_Z); }

    /**
     * Each axis is raised to at least 1, so zero or negative sizes become 1; this includes missing
     * NBT keys, which read as 0.
     */
    public void setSize(int x, int y, int z) {
        entityData.set(SIZE_X, Math.max(1, x));
        entityData.set(SIZE_Y, Math.max(1, y));
        entityData.set(SIZE_Z, Math.max(1, z));
    }

    public float getBrightness() { return entityData.get(BRIGHTNESS); }
    /**
     * Clamped to [0, 1]; for example 1.5 becomes 1.
     */
    public void setBrightness(float b) { entityData.set(BRIGHTNESS, Math.max(0f, Math.min(1f, b))); }

    public boolean isEmissive() { return entityData.get(EMISSIVE); }
    public void setEmissive(boolean e) { entityData.set(EMISSIVE, e); }

    public BlockPos getAnchorPos() { return anchorPos; }
    public void setAnchorPos(BlockPos pos) { this.anchorPos = pos; }

    /**
     * Hidden name, no picking, collision or pushing, and no damage below: the entity only
     * displays.
     */
    @Override public boolean shouldShowName() { return false; }
    @Override public boolean isPickable() { return false; }
    @Override public boolean canBeCollidedWith() { return false; }
    @Override public boolean isPushable() { return false; }

    /**
     * Ignores every hit, so damage cannot kill the entity.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) { return false; }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // The floor here is 0.1 even though the setter allows 0.01, so the hitbox uses at least a
        // 0.1 factor.
        float s = Math.max(0.1f, getEntityScale());
        // Width uses the larger of X and Z because entity boxes are square in plan; for example
        // scale 0.5 with size 4x2x6 gives width 3 and height 1.
        float w = Math.max(getSizeX(), getSizeZ()) * s;
        float h = getSizeY() * s;
        // Both extents are floored at 0.1 blocks.
        return EntityDimensions.scalable(Math.max(0.1f, w), Math.max(0.1f, h));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        setMiniatureUuid(tag.getString("miniatureId"));
        setRotZ(tag.getFloat("rotZ"));
        // A missing or non-positive saved scale falls back to 1 instead of being clamped to 0.01.
        setEntityScale(tag.getFloat("scale") > 0 ? tag.getFloat("scale") : 1f);
        setSize(tag.getInt("sizeX"), tag.getInt("sizeY"), tag.getInt("sizeZ"));
        setYRot(tag.getFloat("rotYaw"));
        setXRot(tag.getFloat("rotPitch"));
        // A missing brightness means 0, and a missing emissive key means true, matching the synced
        // defaults.
        setBrightness(tag.contains("brightness") ? tag.getFloat("brightness") : 0f);
        setEmissive(!tag.contains("emissive") || tag.getBoolean("emissive"));
        if (tag.contains("name")) setCustomName(Component.literal(tag.getString("name")));
        // Without this key the anchor stays ZERO, so entities saved without one are never removed
        // by tick.
        if (tag.contains("anchorPos")) anchorPos = BlockPos.of(tag.getLong("anchorPos"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putString("miniatureId", getMiniatureUuid());
        tag.putFloat("rotZ", getRotZ());
        tag.putFloat("scale", getEntityScale());
        tag.putInt("sizeX", getSizeX());
        tag.putInt("sizeY", getSizeY());
        tag.putInt("sizeZ", getSizeZ());
        tag.putFloat("rotYaw", getYRot());
        tag.putFloat("rotPitch", getXRot());
        tag.putFloat("brightness", getBrightness());
        tag.putBoolean("emissive", isEmissive());
        if (getCustomName() != null) tag.putString("name", getCustomName().getString());
        // Always written, even when ZERO, which reads back as unanchored.
        tag.putLong("anchorPos", anchorPos.asLong());
    }

    @Override
    public void tick() {
        super.tick();
        // Runs only on the server and only when anchored: if the anchor block is anything other
        // than the ghost miniature block, the entity removes itself.
        if (!level().isClientSide && !anchorPos.equals(BlockPos.ZERO)) {
            if (!level().getBlockState(anchorPos).is(ModBlocks.MINIATURE_GHOST.get())) {
                discard();
            }
        }
        // Recomputes the bounding box every tick on both sides, so synced scale or size changes
        // take effect.
        refreshDimensions();
    }
}
