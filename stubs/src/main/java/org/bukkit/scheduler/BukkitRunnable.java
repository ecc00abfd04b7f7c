// Stand-in for the Paper API.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    private long wait;
    private long period;
    private boolean cancelled;

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.wait = Math.max(delay, 1);
        this.period = period;
        plugin.getServer().schedule(this);
    }

    /**
     * Works unscheduled here; Paper throws IllegalStateException before scheduling.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean tick() {
        if (!cancelled && --wait == 0) {
            wait = period;
            run();
        }
        return !cancelled;
    }
}
