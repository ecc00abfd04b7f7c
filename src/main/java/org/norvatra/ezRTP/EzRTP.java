/*
 * Enables the plugin by writing the default config if absent, binding the rtp command and
 * registering the GUI listener.
 */
package org.norvatra.ezRTP;

import org.bukkit.plugin.java.JavaPlugin;

public final class EzRTP extends JavaPlugin {

    @Override
    public void onEnable() {
        saveDefaultConfig();
        
        getCommand("rtp").setExecutor(new RTPCommand(this));
        getServer().getPluginManager().registerEvents(new GUIListener(this), this);
    }

    @Override
    public void onDisable() {
        
    }

}
