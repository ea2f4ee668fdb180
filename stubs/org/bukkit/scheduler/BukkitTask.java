// Stand-in: Paper server API, called members only.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
