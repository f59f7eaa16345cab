/*
 * Each test writes scripts and config.yml under a temporary plugins/Lua folder, calls start() to
 * build a Server there and load LuaPlugin, then drives it with console lines through run() or
 * lua(). setUp must redirect System.out before start(), as the Server keeps the stream it is
 * given, and everything printed, Lua print output included, is read back from out. Messages to the
 * logger named Lua collect in log. Expected strings include colour codes and exact wording.
 */
package com.cymeza.lua;

import static org.bukkit.ChatColor.GOLD;
import static org.bukkit.ChatColor.GREEN;
import static org.bukkit.ChatColor.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the plug-in in the stand-in server, loaded from plugin.yml, and reads what the console prints. */
public class LuaPluginTest {
    /**
     * Ends in \n because every message reaches out through println; tests append it after the line
     * naming the error.
     */
    private static final String USAGE = RED + "/lua <execute <script>|list|reload>\n";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final StringBuilder log = new StringBuilder();
    private final Logger logger = Logger.getLogger("Lua");
    private final PrintStream systemOut = System.out;
    private final Handler handler = new Handler() {
        public void publish(LogRecord record) {
            log.append(record.getMessage()).append('\n');
        }

        public void flush() {
        }

        public void close() {
        }
    };
    private Server server;
    private LuaPlugin plugin;

    @Before
    public void setUp() {
        System.setOut(new PrintStream(out, true));
        // Named loggers are shared across tests, so tearDown must remove this handler or handlers
        // would pile up from test to test.
        logger.addHandler(handler);
    }

    @After
    public void tearDown() {
        System.setOut(systemOut);
        logger.removeHandler(handler);
    }

