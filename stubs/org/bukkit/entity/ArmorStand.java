// Stand-in: Paper server API, called members only.
package org.bukkit.entity;

import org.bukkit.inventory.EntityEquipment;

/**
 * The Bukkit ArmorStand interface declares many more members than these.
 */
public interface ArmorStand extends Entity {
    void setVisible(boolean visible);

    void setMarker(boolean marker);

    void setSmall(boolean small);

    void setBasePlate(boolean basePlate);

    void setArms(boolean arms);

    void setCollidable(boolean collidable);

    EntityEquipment getEquipment();
}
