// Stand-in for the Paper server API.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerMoveEvent {
    /**
     * Only three of Paper's teleport causes exist here.
     */
    public enum TeleportCause { PLUGIN, UNKNOWN, ENDER_PEARL }

    private final TeleportCause cause;

    public PlayerTeleportEvent(Player player, Location from, Location to, TeleportCause cause) {
        super(player, from, to);
        this.cause = cause;
    }

    public TeleportCause getCause() { return cause; }
}
