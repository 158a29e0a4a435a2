// Stand-in for the Paper server API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageByEntityEvent extends EntityDamageEvent {
    private final Entity damager;

    public EntityDamageByEntityEvent(Entity damager, Entity victim, double damage) {
        super(victim, damage);
        this.damager = damager;
    }

    public Entity getDamager() { return damager; }
}
