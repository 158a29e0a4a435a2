// Stand-in for the Paper server API.
package org.bukkit.entity;

import org.bukkit.Location;

public class HumanEntity extends Entity {
    public HumanEntity(Location location) { super(location); }
}
