// Stand-in: Paper server API, called members only.
package org.bukkit;

public enum Sound { BLOCK_CHEST_OPEN, UI_BUTTON_CLICK, ENTITY_PLAYER_LEVELUP }
