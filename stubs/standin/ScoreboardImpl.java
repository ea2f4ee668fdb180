// Stand-in server: the main scoreboard with its teams; collisions are not simulated.
package standin;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

class ScoreboardImpl implements ScoreboardManager, Scoreboard {
    private final Map<String, TeamImpl> teams = new LinkedHashMap<>();

    /** The colour of the team that holds the entry, or null. */
    ChatColor colorOf(String entry) {
        for (TeamImpl t : teams.values()) if (t.entries.contains(entry)) return t.color;
        return null;
    }

    @Override public Scoreboard getMainScoreboard() { return this; }

    @Override public Team getTeam(String name) { return teams.get(name); }

    @Override public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        TeamImpl team = new TeamImpl(name);
        teams.put(name, team);
        return team;
    }

    private final class TeamImpl implements Team {
        private final String name;
        private ChatColor color;
        private final Set<String> entries = new HashSet<>();

        TeamImpl(String name) { this.name = name; }

        @Override public void setOption(Option option, OptionStatus status) {}

        @Override public void setColor(ChatColor color) { this.color = color; }

        /**
         * An entry can join several teams here, and colorOf takes the first one registered; Bukkit
         * moves the entry out of its old team.
         */
        @Override public void addEntry(String entry) { entries.add(entry); }

        @Override public boolean hasEntry(String entry) { return entries.contains(entry); }

        @Override public void unregister() { teams.remove(name); }
    }
}
