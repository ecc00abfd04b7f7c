// Stand-in for the Paper API.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player implements HumanEntity, CommandSender {

    public final List<Component> messages = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();
    public final Map<String, Boolean> permissions = new HashMap<>();
    public boolean op;
    public Inventory inventory;
    private final UUID id = UUID.randomUUID();
    private final Server server;
    private Location location;

    public Player(Server server, Location location) {
        this.server = server;
        this.location = location;
    }

    public UUID getUniqueId() {
        return id;
    }

    public Server getServer() {
        return server;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Always succeeds with no event; Paper fires a cancellable PlayerTeleportEvent first.
     */
    public boolean teleport(Location location) {
        this.location = location;
        return true;
    }

    public boolean isOnline() {
        return true;
    }

    public void openInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    /**
     * No close event fires here, unlike Paper.
     */
    public void closeInventory() {
        inventory = null;
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
    }

    public boolean hasPermission(String name) {
        return permissions.getOrDefault(name, op);
    }
}
