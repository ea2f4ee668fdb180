package pl.evnedex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Starts EvneDex in the stand-in server as the README's start does, and types lines into it. */
abstract class ServerHarness {
    @TempDir
    Path dir;
    List<String> worlds = List.of("rtp", "world");
    StandInServer server;
    EvneDex plugin;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private int seen;

    /** Edits config.yml (pairs of old and new text) when edits are given, then starts the server. */
    String start(boolean znpcs, String... edits) throws Exception {
        if (edits.length > 0) editConfig(edits);
        server = new StandInServer(dir.toFile(), worlds, znpcs, new PrintStream(buffer, true, StandardCharsets.UTF_8));
        plugin = (EvneDex) server.start(new File("target/classes"));
        return output();
    }

    /** Stops the server and starts a new one on the same folder. */
    String restart(boolean znpcs) throws Exception {
        server.stop();
        return output() + start(znpcs);
    }

    /** Rewrites config.yml on disk (the plug-in's default when there is none yet); each old text must be there. */
    void editConfig(String... edits) throws IOException {
        Path config = folder().resolve("config.yml");
        String text = Files.exists(config) ? Files.readString(config)
                : new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
        for (int i = 0; i < edits.length; i += 2) {
            assertTrue(text.contains(edits[i]), edits[i]);
            text = text.replace(edits[i], edits[i + 1]);
        }
        Files.createDirectories(config.getParent());
        Files.writeString(config, text);
    }

    /** The config edit that puts these entries in place of crates.rewards. */
    static String[] rewards(String entries) { return new String[]{"  rewards:\n", "  rewards:\n" + entries.indent(4) + "  old:\n"}; }

    String run(String... lines) {
        for (String l : lines) server.handle(l);
        return output();
    }

    /** What was printed since the last call. */
    String output() {
        String all = buffer.toString(StandardCharsets.UTF_8);
        String out = all.substring(seen);
        seen = all.length();
        return out;
    }

    Path folder() { return dir.resolve("plugins/EvneDex"); }

    String data() throws IOException { return Files.readString(folder().resolve("data.yml")); }

    static void assertShows(String out, String... expected) {
        for (String e : expected) assertTrue(out.contains(e), () -> "missing \"" + e + "\" in:\n" + out);
    }

    static int count(String out, String text) { return out.split(java.util.regex.Pattern.quote(text), -1).length - 1; }
}
