// Stand-in: Paper server API, called members only.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND }
