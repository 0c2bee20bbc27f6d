/*
 * Declares the mod's deferred registries and their entries: four entity types, two items, a
 * creative tab listing both items, one sound event per name in SOUND_NAMES, and two chunk ticket
 * types, plus keys for two custom dimensions. Entries stay suppliers until register attaches each
 * DeferredRegister to the mod bus, so the holders' get calls belong after registration has run.
 * The same method adds the attribute listener for the Kazanov mob type. snd looks sound events up
 * by name through the SND map, which the static block fills.
 */
package com.torrolor.kazanov;

import com.torrolor.kazanov.entity.KazanovEntity;
import com.torrolor.kazanov.entity.KzBoulder;
import com.torrolor.kazanov.entity.KzHazard;
import com.torrolor.kazanov.entity.KzMissile;
import com.torrolor.kazanov.item.ChainsItem;
import com.torrolor.kazanov.item.SigilItem;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Реестры мода: сущности, предметы, вкладка креатива, звуки и тикеты чанков.
 */
public final class KzReg {

    /**
     * Static members only; the class is never instantiated.
     */
    private KzReg() {}

    /**
     * Namespace for every registry name and identifier in the mod; AosoKazanov.MODID reads it from
     * here.
     */
    public static final String MODID = "aoso_kazanov";

    // ---- Реестры ----
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, MODID);
    /** Типы тикетов подгрузки чанков. */
    public static final DeferredRegister<TicketType> TICKETS =
            DeferredRegister.create(Registries.TICKET_TYPE, MODID);
    public static final DeferredHolder<TicketType, TicketType> BUILD_TICKET =
            TICKETS.register("build", () -> new TicketType(6000L, 6));
    public static final DeferredHolder<TicketType, TicketType> ARRIVAL_TICKET =
            TICKETS.register("arrival", () -> new TicketType(2400L, 6));

    // ---- Измерения ----
    public static final ResourceKey<Level> ECHO =
            ResourceKey.create(Registries.DIMENSION, AosoKazanov.id("echo"));
    public static final ResourceKey<Level> RUIN =
            ResourceKey.create(Registries.DIMENSION, AosoKazanov.id("ruin"));

    /**
     * Compares by reference, not equals. This still matches keys built elsewhere, because
     * ResourceKey.create returns the same instance for the same registry and location.
     */
    public static boolean isKzLevel(ResourceKey<Level> k) {
        return k == ECHO || k == RUIN;
    }

    // ---- Сущности ----
    public static final DeferredHolder<EntityType<?>, EntityType<KazanovEntity>> KAZANOV =
            ENTITIES.register("kazanov", () -> EntityType.Builder.of(KazanovEntity::new, MobCategory.MONSTER)
                    .sized(1.25f, 3.80f).eyeHeight(3.35f).clientTrackingRange(24).updateInterval(1).fireImmune()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE,
                            Identifier.fromNamespaceAndPath(MODID, "kazanov"))));

    /**
     * Like KAZANOV, each entity type here syncs its position every tick (updateInterval 1), is
     * fire immune, and passes build a ResourceKey whose path repeats the name given to register,
     * so the two are kept equal.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<KzMissile>> MISSILE =
            ENTITIES.register("missile", () -> EntityType.Builder.<KzMissile>of(KzMissile::new, MobCategory.MISC)
                    .sized(0.8f, 0.8f).clientTrackingRange(20).updateInterval(1).fireImmune()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE,
                            Identifier.fromNamespaceAndPath(MODID, "missile"))));

    /**
     * A 3.0 by 3.0 block hitbox, the largest of the three MISC types here; missile is 0.8 and
     * hazard is 1.0.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<KzBoulder>> BOULDER =
            ENTITIES.register("boulder", () -> EntityType.Builder.<KzBoulder>of(KzBoulder::new, MobCategory.MISC)
                    .sized(3.0f, 3.0f).clientTrackingRange(24).updateInterval(1).fireImmune()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE,
                            Identifier.fromNamespaceAndPath(MODID, "boulder"))));

    public static final DeferredHolder<EntityType<?>, EntityType<KzHazard>> HAZARD =
            ENTITIES.register("hazard", () -> EntityType.Builder.<KzHazard>of(KzHazard::new, MobCategory.MISC)
                    .sized(1.0f, 1.0f).clientTrackingRange(24).updateInterval(1).fireImmune()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE,
                            Identifier.fromNamespaceAndPath(MODID, "hazard"))));

    // ---- Предметы ----
    public static final DeferredItem<SigilItem> SIGIL =
            ITEMS.registerItem("kazanov_sigil", p ->
                    new SigilItem(p.stacksTo(1).rarity(Rarity.EPIC).fireResistant()));

    /** Цепи Казанова (см. {@link ChainsItem}). */
    public static final DeferredItem<ChainsItem> CHAINS =
            ITEMS.registerItem("kazanov_chains", p ->
                    new ChainsItem(p.stacksTo(1).rarity(Rarity.EPIC).fireResistant()
                            .attributes(ChainsItem.attributes())));

    // ---- Вкладка креатива ----
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB =
            TABS.register("kazanov", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.aoso_kazanov"))
                    .icon(() -> new ItemStack(SIGIL.get()))
                    .displayItems((p, out) -> {
                        // The tab lists exactly these two items in this order, so a new item shows
                        // up in the tab only if it is added here.
                        out.accept(SIGIL.get());
                        out.accept(CHAINS.get());
                    })
                    .build());

    // ---- Звуки (имя → звуковое событие мода) ----
    public static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> SND =
            new LinkedHashMap<>();
    /**
     * Each name serves both as the registry path and as the sound identifier. For example, "roar"
     * registers aoso_kazanov:roar and snd("roar") returns it.
     */
    public static final String[] SOUND_NAMES = {
            "roar", "roar_big", "chain_whip", "chain_throw", "chain_clank",
            "boom", "boom_big", "quake", "impact", "moon_impact",
            "title_hit", "sky_crack", "drone", "heartbeat",
            "energy", "galaxy_pull", "split", "whoosh", "forge", "black_hole", "beam",
            "thunder", "pulse",
            "music_war", "music_wrath", "music_cosmos",
    };

    static {
        // Runs after SND and SOUND_NAMES are assigned, because static initializers execute in
        // textual order; placed above them, it would hit null. Each iteration's n is captured by
        // its own supplier, and the LinkedHashMap keeps the names in array order.
        for (String n : SOUND_NAMES) {
            SND.put(n, SOUNDS.register(n, () -> SoundEvent.createVariableRangeEvent(AosoKazanov.id(n))));
        }
    }

    /**
     * An exact-name lookup. A name missing from SOUND_NAMES makes the map return null and the
     * chained get throw a NullPointerException. A listed name still needs registration to have
     * run.
     */
    public static SoundEvent snd(String name) {
        return SND.get(name).get();
    }

    // ---- Регистрация ----
    public static void register(IEventBus bus) {
        // Every register must be attached here during mod construction, before the registration
        // events fire. A register left out would leave its holders unbound.
        ENTITIES.register(bus);
        ITEMS.register(bus);
        TABS.register(bus);
        SOUNDS.register(bus);
        TICKETS.register(bus);
        bus.addListener(KzReg::attributes);
    }

    /**
     * Only KAZANOV receives attributes. Its builder comes from KazanovEntity.attributes and is
     * built when this event fires.
     */
    private static void attributes(EntityAttributeCreationEvent e) {
        e.put(KAZANOV.get(), KazanovEntity.attributes().build());
    }

}
