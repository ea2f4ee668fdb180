// Stand-in: Paper server API, called members only.
package org.bukkit.entity;

public enum EntityType { ARMOR_STAND }
