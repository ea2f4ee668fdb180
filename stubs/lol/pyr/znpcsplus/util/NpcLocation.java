// Stand-in: ZNPCsPlus API, called members only.
package lol.pyr.znpcsplus.util;

import java.util.Locale;

import org.bukkit.Location;

/** Where an NPC stands and where it looks, without a world. */
public class NpcLocation {
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;

    public NpcLocation(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** The same spot, turned to look at the location: yaw 0 looks to +Z, yaw -90 to +X, pitch 90 down. */
    public NpcLocation lookingAt(Location target) {
        double dx = target.getX() - x;
        double dy = target.getY() - y;
        double dz = target.getZ() - z;
        float newYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float newPitch = (float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        return new NpcLocation(x, y, z, newYaw, newPitch);
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%.1f %.1f %.1f yaw %.0f pitch %.0f", x, y, z, yaw, pitch);
    }
}
