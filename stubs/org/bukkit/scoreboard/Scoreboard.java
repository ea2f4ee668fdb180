// Stand-in: Paper server API, called members only.
package org.bukkit.scoreboard;

public interface Scoreboard {
    Team getTeam(String name);

    /** Fails when a team of that name exists. */
    Team registerNewTeam(String name);
}
