/*
 * Handles clicks on inventory items tagged with a GUI type key and turns them into a delayed
 * random teleport. A click picks a target world from config or from the loaded worlds, checks
 * permission and cooldown, closes the inventory and starts a once-per-second countdown stored per
 * player in tasks. Moving to another block during the countdown cancels it. When the countdown
 * ends, the cooldown timestamp is recorded and attemptRTP loads a random chunk asynchronously.
 * findSafeY then scans that column from the top down for an allowed solid block with two air
 * blocks above it, and a failed column triggers another random try, up to 200 in all.
 */
package org.norvatra.ezRTP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;

public class GUIListener implements Listener {

    private final EzRTP plugin;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    /**
     * Holds at most one pending countdown per player; an entry is added when a countdown starts
     * and removed when it finishes or when the player moves to another block.
     */
    private final Map<UUID, BukkitRunnable> tasks = new HashMap<>();
    private final Random random = new Random();
    /**
     * Extra materials that isSafe rejects, filled from the additional-unsafe-blocks config list.
     */
    private final List<Material> additionalUnsafe = new ArrayList<>();
    /**
     * Key under which a clicked item's persistent data stores its GUI type string; items without
     * it are ignored by the click handler.
     */
    private final NamespacedKey guiKey;
    /**
     * Time in milliseconds since the epoch at which each player's last countdown finished; a
     * missing entry counts as 0, so no cooldown applies.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    public GUIListener(EzRTP plugin) {
        this.plugin = plugin;
        this.guiKey = new NamespacedKey(plugin, "gui_type");
        loadConfig();
    }

    /**
     * Names are upper-cased before lookup, so "magma_block" becomes MAGMA_BLOCK, and a name with
     * no matching Material is dropped without a message. Runs only from the constructor, so later
     * config edits do not reach this list.
     */
    private void loadConfig() {
        additionalUnsafe.clear();
        List<String> materials = plugin.getConfig().getStringList("additional-unsafe-blocks");
        for (String m : materials) {
            try {
                additionalUnsafe.add(Material.valueOf(m.toUpperCase()));
            } catch (Exception ignored) {
            }
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        ItemStack clickedItem = event.getCurrentItem();
        if (clickedItem == null || clickedItem.getItemMeta() == null) return;

        String type = clickedItem.getItemMeta().getPersistentDataContainer().get(guiKey, PersistentDataType.STRING);
        // Items without the key are not GUI items, so the event is left untouched and ordinary
        // inventories keep working.
        if (type == null) return;

                // Any tagged item is protected from being taken or moved, including filler slots,
                // which then do nothing else.
                event.setCancelled(true);

                if (type.equals("filler")) return;

                // Each world type tries the configured world name first and then the first loaded
                // world with the matching environment; a type other than the three below leaves
                // world null, so the click only cancels.
                World world = null;
                if (type.equals("overworld")) {
                    if (!player.hasPermission("ezrtp.world.overworld")) {
                        sendNoPermission(player);
                        return;
                    }
                    String worldName = plugin.getConfig().getString("worlds.overworld", "");
                    if (!worldName.isEmpty()) world = player.getServer().getWorld(worldName);
                    if (world == null) {
                        // If no loaded world is NORMAL, the first loaded world is used, so the
                        // overworld option falls back one step further than the other two.
                        world = player.getServer().getWorlds().stream()
                                .filter(w -> w.getEnvironment() == World.Environment.NORMAL)
                                .findFirst()
                                .orElse(player.getServer().getWorlds().get(0));
                    }
                } else if (type.equals("nether")) {
                    if (!player.hasPermission("ezrtp.world.nether")) {
                        sendNoPermission(player);
                        return;
                    }
                    String worldName = plugin.getConfig().getString("worlds.nether", "");
                    if (!worldName.isEmpty()) world = player.getServer().getWorld(worldName);
                    if (world == null) {
                        // There is no last fallback here: with no nether world loaded, the click
                        // does nothing beyond cancelling.
                        world = player.getServer().getWorlds().stream()
                                .filter(w -> w.getEnvironment() == World.Environment.NETHER)
                                .findFirst()
                                .orElse(null);
                    }
                } else if (type.equals("the_end")) {
                    if (!player.hasPermission("ezrtp.world.the_end")) {
                        sendNoPermission(player);
                        return;
                    }
                    String worldName = plugin.getConfig().getString("worlds.the_end", "");
                    if (!worldName.isEmpty()) world = player.getServer().getWorld(worldName);
                    if (world == null) {
                        world = player.getServer().getWorlds().stream()
                                .filter(w -> w.getEnvironment() == World.Environment.THE_END)
                                .findFirst()
                                .orElse(null);
                    }
                }

                // Cooldown is checked only once a world is known, so clicks on unavailable worlds
                // never show the cooldown message.
                if (world != null) {
                    // checkCooldown returns true when the player must still wait, after it has
                    // already sent the message.
                    if (checkCooldown(player)) return;
                    player.closeInventory();
                    startRTP(player, world);
                }
    }

    /**
     * Returns true to block the request. The timestamp it reads is written only when a countdown
     * completes, never here.
     */
    private boolean checkCooldown(Player player) {
        if (player.hasPermission("ezrtp.bypass.cooldown")) return false;
            
            long now = System.currentTimeMillis();
            long lastUse = cooldowns.getOrDefault(player.getUniqueId(), 0L);
            int cooldownSeconds = plugin.getConfig().getInt("command-cooldown", 10);
            long cooldownMillis = cooldownSeconds * 1000L;
            
            // Example: with a 10 second cooldown and 2.3 s elapsed, remaining is 7700 ms, shown as
            // 7. At 9.5 s elapsed the integer division gives 0, which is raised to 1 so the
            // message never says 0 seconds.
            if (now - lastUse < cooldownMillis) {
                long remaining = (cooldownMillis - (now - lastUse)) / 1000;
                if (remaining < 1) remaining = 1;
                String msg = plugin.getConfig().getString("messages.cooldown", "<red>Please wait <seconds> seconds before sending another request.</red>")
                        .replace("<seconds>", String.valueOf(remaining));
                player.sendMessage(miniMessage.deserialize(getPrefix() + msg));
                return true;
            }
            return false;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // Only a change of block position counts, so turning the head or small moves within the
        // same block keep the countdown running.
        if (!event.hasChangedBlock()) return;

        Player player = event.getPlayer();
        if (tasks.containsKey(player.getUniqueId())) {
            // No cooldown is recorded for a cancelled countdown, and removing the entry lets the
            // player start a new request right away.
            tasks.remove(player.getUniqueId()).cancel();
            String msg = plugin.getConfig().getString("messages.cancelled-move", "<red>Teleport cancelled because you moved!</red>");
            player.sendMessage(miniMessage.deserialize(getPrefix() + msg));
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
        }
    }

    /**
     * Prepended to every message before MiniMessage parsing, so tags in the prefix and the message
     * are parsed together.
     */
    private String getPrefix() {
        return plugin.getConfig().getString("messages.prefix", "<#BB71F1>EzRTP</#BB71F1> ");
    }

    private void sendNoPermission(Player player) {
        String msg = plugin.getConfig().getString("messages.no-permission", "<red>You do not have permission to use this teleport!</red>");
        player.sendMessage(miniMessage.deserialize(getPrefix() + msg));
        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
    }

    private void startRTP(Player player, World world) {
        // A second request while a countdown is pending is refused rather than replacing the
        // running task.
        if (tasks.containsKey(player.getUniqueId())) {
            String msg = plugin.getConfig().getString("messages.already-teleporting", "<gray>You are already being teleported!</gray>");
            player.sendMessage(miniMessage.deserialize(getPrefix() + msg));
            return;
        }

        BukkitRunnable task = new BukkitRunnable() {
            // Read once when the task is created. With the default 5, the player sees 5, 4, 3, 2,
            // 1 and the sixth run teleports; a value of 0 or less teleports on the first run.
            int seconds = plugin.getConfig().getInt("countdown", 5);

            @Override
            public void run() {
                if (seconds > 0) {
                    String msg = plugin.getConfig().getString("messages.countdown", "<gray>Teleporting in <white><seconds></white> seconds... Do not move!</gray>")
                            .replace("<seconds>", String.valueOf(seconds));
                    player.sendMessage(miniMessage.deserialize(getPrefix() + msg));
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
                    seconds--;
                } else {
                    // The cooldown starts when the search begins, not when it succeeds, so a
                    // failed search still makes the player wait.
                    teleportRandomly(player, world);
                    cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
                    tasks.remove(player.getUniqueId());
                    cancel();
                }
            }
        };

        // Runs first with zero delay, then every 20 ticks, which is one second at the normal tick
        // rate.
        task.runTaskTimer(plugin, 0L, 20L);
        tasks.put(player.getUniqueId(), task);
    }

    private void teleportRandomly(Player player, World world) {
        String msg = plugin.getConfig().getString("messages.searching", "<gray>Searching for a safe location...</gray>");
        player.sendMessage(miniMessage.deserialize(getPrefix() + msg));
        attemptRTP(player, world, 0);
    }

    /**
     * Each try picks one random column, and a miss requests another, up to 200 tries numbered 0 to
     * 199, after which the fail message is sent. If the player goes offline, the chain stops
     * without a message.
     */
    private void attemptRTP(Player player, World world, int attempt) {
        if (attempt >= 200) {
            String msg = plugin.getConfig().getString("messages.fail", "<red>Teleportation failed! Could not find a safe location.</red>");
            player.sendMessage(miniMessage.deserialize(getPrefix() + msg));
            return;
        }

        int radius = plugin.getConfig().getInt("rtp-radius", 5000);
        // nextInt(2r) - r yields -r to r-1, for example -5000 to 4999 with the default; the radius
        // must be positive because nextInt needs a positive bound.
        int x = random.nextInt(radius * 2) - radius;
        int z = random.nextInt(radius * 2) - radius;

        // Async Chunkloading
        world.getChunkAtAsync(x >> 4, z >> 4).thenAccept(chunk -> {
            Location loc = findSafeLocationInChunk(world, x, z);
            
            // The player may have left while the chunk loaded, so online status is checked before
            // teleporting or retrying.
            if (loc != null && player.isOnline()) {
                player.teleport(loc);
                String msg = plugin.getConfig().getString("messages.success", "<gray>Teleported to <white><x>, <y>, <z></white>!</gray>")
                        .replace("<x>", String.valueOf(loc.getBlockX()))
                        .replace("<y>", String.valueOf(loc.getBlockY()))
                        .replace("<z>", String.valueOf(loc.getBlockZ()));
                player.sendMessage(miniMessage.deserialize(getPrefix() + msg));
                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
            } else if (player.isOnline()) {
                attemptRTP(player, world, attempt + 1);
            }
        });
    }

    /**
     * Returns the feet position above a safe block in the given column, centred on the block by
     * the 0.5 offsets, or null when findSafeY finds none.
     */
    private Location findSafeLocationInChunk(World world, int x, int z) {
        int y;
        // The End and the Nether use fixed vertical search ranges
        if (world.getEnvironment() == World.Environment.THE_END) {
            y = findSafeY(world, x, z, 40, 80);
        } else if (world.getEnvironment() == World.Environment.NETHER) {
            y = findSafeY(world, x, z, 30, 120);
        } else {
            // Normal worlds use the full build height, so the scan starts at getMaxHeight() - 3.
            y = findSafeY(world, x, z, world.getMinHeight() + 1, world.getMaxHeight() - 1);
        }

        // findSafeY signals no result with getMinHeight() - 1, the only value below the minimum
        // that it returns.
        if (y < world.getMinHeight()) return null;
        return new Location(world, x + 0.5, y, z + 0.5);
    }

    /**
     * Scans downward from maxY - 2 so that the two blocks checked above a candidate stay at or
     * below maxY. Returns the Y one above the first accepted block, which is the height a player
     * stands at.
     */
    private int findSafeY(World world, int x, int z, int minY, int maxY) {
        for (int y = maxY - 2; y >= minY; y--) {
            Block block = world.getBlockAt(x, y, z);
            // Air can never be stood on, so skipping it walks down to the first block of the
            // column.
            if (block.getType().isAir()) continue;

            // In a normal world, skip any block with a non-air block up to 40 blocks above it,
            // so only surface spots are chosen.
            if (world.getEnvironment() == World.Environment.NORMAL) {
                // Because the scan goes top-down, the first non-air block always passes this test;
                // if that block is rejected, for example water, each block within 40 below it
                // fails here as well.
                boolean hasBlockAbove = false;
                for (int h = y + 1; h <= Math.min(y + 40, maxY); h++) {
                    if (!world.getBlockAt(x, h, z).getType().isAir()) {
                        hasBlockAbove = true;
                        break;
                    }
                }
                if (hasBlockAbove) continue; // Skip if we are inside a hill/cavern, force surface
            }

            Block above = world.getBlockAt(x, y + 1, z);
            Block above2 = world.getBlockAt(x, y + 2, z);
            
            // Nether and End columns skip the surface test, so they can accept a floor under an
            // overhang as long as two air blocks sit above it.
            if (isSafe(block.getType()) && above.getType().isAir() && above2.getType().isAir()) {
                return y + 1;
            }
        }
        return world.getMinHeight() - 1;
    }

    /**
     * Accepts only solid materials that are not on the fixed list, whose name does not contain
     * WATER and that are not in the configured extra list.
     */
    private boolean isSafe(Material material) {
        return material.isSolid() && 
               material != Material.LAVA && 
               material != Material.MAGMA_BLOCK && 
               material != Material.CACTUS &&
               material != Material.FIRE &&
               material != Material.WATER &&
               material != Material.SEAGRASS &&
               material != Material.TALL_SEAGRASS &&
               material != Material.KELP &&
               material != Material.KELP_PLANT &&
               material != Material.POWDER_SNOW &&
               material != Material.SWEET_BERRY_BUSH &&
               !material.name().contains("WATER") &&
               !additionalUnsafe.contains(material);
    }
}
