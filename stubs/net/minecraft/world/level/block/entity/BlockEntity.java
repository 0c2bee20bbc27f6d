// Stand-in for Minecraft's BlockEntity: the host is not available here.
package net.minecraft.world.level.block.entity;

/** No block of the stand-in carries a block entity; the type exists for the callers' checks. */
public abstract class BlockEntity {
}
