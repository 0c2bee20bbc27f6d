// Stand-in for Minecraft's Mob: the host is not available here.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A living entity with its own server-side AI step (customServerAiStep), unless NoAI is set. */
public abstract class Mob extends LivingEntity {
    protected int xpReward;
    private boolean persistenceRequired;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected AttributeSupplier defaultAttributes() {
        return createMobAttributes().build();
    }

    public void setPersistenceRequired() { persistenceRequired = true; }
    public void setNoAi(boolean b) { noAi = b; }
    public boolean isNoAi() { return noAi; }

    public boolean removeWhenFarAway(double distSqr) { return true; }

    /** Despawns a non-persistent mob with no player within 128 blocks. */
    public void checkDespawn() {
        if (persistenceRequired) return;
        boolean near = level().players().stream().anyMatch(p -> p.distanceToSqr(this) < 128 * 128);
        // Minecraft also despawns mobs at random beyond 32 blocks from the nearest player; here a
        // mob is discarded only when no player is within 128.
        if (!near && removeWhenFarAway(Double.MAX_VALUE)) discard();
    }

    @Override
    protected void serverAiStep(ServerLevel level) {
        checkDespawn();
        if (!noAi && !isRemoved()) customServerAiStep(level);
    }

    protected void customServerAiStep(ServerLevel level) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.putBoolean("PersistenceRequired", persistenceRequired);
        out.putBoolean("NoAI", noAi);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        persistenceRequired = in.getBooleanOr("PersistenceRequired", false);
        noAi = in.getBooleanOr("NoAI", false);
    }
}
