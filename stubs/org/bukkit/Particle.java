// Stand-in: Paper server API, called members only.
package org.bukkit;

public enum Particle { SPELL_WITCH, TOTEM }
