// Stand-in for Minecraft's net.minecraft.world.entity.Entity: something in the world with a position, rotation, UUID,
// synced data and a box; ticks and is removed.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public boolean noPhysics;
    protected final SynchedEntityData entityData;
    private EntityDimensions dimensions;
    private RemovalReason removalReason;
    private Component customName;
    private boolean shiftKeyDown;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        this.dimensions = getDimensions(Pose.STANDING);
    }

    /** The entity's synced fields; the mod's entity defines some. */
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /** Entities are not saved here; the mod's entity still overrides these two. */
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    public Level level() {
        return level;
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    // ---- position and rotation ----

    public EntityType<?> getType() {
        return type;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public float getEyeHeight() {
        return dimensions.height() * 0.85f;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    public Vec3 getEyePosition(float partialTick) {
        // partialTick is ignored here, unlike Minecraft, which interpolates the eye position
        // between the previous and current tick's position.
        return getEyePosition();
    }

    /** The unit vector the entity looks along: yaw turns from south (+z) towards west (-x), pitch down is positive. */
    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored and the current rotation is used, unlike Minecraft, which
        // interpolates from the previous tick's rotation when partialTick is below 1.
        double pitch = Math.toRadians(getXRot());
        double yaw = Math.toRadians(-getYRot());
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0f);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    // ---- size ----

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        this.dimensions = getDimensions(Pose.STANDING);
    }

    public AABB getBoundingBox() {
        double half = dimensions.width() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + dimensions.height(), z + half);
    }

    // ---- ticking and removal ----

    public void tick() {
        // Only the old rotations are recorded here, unlike Minecraft, whose base tick also records
        // the old position and handles fire, fluids, portals and more.
        yRotO = yRot;
        xRotO = xRot;
    }

    public void remove(RemovalReason reason) {
        // Only the reason is recorded, unlike Minecraft, which also tells the level to stop
        // tracking the entity.
        this.removalReason = reason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED
    }

    // ---- behaviour the mod turns off ----

    public boolean shouldShowName() {
        return customName != null;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    /** The custom name, else the type's name. */
    public Component getName() {
        if (customName != null) return customName;
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return Component.translatable("entity." + id.getNamespace() + "." + id.getPath());
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public Component getCustomName() {
        return customName;
    }
}
