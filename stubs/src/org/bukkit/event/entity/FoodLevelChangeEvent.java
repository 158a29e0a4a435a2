// Stand-in for the Paper server API.
package org.bukkit.event.entity;

import org.bukkit.entity.HumanEntity;

public class FoodLevelChangeEvent extends EntityEvent {
    /**
     * Final here; Paper also offers setFoodLevel.
     */
    private final int level;

    public FoodLevelChangeEvent(HumanEntity entity, int level) {
        super(entity);
        this.level = level;
    }

    @Override
    public HumanEntity getEntity() { return (HumanEntity) super.getEntity(); }

    public int getFoodLevel() { return level; }
}
