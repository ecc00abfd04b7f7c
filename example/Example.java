// Plays the server on the stand-in: a player runs /rtp, clicks the button args[0] names and waits.
import java.io.File;
import java.util.List;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class Example {

    public static void main(String[] args) throws Exception {
        // Every column is grass up to y 63 and air from 64, so a correct landing puts the player
        // at y 64 on grass.
        World.Terrain ground = (x, y, z) -> y < 64 ? Material.GRASS_BLOCK : Material.AIR;
        World world = new World("world", World.Environment.NORMAL, -64, 320, ground);
        Server server = new Server(new File("."), world, new World("world_nether", World.Environment.NETHER, 0, 128, ground),
                new World("world_the_end", World.Environment.THE_END, 0, 256, ground));
        // Needs the packaged plugin jar at this path, so the build must have run first.
        server.getPluginManager().enablePlugin(server.getPluginManager().loadPlugin(new File("target/ezrtp-1.0.jar")));

        Player player = new Player(server, new Location(world, 0.5, 64, 0.5));
        player.op = true;
        server.dispatchCommand(player, "rtp");
        // Maps the argument to its button slot: overworld 11, nether 13, the_end 15; any other
        // word gives index -1 and slot 9, a filler pane.
        int slot = 11 + 2 * List.of("overworld", "nether", "the_end").indexOf(args[0]);
        server.getPluginManager().callEvent(new InventoryClickEvent(player, player.inventory.getItem(slot)));
        // Each tick advances every timer the plugin scheduled; nothing scheduled runs outside
        // these calls.
        for (int tick = 0; tick < 120; tick++) server.tick();

        player.messages.forEach(m -> System.out.println(PlainTextComponentSerializer.plainText().serialize(m)));
        Location at = player.getLocation();
        // Reads the block just below the feet to show what the player landed on.
        System.out.println("Player stands in " + at.getWorld().getName() + " at " + at.getBlockX() + ", " + at.getBlockY() + ", "
                + at.getBlockZ() + " on " + at.getWorld().getBlockAt(at.getBlockX(), at.getBlockY() - 1, at.getBlockZ()).getType());
    }
}
