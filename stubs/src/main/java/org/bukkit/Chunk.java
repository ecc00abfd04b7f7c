// Stand-in for the Paper API.
package org.bukkit;

public final class Chunk {
}
