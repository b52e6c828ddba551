package nl.garverix.saveworld;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.*;
import org.junit.Test;

import stubs.UpdateSite;

public class SaveWorldTest {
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

    private boolean saved(String path) {
        return !Server.read(path).isEmpty();
    }

    private boolean shown(String text) throws Exception {
        return out.toString("UTF-8").contains(text);
    }

    @Test
    public void enableCopiesDefaultsAndTurnsAutoSaveOff() throws Exception {
        start("interval-minutes: 10\n");
        String config = Server.read("plugins/SaveWorld/config.yml");
        assertTrue(config.startsWith("# SaveWorld") && config.contains("interval-minutes: 10") && config.contains("noPerm:"));
        server.tick(6000);
        assertFalse(saved("world/level.dat"));
    }

    @Test
    public void intervalSaveSkipsIgnoredWorlds() throws Exception {
        start("permission-for-message: true\nignoredWorlds: [world_nether]\n");
        server.player("bob");
        server.console("op alice");
        // The default five minutes is 6000 ticks, so 5999 ticks save nothing and the next tick
        // saves.
        server.tick(5999);
        assertFalse(saved("world/level.dat"));
        server.tick(1);
        assertTrue(saved("world_the_end/level.dat") && saved("world/playerdata/bob.dat"));
        assertTrue(shown("[to alice] §aAll worlds are saved.") && shown("World saved."));
        assertFalse(saved("world_nether/level.dat") || shown("[to bob]"));
    }

    @Test
    public void saveCommandSavesOneOrEveryWorld() throws Exception {
        start("ignoredWorlds: [world_nether]\n");
        server.player("bob");
        server.console("save world");
        server.console("save nowhere");
        assertTrue(saved("world/playerdata/bob.dat") && shown("[to bob] §aWorld world is saved.") && shown("nowhere is not loaded."));
        // bob is not op, so the command is refused with the prefixed message.
        server.console("as bob save -i");
        assertTrue(shown("[to bob] §5[SaveWorld]§9 §cYou do not have permission to do that."));
        assertFalse(saved("world_nether/level.dat"));
        server.console("save -i");
        assertTrue(saved("world_nether/level.dat") && shown("Ignored worlds are saved too!"));
    }

    @Test
    public void saveworldCommandShowsInfo() throws Exception {
        start(null);
        server.console("saveworld");
        server.console("saveworld what");
        server.console("as bob saveworld");
        // Splitting on the author text gives three parts only when that text appears exactly
        // twice: the two console calls show the info, and bob's call is refused.
        assertEquals(3, out.toString("UTF-8").split("by SampleAuthor").length);
        assertTrue(shown("[to bob] §5[SaveWorld]§9 §cYou do not have permission to do that."));
    }

    @Test
    public void disableSavesThenReloadsWorlds() throws Exception {
        start("ignoredWorlds: [world_nether]\n");
        World world = server.getWorld("world");
        server.console("stop");
        assertTrue(saved("world_the_end/level.dat") && shown("Thanks for using SaveWorld!"));
        assertFalse(saved("world_nether/level.dat"));
        // A different World object means createWorld made the world anew after the old one was
        // unloaded.
        assertNotSame(world, server.getWorld("world"));
    }

    @Test
    public void reloadReadsTheEditedConfig() throws Exception {
        start(null);
        // The file now lacks every other key, and the assert below expects the reload to bring
        // interval-minutes back from the defaults.
        Server.write("plugins/SaveWorld/config.yml", "messages:\n  saved: Saved again.\n");
        server.console("saveworld reload");
        server.console("save");
        assertTrue(shown("Done! The config is now reloaded.") && shown("\nSaved again.\n"));
        assertTrue(Server.read("plugins/SaveWorld/config.yml").contains("interval-minutes: 5"));
    }

    @Test(timeout = 60000)
    public void updateCheckAtStartAndOnCommand() throws Exception {
        start(null);
        // The site serves server.folder, which exists only after start, so latest.json written
        // there answers /latest.json.
        HttpServer http = UpdateSite.start(0, server.folder);
        System.setProperty("saveworld.update-url", "http://localhost:" + http.getAddress().getPort() + "/latest.json");
        Server.write("latest.json", "{'SaveWorld': {'version': '2.0', 'description': 'Same'}}");
        // The first tick runs the startup check, which should find 2.0 current; the command below
        // then reads 2.1.
        server.tick(1);
        Server.write("latest.json", "{'SaveWorld': {'version': '2.1', 'description': 'Faster'}}");
        server.console("saveworld update");
        System.setProperty("saveworld.update-url", "http://localhost:" + new java.net.ServerSocket(0).getLocalPort());
        server.console("saveworld update");
        assertTrue(out.toString("UTF-8").matches("(?s).*No new updates found.\n.*New version available: 2.1\n.*§6Faster\n"
                + ".*Something went wrong while checking for updates!\n.*"));
    }
}
