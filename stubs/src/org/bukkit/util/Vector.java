// Stand-in for the Paper server API.
package org.bukkit.util;

public class Vector implements Cloneable {
    private double x, y, z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector zero() {
        x = y = z = 0;
        return this;
    }

    @Override
    public Vector clone() { return new Vector(x, y, z); }
}
