// Stand-in for the Paper API.
package org.bukkit;

import java.util.concurrent.CompletableFuture;

import org.bukkit.block.Block;

public record World(String getName, Environment getEnvironment, int getMinHeight, int getMaxHeight, Terrain terrain) {

    public enum Environment { NORMAL, NETHER, THE_END }

    public interface Terrain {
        Material at(int x, int y, int z);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(terrain.at(x, y, z));
    }

    /**
     * Already complete here; Paper's completes once the chunk loads.
     */
    public CompletableFuture<Chunk> getChunkAtAsync(int x, int z) {
        return CompletableFuture.completedFuture(new Chunk());
    }
}
