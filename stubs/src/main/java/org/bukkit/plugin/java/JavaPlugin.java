// Stand-in for the Paper API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {

    private Server server;
    private Map<String, Object> description;
    private FileConfiguration config;

    public void init(Server server, Map<String, Object> description) {
        this.server = server;
        this.description = description;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public String getName() {
        return (String) description.get("name");
    }

    public Server getServer() {
        return server;
    }

    public Command getCommand(String name) {
        Map<?, ?> commands = (Map<?, ?>) description.get("commands");
        return commands != null && commands.containsKey(name) ? server.getPluginCommand(name) : null;
    }

    public void saveDefaultConfig() {
        File file = configFile();
        if (file.exists()) return;
        file.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads only the file; Paper also adds the jar's config.yml as defaults for missing keys.
     */
    public FileConfiguration getConfig() {
        if (config == null) config = new FileConfiguration(configFile());
        return config;
    }

    private File configFile() {
        return new File(server.getWorldContainer(), "plugins/" + getName() + "/config.yml");
    }
}
