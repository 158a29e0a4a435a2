// Stand-in for the Paper server API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

// Final damage is the damage: the stand-in has no armour model.
public class EntityDamageEvent extends EntityEvent {
    private double damage;

    public EntityDamageEvent(Entity victim, double damage) {
        super(victim);
        this.damage = damage;
    }

    public void setDamage(double damage) { this.damage = damage; }
    public double getFinalDamage() { return damage; }
}
