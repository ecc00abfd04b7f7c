/*
 * Answers rtp: a sender that is not a player gets the prefixed player-only message, while a player
 * gets a 27-slot menu of glass-pane fillers with overworld, nether and end buttons in slots 11, 13
 * and 15. Each item stores its type under the plugin's gui_type key in persistent data, so a click
 * can be traced back to its button by reading that key.
 */
package org.norvatra.ezRTP;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class RTPCommand implements CommandExecutor {

    private final EzRTP plugin;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    private final NamespacedKey guiKey;

    public RTPCommand(EzRTP plugin) {
        this.plugin = plugin;
        this.guiKey = new NamespacedKey(plugin, "gui_type");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            String prefix = plugin.getConfig().getString("messages.prefix", "<#BB71F1>EzRTP</#BB71F1> ");
            String msg = plugin.getConfig().getString("messages.player-only", "<red>Only players can use this command.</red>");
            // Prefix and message are joined before parsing, so with the default prefix the plain
            // text reads "EzRTP " followed by the message.
            sender.sendMessage(miniMessage.deserialize(prefix + msg));
            return true;
        }

        String title = plugin.getConfig().getString("gui.title", "<#BB71F1>Random Teleport</#BB71F1>");
        Inventory gui = plugin.getServer().createInventory(null, 27, miniMessage.deserialize(title));
        for (int i = 0; i < gui.getSize(); i++) {
            // Fillers go in first and the three buttons then overwrite their slots; fillers are
            // tagged too, with type filler.
            gui.setItem(i, button(Material.GRAY_STAINED_GLASS_PANE, "filler", " "));
        }
        gui.setItem(11, button(Material.GRASS_BLOCK, "overworld", "<green>Overworld</green>"));
        gui.setItem(13, button(Material.NETHERRACK, "nether", "<red>Nether</red>"));
        gui.setItem(15, button(Material.END_STONE, "the_end", "<light_purple>The End</light_purple>"));
        player.openInventory(gui);
        return true;
    }

    private ItemStack button(Material material, String type, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Looks up gui.<type>, e.g. gui.nether, and falls back to the given MiniMessage text when
        // the key is absent.
        meta.displayName(miniMessage.deserialize(plugin.getConfig().getString("gui." + type, name)));
        meta.getPersistentDataContainer().set(guiKey, PersistentDataType.STRING, type);
        // Bukkit's getItemMeta returns a copy, so the name and tag only take effect once the meta
        // is written back.
        item.setItemMeta(meta);
        return item;
    }
}
