package nl.garverix.SaveWorld;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.Server;
import org.junit.Test;

import stubs.UpdateSite;

public class MainTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    private void start(String config) throws Exception {
        System.setOut(new PrintStream(out, true, "UTF-8"));
        server = new Server(Files.createTempDirectory(Path.of("target"), "server").toFile());
        if (config != null) {
            Server.write("plugins/SaveWorld/config.yml", config);
        }
        server.enable(new File("target/classes"));
    }

    private boolean saved(String world) {
        // Server.read gives an empty string for a missing file, so any content means the world was
        // saved.
        return !Server.read(world + "/level.dat").isEmpty();
    }

    private boolean shown(String text) throws Exception {
        return out.toString("UTF-8").contains(text);
    }

    @Test
    public void enableWritesDefaultConfig() throws Exception {
        start(null);
        assertTrue(Server.read("plugins/SaveWorld/config.yml").startsWith("interval-minutes: 5\n"));
    }

    @Test
    public void intervalSaveShowsMessageToAlertHoldersOnly() throws Exception {
        // One minute is 1200 ticks at 20 a second, so 1199 ticks save nothing and the next tick
        // saves.
        start("interval-minutes: 1\npermission-for-message: true\n");
        server.player("bob");
        // This creates alice and makes her op; bob holds no permission, so only alice should get
        // the broadcast.
        server.console("op alice");
        server.tick(1199);
        assertFalse(saved("world"));
        server.tick(1);
        assertTrue(saved("world_the_end") && shown("[to alice] §aAll worlds are saved."));
        assertFalse(shown("[to bob]"));
    }

    @Test
    public void saveCommandSavesOneOrEveryWorld() throws Exception {
        start(null);
        server.player("bob");
        server.console("save world_nether");
        assertTrue(saved("world_nether") && !saved("world"));
        server.console("as bob save");
        assertFalse(saved("world"));
        server.console("save nowhere");
        server.console("/save");
        // The exact run pins the order: a broadcast reaches the console before bob, and the denial
        // and not-loaded replies go only to their sender.
        assertTrue(saved("world") && shown("[to bob] §aWorld world_nether is saved.\n"
                + "[to bob] §cYou do not have permission to do that.\n§cWorld nowhere is not loaded.\n§aAll worlds are saved.\n[to bob] §aAll worlds are saved.\n"));
    }

    @Test
    public void disableSavesEveryWorld() throws Exception {
        start(null);
        assertFalse(server.console("stop"));
        assertTrue(saved("world_the_end") && shown("§aThanks for using SaveWorld!"));
    }

    @Test(timeout = 60000)
    public void updateCheckLogsNewVersionSameVersionOrFailure() throws Exception {
        // Port 0 lets the system pick a free port, and /version is served from target/version.
        HttpServer http = UpdateSite.start(0, new File("target"));
        System.setProperty("saveworld.update-url", "http://localhost:" + http.getAddress().getPort() + "/version");
        Files.writeString(Path.of("target/version"), "1.1\n");
        start(null);
        server.tick(1);
        Files.writeString(Path.of("target/version"), "1.0\n");
        start(null);
        server.tick(1);
        System.setProperty("saveworld.update-url", "http://localhost:" + new java.net.ServerSocket(0).getLocalPort());
        start(null);
        server.tick(1);
        assertTrue(out.toString("UTF-8").matches("(?s).*New version available: 1.1\n.*No new updates found.\n"
                + ".*Failed to check for a update on Spigot.\n.*"));
    }
}
