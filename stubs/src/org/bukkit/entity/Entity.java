// Stand-in for the Paper server API.
package org.bukkit.entity;

import org.bukkit.Location;

public class Entity {
    private Location location;

    public Entity(Location location) { this.location = location.clone(); }

    public Location getLocation() { return location.clone(); }

    /**
     * Always moves and returns true; Bukkit's teleport can return false, for instance for a player
     * whose teleport event is cancelled.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }
}
