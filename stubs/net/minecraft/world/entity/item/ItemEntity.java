// Stand-in for Minecraft's ItemEntity: the host is not available here.
package net.minecraft.world.entity.item;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** A dropped stack: falls, and despawns after 6000 ticks. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityTypes.ITEM, level);
        setPos(x, y, z);
        item = stack;
    }

    public ItemStack getItem() { return item; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {}

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        Vec3 v = getDeltaMovement();
        move(new Vec3(v.x, v.y - 0.04, v.z));
        Vec3 a = getDeltaMovement();
        double f = onGround() ? 0.588 : 0.98;
        setDeltaMovement(a.x * f, a.y * 0.98, a.z * f);
        if (++age >= 6000 || item.isEmpty()) discard();
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        // Only the age is read and written here; Minecraft's ItemEntity also saves the item stack,
        // its health and its pickup delay.
        age = in.getIntOr("Age", 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        out.putInt("Age", age);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource s, float amount) {
        // Any hit removes the item at once here, where Minecraft's ItemEntity loses health first.
        discard();
        return true;
    }
}
