// Stand-in: Paper server API, called members only.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    UUID getUniqueId();

    /** A copy of where the entity is. */
    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    /** False once the entity is removed. */
    boolean isValid();

    void remove();

    void setGlowing(boolean glowing);

    void setInvulnerable(boolean invulnerable);

    void setGravity(boolean gravity);

    void setCustomName(String name);

    void setCustomNameVisible(boolean visible);
}
