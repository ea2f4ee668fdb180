// Stand-in: Paper server API, called members only.
package org.bukkit.event;

/** Something that happened on the server. */
public abstract class Event {
    /** Cancelling keeps the game from acting on the event; the stand-in server has no such action to hold back. */
    public void setCancelled(boolean cancel) {}
}
