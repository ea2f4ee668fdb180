// Stand-in server: a boss bar; a player added to it is shown its title, colour, style and progress.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

class BossBarImpl implements BossBar {
    private final String title;
    private final BarColor color;
    private final BarStyle style;
    private double progress = 1.0;
    private boolean visible = true;
    private final Set<Player> players = new LinkedHashSet<>();

    BossBarImpl(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
        this.style = style;
    }

    @Override public void addPlayer(Player player) {
        if (players.add(player)) {
            ((PlayerImpl) player).show("bossbar", String.format(Locale.ROOT, "%s (%s %s %.2f%s)", title, color, style,
                    progress, visible ? "" : " hidden"));
        }
    }

    @Override public void removePlayer(Player player) {
        if (players.remove(player)) ((PlayerImpl) player).show("bossbar removed", null);
    }

    @Override public void removeAll() { for (Player p : new ArrayList<>(players)) removePlayer(p); }

    /**
     * Progress and visibility are only stored here, whereas Bukkit sends such changes to the bar's
     * players; here players see only what addPlayer printed when they were added.
     */
    @Override public void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        this.progress = progress;
    }

    @Override public void setVisible(boolean visible) { this.visible = visible; }
}
