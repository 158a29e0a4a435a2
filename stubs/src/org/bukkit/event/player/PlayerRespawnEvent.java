// Stand-in for the Paper server API.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {
    private Location respawn;

    public PlayerRespawnEvent(Player player, Location respawn) {
        super(player);
        this.respawn = respawn;
    }

    public Location getRespawnLocation() { return respawn; }
    /**
     * Accepts a null or world-less location, where Bukkit rejects both.
     */
    public void setRespawnLocation(Location respawn) { this.respawn = respawn; }
}
