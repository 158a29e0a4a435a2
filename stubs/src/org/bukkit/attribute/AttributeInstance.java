// Stand-in for the Paper server API.
package org.bukkit.attribute;

public class AttributeInstance {
    private double base;

    public AttributeInstance(double base) { this.base = base; }

    public double getBaseValue() { return base; }
    public void setBaseValue(double base) { this.base = base; }
    /**
     * No modifiers exist here, so the value is always the base, unlike Bukkit, which applies them.
     */
    public double getValue() { return base; }
}
