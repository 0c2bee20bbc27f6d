// Stand-in for Minecraft's DataComponents: the host is not available here.
package net.minecraft.core.component;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class DataComponents {
    /**
     * These keys hold only an id in this stub; the game's component types also carry codecs and
     * are registered.
     */
    public static final DataComponentType<CustomData> CUSTOM_DATA =
            new DataComponentType<>(Identifier.fromNamespaceAndPath("minecraft", "custom_data"));
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS =
            new DataComponentType<>(Identifier.fromNamespaceAndPath("minecraft", "attribute_modifiers"));

    private DataComponents() {}
}
