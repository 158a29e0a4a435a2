// Stand-in for the Paper server API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityRegainHealthEvent extends EntityEvent {
    /**
     * Only two of Paper's many regain reasons exist here.
     */
    public enum RegainReason { REGEN, SATIATED }

    private final RegainReason reason;

    public EntityRegainHealthEvent(Entity entity, RegainReason reason) {
        super(entity);
        this.reason = reason;
    }

    public RegainReason getRegainReason() { return reason; }
}
