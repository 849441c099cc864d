// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: the player. The one player of the stand-in game
// has two views (ServerPlayer on the server, LocalPlayer on the client) that share one inventory and abilities, and
// keep one position, look direction and sneaking state (setting it on one view sets it on the other).
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory;
    private final Abilities abilities;
    private Player otherView;

    /** A view of a player: the first view makes inventory and abilities, the second passes the first's. */
    protected Player(Level level, String name, Inventory inventory, Abilities abilities) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.inventory = inventory;
        this.abilities = abilities;
    }

    /** Links the two views of one player (same UUID, position, look, sneaking from now on). */
    protected static void linkViews(Player a, Player b) {
        a.otherView = b;
        b.otherView = a;
        b.setUUID(a.getUUID());
        b.setPos(a.getX(), a.getY(), a.getZ());
        b.setYRot(a.getYRot());
        b.setXRot(a.getXRot());
        b.setShiftKeyDown(a.isShiftKeyDown());
    }

    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        if (otherView != null && (otherView.getX() != x || otherView.getY() != y || otherView.getZ() != z)) {
            otherView.setPos(x, y, z);
        }
    }

    @Override
    public void setYRot(float yRot) {
        super.setYRot(yRot);
        if (otherView != null && otherView.getYRot() != yRot) otherView.setYRot(yRot);
    }

    @Override
    public void setXRot(float xRot) {
        super.setXRot(xRot);
        if (otherView != null && otherView.getXRot() != xRot) otherView.setXRot(xRot);
    }

    @Override
    public void setShiftKeyDown(boolean down) {
        super.setShiftKeyDown(down);
        if (otherView != null && otherView.isShiftKeyDown() != down) otherView.setShiftKeyDown(down);
    }

    /** The player's name (its profile name). */
    @Override
    public Component getName() {
        return Component.literal(name);
    }

    @Override
    public float getEyeHeight() {
        return 1.62f;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    /** True when the block's box lies within the player's block reach (5 in creative, 4.5 otherwise) plus distance
     *  of the eyes. */
    public boolean canInteractWithBlock(BlockPos pos, double distance) {
        Vec3 eye = getEyePosition();
        double dx = Math.max(0, Math.max(pos.getX() - eye.x, eye.x - (pos.getX() + 1)));
        double dy = Math.max(0, Math.max(pos.getY() - eye.y, eye.y - (pos.getY() + 1)));
        double dz = Math.max(0, Math.max(pos.getZ() - eye.z, eye.z - (pos.getZ() + 1)));
        double reach = (isCreative() ? 5.0 : 4.5) + distance;
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.OFFHAND_SLOT, stack);
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelected();
    }

    public ItemStack getOffhandItem() {
        return inventory.getItem(Inventory.OFFHAND_SLOT);
    }

    /** A message for this player: chat, or the action bar above the hotbar when overlay. */
    public void displayClientMessage(Component message, boolean overlay) {
        // This stub prints the message to standard output; Minecraft shows it in the player's chat
        // or action bar.
        System.out.println((overlay ? "[actionbar] " : "[chat] ") + message.getString());
    }

    public void sendSystemMessage(Component message) {
        System.out.println("[chat] " + message.getString());
    }
}
