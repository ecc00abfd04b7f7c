// Stand-in for the Paper API.
package org.bukkit;

public enum Material {
    AIR(false), STONE(true), GRASS_BLOCK(true), NETHERRACK(true), END_STONE(true), GRAY_STAINED_GLASS_PANE(true),
    MAGMA_BLOCK(true), CACTUS(true), LAVA(false), FIRE(false), WATER(false), SEAGRASS(false), TALL_SEAGRASS(false),
    KELP(false), KELP_PLANT(false), POWDER_SNOW(false), SWEET_BERRY_BUSH(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }

    /**
     * Only AIR here; Paper also counts CAVE_AIR, VOID_AIR.
     */
    public boolean isAir() {
        return this == AIR;
    }
}
