// Stand-in for the Paper server API.
package org.bukkit.event.player;

public enum PlayerAnimationType { ARM_SWING }
