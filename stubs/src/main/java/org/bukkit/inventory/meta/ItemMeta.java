// Stand-in for the Paper API.
package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {

    private final PersistentDataContainer data = new PersistentDataContainer();

    /**
     * Name is discarded; Paper stores it.
     */
    public void displayName(Component displayName) {
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }
}
