// Stand-in for the Paper server API.
package org.bukkit;

import java.util.Map;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

public class Location implements Cloneable, ConfigurationSerializable {
    private final World world;
    private final double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public void setPitch(float pitch) { this.pitch = pitch; }

    @Override
    public Location clone() { return new Location(world, x, y, z, yaw, pitch); }

    @Override
    public Map<String, Object> serialize() {
        return Map.of("world", world.getName(), "x", x, "y", y, "z", z, "yaw", yaw, "pitch", pitch);
    }

    public static Location deserialize(Map<String, Object> map) {
        // A map with no world key throws here, and serialize fails on a null world; Bukkit allows
        // a location with no world in both directions.
        World world = Server.instance.getWorld(String.valueOf(map.get("world")));
        if (world == null) {
            throw new IllegalArgumentException("unknown world " + map.get("world"));
        }
        return new Location(world, number(map, "x"), number(map, "y"), number(map, "z"),
                (float) number(map, "yaw"), (float) number(map, "pitch"));
    }

    private static double number(Map<String, Object> map, String key) { return ((Number) map.get(key)).doubleValue(); }
}
