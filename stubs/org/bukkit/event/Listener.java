// Stand-in: Paper server API, called members only.
package org.bukkit.event;

public interface Listener {}
