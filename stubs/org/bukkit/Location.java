// Stand-in: Paper server API, called members only.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

/** A mutable position in a world, with the direction it faces. */
public class Location implements Cloneable {
    private final World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0f, 0f); }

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

    public void setY(double y) { this.y = y; }

    public Block getBlock() {
        return world.getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public double distance(Location o) {
        // Distances exist only inside one world.
        if (o.world != world) throw new IllegalArgumentException("Cannot measure distance between worlds");
        // If both worlds are null this still measures, unlike Paper, which throws
        // IllegalArgumentException when either world is null.
        return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z));
    }

    public Vector toVector() { return new Vector(x, y, z); }

    /** Turns the location to face along the vector: yaw 0 looks to +Z, yaw 90 to -X, pitch 90 down. */
    public Location setDirection(Vector v) {
        double horizontal = Math.sqrt(v.getX() * v.getX() + v.getZ() * v.getZ());
        if (horizontal == 0) {
            pitch = v.getY() > 0 ? -90f : 90f;
            return this;
        }
        yaw = (float) ((Math.toDegrees(Math.atan2(-v.getX(), v.getZ())) + 360) % 360);
        pitch = (float) Math.toDegrees(Math.atan(-v.getY() / horizontal));
        return this;
    }

    @Override
    public Location clone() { return new Location(world, x, y, z, yaw, pitch); }
}
