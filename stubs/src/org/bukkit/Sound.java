// Stand-in for the Paper server API.
package org.bukkit;

public enum Sound { BLOCK_NOTE_BLOCK_HAT, BLOCK_NOTE_BLOCK_PLING, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO }
