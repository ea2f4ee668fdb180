// Stand-in: ZNPCsPlus API, called members only.
package lol.pyr.znpcsplus.api.npc;

import lol.pyr.znpcsplus.api.entity.EntityProperty;
import lol.pyr.znpcsplus.api.hologram.Hologram;
import lol.pyr.znpcsplus.util.NpcLocation;
import org.bukkit.inventory.ItemStack;

public interface Npc {
    Hologram getHologram();

    <T> void setProperty(EntityProperty<T> property, T value);

    void setItemProperty(EntityProperty<?> property, ItemStack item);

    void setLocation(NpcLocation location);

    void swingHand(boolean offHand);
}
