// Stand-in for the Paper server API.
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.potion.PotionType;

public class PotionMeta extends ItemMeta {
    /**
     * Base type only; Paper adds custom effects and colour.
     */
    private PotionType base;

    public void setBasePotionType(PotionType base) { this.base = base; }

    @Override
    public PotionMeta clone() { return (PotionMeta) super.clone(); }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (base != null) {
            map.put("potion", base.name());
        }
        return map;
    }
}
