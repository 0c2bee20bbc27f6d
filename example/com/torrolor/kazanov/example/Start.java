// The start: does the host's part (Minecraft with NeoForge) on the stand-in host in stubs/, and no more.
package com.torrolor.kazanov.example;

import com.torrolor.kazanov.AosoKazanov;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.stream.Collectors;

import net.minecraft.client.FrameCounts;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

/** Loads the mod as FML does, starts an integrated server and client, then plays typed lines. */
public final class Start {

    public final MinecraftServer server;
    public final Minecraft client;
    public ServerPlayer player;

    /**
     * The order of steps matters: the side is set before the mod is built, the mod-bus events are
     * posted before the client is made, and the server and player come after both.
     */
    public Start() {
        // 1. Load the mod on the physical client, with a mod bus marked as FML marks it.
        FMLEnvironment.setDist(Dist.CLIENT);
        // The marker type limits this bus to events that implement IModBusEvent, which is how the
        // mod's listeners expect to be called.
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        // The instance is not kept; its constructor only has to attach its listeners to modBus
        // before the events below are posted.
        new AosoKazanov(modBus, new ModContainer(AosoKazanov.MODID));
        // 2. The mod-bus events, in the host's order; the client posts its own registration events.
        modBus.post(new RegisterEvent());
        // The event gets the shared DefaultAttributes table, so attributes the mod registers here
        // can later be read back through DefaultAttributes.getSupplier.
        modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
        modBus.post(new RegisterPayloadHandlersEvent());
        client = Minecraft.create(modBus);
        // 3. The integrated server (posts RegisterCommandsEvent), one operator player, the client.
        server = new MinecraftServer(AosoKazanov.MODID);
        // The one player always starts in survival as "Player"; line() and the relog branch
        // replace this reference later.
        player = server.getPlayerList().login("Player", GameType.SURVIVAL);
        client.login(player);
    }

    /** One typed line, as the player acts. */
    public void line(String line) {
        // w[0] always exists, because splitting a trimmed line gives at least one element, and
        // main never passes blank lines.
        String[] w = line.trim().split("\\s+");
        // The player is fetched again by UUID, so a ServerPlayer replaced in the player list since
        // the last line is the one acted on.
        player = server.getPlayerList().getPlayer(player.getUUID());
        try {
            // Commands run with the player's own command source. Only a line whose first character
            // is "/" counts as a command.
            if (line.startsWith("/")) {
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.trim());
            } else if (w[0].equals("hold") && w.length == 2) {
                // The id is split at the first colon only, so "aoso_kazanov:kazanov_sigil" gives
                // namespace "aoso_kazanov" and path "kazanov_sigil". An id with no colon leaves
                // item null, and the throw is caught at the bottom of this method.
                String[] id = w[1].split(":", 2);
                Item item = id.length < 2 ? null
                        : DeferredRegister.lookup(Registries.ITEM, Identifier.fromNamespaceAndPath(id[0], id[1]));
                if (item == null) throw new IllegalArgumentException("no item " + w[1]);
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
            } else if (line.trim().equals("use") || line.trim().equals("sneak use")) {
                // Shift is held only for this one use and is released straight after, so a
                // sneak-use does not leave the player crouching.
                player.setShiftKeyDown(w[0].equals("sneak"));
                player.useItem(InteractionHand.MAIN_HAND);
                player.setShiftKeyDown(false);
            } else if (w[0].equals("attack") && w.length == 1) {
                // The box is grown by reach, then narrowed to targets whose box lies within reach
                // of the eyes, compared squared; for example, reach 3 keeps distances up to 9. The
                // nearest of these by squared distance is hit.
                double reach = player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
                LivingEntity target = player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(reach),
                                e -> e != player && e.isAlive() && e.getBoundingBox().distanceToSqr(player.getEyePosition()) <= reach * reach)
                        .stream()
                        .min(Comparator.comparingDouble(e -> e.distanceToSqr(player))).orElse(null);
                if (target == null) System.out.println("Nothing to attack.");
                else player.attack(target);
            } else if (w[0].equals("mode") && w.length == 2) {
                // Only "creative" and "survival" are accepted in lower case. Any other word must
                // be an exact GameType constant name, or valueOf throws and the line is reported.
                player.setGameMode(w[1].equals("creative") ? GameType.CREATIVE
                        : w[1].equals("survival") ? GameType.SURVIVAL : GameType.valueOf(w[1]));
            } else if (w[0].equals("tick") && w.length == 2) {
                // A negative count runs no ticks, and a word that is not a number throws
                // NumberFormatException, which the catch below reports.
                int n = Integer.parseInt(w[1]);
                for (int i = 0; i < n; i++) tick();
            } else if (w[0].equals("respawn") && w.length == 1 && player.isDeadOrDying()) {
                // This branch applies only while the player is dead or dying; otherwise the line
                // falls through to "Can't read".
                player = server.getPlayerList().respawn(player);
            } else if (w[0].equals("relog") && w.length == 1) {
                // The client leaves before the server drops the player. The new login reuses the
                // old name and current game mode.
                client.logout();
                server.getPlayerList().logout(player);
                player = server.getPlayerList().login(player.getScoreboardName(), player.gameMode());
                client.login(player);
            } else if (w[0].equals("inventory") && w.length == 1) {
                // Every registered creative tab is printed with its icon name and the names of the
                // stacks it builds.
                for (CreativeModeTab tab : DeferredRegister.entries(Registries.CREATIVE_MODE_TAB).values()) {
                    System.out.println("[inventory] tab " + tab.getDisplayName().getString() + " (icon "
                            + tab.getIconItem().getHoverName().getString() + "): "
                            + tab.buildContents(new CreativeModeTab.ItemDisplayParameters()).stream()
                                    .map(s -> s.getHoverName().getString()).collect(Collectors.joining(", ")));
                }
                ItemStack held = player.getMainHandItem();
                System.out.println("[inventory] held: " + held.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL)
                        .stream().map(Component::getString).collect(Collectors.joining(" | ")) + (held.hasFoil() ? " (glint)" : ""));
            } else if (w[0].equals("save") && w.length == 1) {
                // Saving and then reloading the world replaces loaded entities with new objects.
                server.saveAll();
                server.reloadAll();
            } else {
                // This also catches known words given the wrong number of arguments, such as
                // "tick" with no count.
                System.out.println("Can't read: " + line);
            }
        } catch (RuntimeException e) {
            // Catching only RuntimeException keeps one bad line from ending the read loop in main.
            System.out.println("Can't do " + line + ": " + e);
        }
    }

    /** One game tick: server tick, client tick and a frame. */
    public void tick() {
        // The server tick comes first, so the client's tick and frame see this tick's server
        // state. The frame is drawn at partial tick 1.0.
        server.tickServer();
        client.tick();
        client.frame(1.0f);
        var r = client.gameRenderer;
        System.out.printf("[frame %d] %s | fov %.1f, fog %.2f %.2f %.2f to %.0f, hand %s, camera %s, particles %d%n",
                server.getTickCount(), FrameCounts.summary(), r.lastFov, r.lastFogColor.x, r.lastFogColor.y, r.lastFogColor.z,
                r.lastFogEnd, r.lastHandDrawn ? "drawn" : "hidden", client.getCameraEntity() == client.player ? "player" : "scene",
                client.particleEngine.countParticles());
    }

    public static void main(String[] args) throws Exception {
        Start start = new Start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Lines are read as UTF-8 until end of input, and then the process exits with status 0.
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) start.line(line);
        }
        System.exit(0);
    }
}
