/*
 * Drives the plugin end to end in an in-memory server: each test may write config.yml into a
 * temporary folder, builds a server from the given worlds, loads and enables the compiled plugin,
 * and spawns an op player at 0.5, 64, 0.5 in the first world. Tests then dispatch rtp, click menu
 * items, fire move events and tick the server, reading outcomes from the player's messages,
 * sounds, location and open inventory.
 */
package org.norvatra.ezRTP;

import static org.bukkit.World.Environment.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.*;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EzRTPTest {

    /**
     * Stone up to y 63 and air from 64, so a safe landing has block y 64.
     */
    static final World.Terrain FLAT = (x, y, z) -> y < 64 ? Material.STONE : Material.AIR;
    static final World WORLD = world("world", NORMAL, FLAT);
    /**
     * Zero countdown and cooldown let a teleport finish within one tick.
     */
    static final String FAST = "countdown: 0\ncommand-cooldown: 0\n";

    @TempDir
    File dir;
    Server server;
    JavaPlugin plugin;
    Player player;

    /**
     * A null config writes nothing, leaving the plugin to copy its default or keep a file from an
     * earlier start in the same test.
     */
    void start(String config, World... worlds) throws Exception {
        File file = new File(dir, "plugins/EzRTP/config.yml");
        file.getParentFile().mkdirs();
        if (config != null) Files.writeString(file.toPath(), config);
        server = new Server(dir, worlds);
        plugin = server.getPluginManager().loadPlugin(new File("target/classes"));
        server.getPluginManager().enablePlugin(plugin);
        player = new Player(server, new Location(worlds[0], 0.5, 64, 0.5));
        // Op makes every unset permission true, so the cooldown bypass is switched off explicitly
        // for cooldowns to apply.
        player.op = true;
        player.permissions.put("ezrtp.bypass.cooldown", false);
    }

    static World world(String name, World.Environment environment, World.Terrain terrain) {
        return new World(name, environment, -64, 320, terrain);
    }

    <T> T call(T event) throws Exception {
        server.getPluginManager().callEvent(event);
        return event;
    }

    /**
     * Reads each slot's gui_type tag; needs an open menu with an item in every slot, as rtp
     * builds.
     */
    List<String> menu() {
        List<String> types = new ArrayList<>();
        for (int i = 0; i < player.inventory.getSize(); i++) {
            types.add(player.inventory.getItem(i).getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "gui_type"), PersistentDataType.STRING));
        }
        return types;
    }

    /**
     * Reopens the menu and clicks the first slot with that tag, e.g. slot 0 for filler; an unknown
     * type gives index -1 and an out-of-bounds error.
     */
    InventoryClickEvent click(String type) throws Exception {
        server.dispatchCommand(player, "rtp");
        return call(new InventoryClickEvent(player, player.inventory.getItem(menu().indexOf(type))));
    }

    Location land(String type, int ticks) throws Exception {
        click(type);
        for (int i = 0; i < ticks; i++) server.tick();
        return player.getLocation();
    }

    List<String> messages() {
        return player.messages.stream().map(PlainTextComponentSerializer.plainText()::serialize).toList();
    }

    @Test
    void loadWritesTheConfigOnceAndRegistersRtp() throws Exception {
        start(null, WORLD);
        assertTrue(new File(dir, "plugins/EzRTP/config.yml").isFile());
        start("messages:\n  player-only: edited\n", WORLD);
        List<Component> sent = new ArrayList<>();
        assertTrue(server.dispatchCommand(sent::add, "rtp"));
        assertEquals("EzRTP edited", PlainTextComponentSerializer.plainText().serialize(sent.get(0)));
    }

    @Test
    void rtpOpensAMenuOfTaggedButtons() throws Exception {
        start(null, WORLD);
        server.dispatchCommand(player, "rtp");
        assertEquals(Set.of("filler", "overworld", "nether", "the_end"), new HashSet<>(menu()));
    }

    @Test
    void clicksLockTaggedItemsAndNeedTheWorldPermission() throws Exception {
        start(null, WORLD);
        assertTrue(click("filler").isCancelled());
        assertFalse(call(new InventoryClickEvent(player, new ItemStack(Material.STONE))).isCancelled());
        player.permissions.put("ezrtp.world.nether", false);
        land("nether", 30);
        assertEquals(List.of("EzRTP You do not have permission to use this teleport!"), messages());
        assertEquals(List.of(Sound.ENTITY_VILLAGER_NO), player.sounds);
    }

    @Test
    void buttonsPickTheNamedWorldElseOneOfTheirKind() throws Exception {
        String config = FAST + "worlds:\n  nether: named\n";
        start(config, world("end", THE_END, FLAT), world("nether", NETHER, FLAT), world("named", NETHER, FLAT), world("normal", NORMAL, FLAT));
        assertEquals("normal", land("overworld", 1).getWorld().getName());
        assertEquals("named", land("nether", 1).getWorld().getName());
        start(config, world("nether", NETHER, FLAT));
        land("the_end", 30);
        assertEquals(List.of(), messages());
        assertEquals("nether", land("overworld", 1).getWorld().getName());
    }

    @Test
    void countdownCancelsOnlyWhenMovingToAnotherBlock() throws Exception {
        start(null, WORLD);
        World world = land("overworld", 21).getWorld();
        call(new PlayerMoveEvent(player, player.getLocation(), new Location(world, 0.9, 64.2, 0.1)));
        land("overworld", 20);
        call(new PlayerMoveEvent(player, player.getLocation(), new Location(world, 1.5, 64, 0.5)));
        land("overworld", 1);
        assertEquals(List.of("EzRTP Teleporting in 5 seconds... Do not move!", "EzRTP Teleporting in 4 seconds... Do not move!",
                "EzRTP You are already being teleported!", "EzRTP Teleporting in 3 seconds... Do not move!", "EzRTP Teleport cancelled because you moved!",
                "EzRTP Teleporting in 5 seconds... Do not move!"), messages());
        assertEquals(List.of(Sound.UI_BUTTON_CLICK, Sound.UI_BUTTON_CLICK, Sound.UI_BUTTON_CLICK, Sound.ENTITY_VILLAGER_NO, Sound.UI_BUTTON_CLICK), player.sounds);
    }

    @Test
    void teleportLandsOnTheSurfaceAfterTheCountdown() throws Exception {
        start(null, WORLD);
        Location at = land("overworld", 101);
        assertEquals(64, at.getBlockY());
        assertTrue(Math.abs(at.getBlockX()) <= 5000 && Math.abs(at.getBlockZ()) <= 5000);
        assertEquals(List.of("EzRTP Searching for a safe location...", "EzRTP Teleported to " + at.getBlockX() + ", 64, " + at.getBlockZ() + "!"),
                messages().subList(5, 7));
        assertEquals(Sound.ENTITY_ENDERMAN_TELEPORT, player.sounds.get(5));
    }

    @Test
    void teleportSkipsUnsafeBlocksLowHeadroomAndOverworldRoofs() throws Exception {
        World.Terrain roofed = (x, y, z) -> y == 100 ? Material.MAGMA_BLOCK : FLAT.at(x, y, z);
        World.Terrain low = (x, y, z) -> y == 65 ? Material.GRASS_BLOCK : FLAT.at(x, y, z);
        start(FAST + "additional-unsafe-blocks: [grass_block]\n", world("world", NORMAL, roofed), world("nether", NETHER, roofed), world("end", THE_END, low));
        assertEquals(64, land("nether", 1).getBlockY());
        land("overworld", 1);
        assertEquals("nether", land("the_end", 1).getWorld().getName());
        String fail = "EzRTP Teleportation failed! Could not find a safe location.";
        assertEquals(List.of(fail, fail), List.of(messages().get(3), messages().get(5)));
    }

    @Test
    void cooldownRefusesWithTheSecondsLeftUnlessBypassed() throws Exception {
        start("countdown: 0\ncommand-cooldown: 100\n", WORLD);
        land("overworld", 1);
        click("overworld");
        assertTrue(messages().get(2).matches("EzRTP Please wait (99|100) seconds .*"));
        assertNotNull(player.inventory);
        player.permissions.put("ezrtp.bypass.cooldown", true);
        land("overworld", 1);
        assertTrue(messages().get(4).startsWith("EzRTP Teleported to"));
    }
}