    private void write(String path, String text) throws IOException {
        // Relative to plugins/Lua, which the tests take to be the data folder Server.load gives
        // the plug-in.
        File file = new File(folder.getRoot(), "plugins/Lua/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void start() throws Exception {
        server = new Server(folder.getRoot(), System.out);
        // load enables the plug-in at once, so config.yml, the folders and the startup scripts are
        // all done when start() returns.
        plugin = (LuaPlugin) server.load(getClass().getClassLoader());
    }

    private String run(String... lines) {
        out.reset();
        for (String line : lines) {
            server.run(line);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // Runs the code as scripts/t.lua from the console.
    private String lua(String code) throws IOException {
        write("scripts/t.lua", code);
        return run("lua execute t");
    }

    @Test
    public void startWritesConfigMakesFoldersInstallsTablesAndRunsEveryStartupScript() throws Exception {
        // Each script counts itself then raises an error, so count reaching 3 shows a failing
        // script stops neither the later ones nor the shared globals.
        for (String name : new String[]{"a", "b", "c"}) {
            write("startup/" + name + ".lua", "count = (count or 0) + 1\nerror('broken " + name + "')");
        }
        start();
        assertTrue(new File(plugin.getDataFolder(), "config.yml").isFile());
        for (String name : new String[]{"startup", "commands", "listeners", "scripts"}) {
            assertTrue(new File(plugin.getDataFolder(), name).isDirectory());
        }
        assertEquals(3, plugin.getDefaultGlobals().get("count").toint());
        assertTrue(log.toString().contains("broken b"));
    }

    @Test
    public void executeRunsTheNamedScriptWithTheTables() throws Exception {
        start();
        assertEquals("table\ttable\ttable\ttable\ttable\n",
                lua("print(type(server), type(world), type(bukkit), type(command), type(minecraft))"));
    }

    @Test
    public void executeRejectsMissingOrOutsideScriptsAndReportsLuaErrors() throws Exception {
        // Sits one level above scripts, so the name ../outside must be refused rather than run.
        write("outside.lua", "print('escaped')");
        start();
        assertEquals(RED + "Please supply a script file\n" + USAGE, run("lua execute"));
        assertEquals(RED + "Unknown script!\n", run("lua execute nope"));
        assertEquals(RED + "Unknown script!\n", run("lua execute ../outside"));
        String error = lua("error('oops')");
        assertTrue(error.startsWith(RED + "Error occured while performing the command:\n" + RED));
        assertTrue(error.contains("oops"));
    }

    @Test
    public void commandsRefuseAPlayerWithoutPermission() throws Exception {
        start();
        // A joined player is no op and, without op, holds no permission, so each subcommand is
        // refused; the [Ann] prefix shows the reply went to her, and list is checked against
        // lua.execute.
        run("join Ann");
        assertEquals("[Ann] " + RED + "You do not have sufficient permissions (lua.execute)\n", run("as Ann lua execute t"));
        assertEquals("[Ann] " + RED + "You do not have sufficient permissions (lua.execute)\n", run("as Ann lua list"));
        assertEquals("[Ann] " + RED + "You do not have sufficient permissions (lua.reload)\n", run("as Ann lua reload"));
    }

    @Test
    public void listNamesEachScriptWithoutItsLastExtension() throws Exception {
        // Only the last extension is cut, so a.b.lua lists as a.b, and README, having no dot, is
        // listed whole.
        write("scripts/a.b.lua", "");
        write("scripts/README", "");
        start();
        String listed = run("lua list");
        assertTrue(listed.contains(GOLD + "a.b\n"));
        assertTrue(listed.contains(GOLD + "README\n"));
    }

    @Test
    public void reloadRereadsConfigRunsStartupAgainAndSeesNewListeners() throws Exception {
        write("startup/s.lua", "print('started')");
        start();
        // Written after start(), with config.yml cut to one key, so the later join prints and
        // world goes nil only because reload rereads both; started coming first shows startup runs
        // before the success line.
        write("listeners/l.lua", "function onPlayerJoin(event) print('joined ' .. event:getPlayer():getName()) end");
        write("config.yml", "enable-world-api: false\n");
        assertEquals("started\n" + GREEN + "Succesfully reloaded\n", run("lua reload"));
        assertEquals("nil\n", lua("print(world)"));
        assertEquals("joined Bob\n", run("join Bob"));
    }

    @Test
    public void noOrUnknownOptionGivesTheUsage() throws Exception {
        start();
        assertEquals(RED + "Invalid option\n" + USAGE, run("lua"));
        assertEquals(RED + "Invalid option\n" + USAGE, run("lua foo"));
    }

    @Test
    public void listenerScriptsGetJoinAndQuitEventsOncePerFileThatDefinesThem() throws Exception {
        // Each file defines one function, and the exact output shows each event reaches only the
        // file defining its function, and only once.
        write("listeners/l.lua", "function onPlayerJoin(event) print('joined ' .. event:getPlayer():getName()) end");
        write("listeners/m.lua", "function onPlayerQuit(event) print('left ' .. event:getPlayer():getName()) end");
        start();
        assertEquals("joined Bob\nleft Bob\n", run("join Bob", "quit Bob"));
    }

    @Test
    public void listenerErrorsAreLoggedAndSentToOpsUnlessSwitchedOff() throws Exception {
        write("listeners/l.lua", "function onPlayerJoin(event) error('bad join') end");
        start();
        // Op's own join runs the failing listener before op is set; the next run() resets out, so
        // only Ann's join is judged.
        run("join Op", "op Op");
        String shown = run("join Ann");
        // Only ops are told: Op gets the heading and a red error line, Ann gets nothing.
        assertTrue(shown.startsWith("[Op] " + RED + "Error occured in a Lua event:\n[Op] " + RED));
        assertFalse(shown.contains("[Ann]"));
        assertTrue(log.toString().contains("bad join"));

        // Each write replaces the whole file, so the later one no longer carries
        // notify-ops-listeners: false.
        write("config.yml", "notify-ops-listeners: false\n");
        run("lua reload");
        assertEquals("", run("join Cy"));
        write("config.yml", "enable-listeners: false\n");
        run("lua reload");
        // Cleared so only Dee's join counts; an empty log means the Lua listener was never called.
        log.setLength(0);
        run("join Dee");
        assertEquals("", log.toString());
    }

    @Test
    public void serverTableReachesTheServer() throws Exception {
        start();
        // Bob alone is op, so broadcast to lua.x reaches only him and returns 1, while
        // broadcastMessage reaches all three and gives 3. sendMessage is true for Bob, false for
        // Nobody; the first kick prints Cy's line, makes Cy quit and is true, the second is false,
        // leaving Ann,Bob. The empty IP starts the last line with |; tabs become spaces to match
        // print's separators.
        run("join Ann", "join Bob", "join Cy", "op Bob");
        assertEquals("[Bob] " + RED + "ops\n[Ann] all\n[Bob] all\n[Cy] all\n3\n[Bob] hi\n[Cy] Kicked: bye\n"
                        + "Banned IP 10.1.1.1\nUnbanned IP 10.1.1.1\n1 true false true false Ann,Bob\n"
                        + "|Stand-in server|A Minecraft Server|20|10|true|false|true|15|15\n",
                lua("local a = server.broadcast('ops', 'lua.x', 'RED')\n"
                        + "print(server.broadcastMessage('all'))\n"
                        + "local c = server.sendMessage('Bob', 'hi')\n"
                        + "local d = server.sendMessage('Nobody', 'hi')\n"
                        + "local e = server.kickPlayer('Cy', 'bye')\n"
                        + "local f = server.kickPlayer('Cy', 'bye')\n"
                        + "server.banIP('10.1.1.1')\nserver.unbanIP('10.1.1.1')\n"
                        + "print(a, c, d, e, f, table.concat(server.getOnlinePlayers(), ','))\n"
                        + "print(table.concat({server.IP, server.NAME, server.MOTD, server.MAX_PLAYERS, server.VIEW_DISTANCE,"
                        + " tostring(server.ALLOW_END), tostring(server.ALLOW_FLIGHT), tostring(server.ALLOW_NETHER),"
                        + " server.AMBIENT_SPAWN_LIMIT, server.ANIMAL_SPAWN_LIMIT}, '|'))").replace('\t', ' '));
    }

    @Test
    public void badArgumentsAreLuaErrors() throws Exception {
        start();
        // PINK is no ChatColor, a missing argument trips luaj's argument check, and UNOBTAINIUM is
        // no Material; each shows up as printed error text.
        assertTrue(lua("server.broadcast('x', 'lua.x', 'PINK')").contains("Invalid color"));
        assertTrue(lua("server.broadcastMessage('x', 'PINK')").contains("Invalid color"));
        assertTrue(lua("server.broadcast('x')").contains("bad argument"));
        assertTrue(lua("minecraft.getId('UNOBTAINIUM')").contains("Invalid block type"));
    }

    @Test
    public void worldTableReadsTheWorlds() throws Exception {
        start();
        // At x 0, z 0 the biome index is floorMod(0 + 0, 6) = 0, OCEAN; the flat world has stone
        // at y 1, grass at 64 and air at 65. BIOMES[1] is the first biome since Lua counts from 1.
        assertEquals("OCEAN STONE GRASS AIR world,world_nether,world_the_end OCEAN 6\n", lua("print(world.getBiome('world', 0, 0),"
                + " world.getBlock('world', 0, 1, 0):getType(), world.getBlock('world', 5, 64, 5):getType(),"
                + " world.getBlock('world', 0, 65, 0):getType(), table.concat(world.getWorlds(), ','), world.BIOMES[1], #world.BIOMES)")
                .replace('\t', ' '));
    }

    @Test
    public void minecraftTableGivesBlockIds() throws Exception {
        start();
        assertEquals("1\n", lua("print(minecraft.getId('STONE'))"));
    }

    @Test
    public void bukkitTableGivesTheServer() throws Exception {
        start();
        assertEquals("A Minecraft Server\n", lua("print(bukkit.getServer():getMotd())"));
    }

    @Test
    public void commandTableDispatchesAsTheConsole() throws Exception {
        start();
        // print's arguments run first, so both dispatches print before it: lua list shows the
        // heading and t, this very script, and nope prints Unknown command; then print shows true
        // and false.
        assertEquals(GREEN + "Lua scripts:\n" + GOLD + "t\nUnknown command\ntrue\tfalse\n",
                lua("local listed = command.dispatchCommand('lua list')\nprint(listed, command.dispatchCommand('nope'))"));
    }

    @Test
    public void switchedOffTablesAreNilAndStartupIsSkipped() throws Exception {
        write("config.yml", "enable-startup: false\nenable-server-api: false\nenable-world-api: false\n"
                + "enable-bukkit-api: false\nenable-command-api: false\nenable-minecraft-api: false\n");
        write("startup/s.lua", "print('started')");
        start();
        // Checked right after start(), so empty output shows the startup script never ran.
        assertEquals("", out.toString());
        assertEquals("nil\tnil\tnil\tnil\tnil\n", lua("print(server, world, bukkit, command, minecraft)"));
    }
}
