// Stand-in: Paper server API, called members only.
package org.bukkit.event;

/** Something that happened on the server; a cancelled event keeps the game from acting on it. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
