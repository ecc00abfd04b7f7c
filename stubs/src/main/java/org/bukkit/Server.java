// Stand-in for the Paper API and server.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitRunnable;

public class Server {

    private final File folder;
    private final List<World> worlds;
    private final PluginManager pluginManager = new PluginManager(this);
    private final Map<String, Command> commands = new HashMap<>();
    private final List<BukkitRunnable> timers = new ArrayList<>();

    public Server(File folder, World... worlds) {
        this.folder = folder;
        this.worlds = List.of(worlds);
    }

    public File getWorldContainer() {
        return folder;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public World getWorld(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Holder and title are dropped here; Paper's inventory keeps both.
     */
    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(size);
    }

    /**
     * Makes a command for any name; Paper returns null unless a plugin declares it.
     */
    public Command getPluginCommand(String name) {
        return commands.computeIfAbsent(name, n -> new Command());
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        Command command = commands.get(words[0]);
        return command != null && command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void schedule(BukkitRunnable task) {
        timers.add(task);
    }

    public void tick() {
        for (BukkitRunnable task : List.copyOf(timers)) {
            if (!task.tick()) timers.remove(task);
        }
    }
}
