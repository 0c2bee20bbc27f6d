/*
 * Mod entry point: its constructor hands registries and network payload registration to the mod
 * bus, attaches combat, command and item listeners to the global game bus, and adds client setup
 * only on a physical client.
 */
package com.torrolor.kazanov;

import com.torrolor.kazanov.client.KzClient;
import com.torrolor.kazanov.fight.Arena;
import com.torrolor.kazanov.fight.KzCommands;
import com.torrolor.kazanov.fight.Wreck;
import com.torrolor.kazanov.item.ChainsItem;
import com.torrolor.kazanov.net.KzNet;

import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

@Mod(AosoKazanov.MODID)
public final class AosoKazanov {

    public static final String MODID = KzReg.MODID;

    /**
     * Builds an identifier in this mod's namespace, such as aoso_kazanov:echo for "echo".
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MODID, path);
    }

    public AosoKazanov(IEventBus modBus, ModContainer container) {
        KzReg.register(modBus);
        modBus.addListener(KzNet::register);

        // Game-bus слушатели
        Wreck.register(NeoForge.EVENT_BUS);
        Arena.register(NeoForge.EVENT_BUS);
        NeoForge.EVENT_BUS.addListener(KzCommands::register);
        NeoForge.EVENT_BUS.addListener(ChainsItem::reel);

        // The physical-side check keeps client-only setup from running on a dedicated server.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            KzClient.register(modBus);
        }
    }
}
