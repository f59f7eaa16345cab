/*
 * Unlike Bukkit, where Server is an interface, this is a class that itself holds the players,
 * worlds and banned addresses.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit API and a Minecraft server: no registry here serves either. It loads
 * plug-ins and reads console lines; players are names typed at the console, worlds are flat.
 */
public class Server {
    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final List<World> worlds = Arrays.asList(new World("world"), new World("world_nether"), new World("world_the_end"));
    private final Set<String> bannedIps = new HashSet<String>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            out.println(message);
        }

        public boolean hasPermission(String name) {
            return true;
        }
    };

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
    }

    // Loads every plugins/*.jar of the working folder, then runs the lines typed at the console.
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        for (File jar : new File("plugins").listFiles()) {
            if (jar.getName().endsWith(".jar")) {
                server.load(new URLClassLoader(new URL[]{jar.toURI().toURL()}));
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        boolean running = true;
        for (String line; running && (line = in.readLine()) != null; ) {
            try {
                running = server.run(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    // Loads and enables the plug-in whose plugin.yml the loader holds.
    public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
        plugin.init(this, new File(folder, "plugins/" + description.get("name")), description);
        plugins.add(plugin);
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    // Runs one console line; false after "stop".
    public boolean run(String line) {
        String[] words = line.trim().split(" ", 3);
        if (words[0].equals("join")) {
            Player player = new Player(words[1], this, out);
            players.put(words[1], player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (words[0].equals("quit")) {
            pluginManager.callEvent(new PlayerQuitEvent(players.get(words[1])));
            players.remove(words[1]);
        } else if (words[0].equals("op")) {
            getPlayer(words[1]).setOp(true);
        } else if (words[0].equals("as")) {
            dispatchCommand(getPlayer(words[1]), words[2]);
        } else if (words[0].equals("stop")) {
            for (JavaPlugin plugin : plugins) {
                pluginManager.disablePlugin(plugin);
            }
            return false;
        } else {
            dispatchCommand(console, line);
        }
        return true;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Command names must match exactly and aliases are never tried, unlike Bukkit, which
        // matches the label case-insensitively and looks up aliases.
        String[] words = commandLine.trim().split(" +");
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(words[0]);
            if (command != null) {
                command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                return true;
            }
        }
        sender.sendMessage("Unknown command");
        return false;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public Player getPlayer(String name) {
        // Exact, case-sensitive lookup, unlike Bukkit's getPlayer, which also accepts a
        // case-insensitive name prefix.
        return players.get(name);
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public World getWorld(String name) {
        for (World world : worlds) {
            if (world.getName().equals(name)) {
                return world;
            }
        }
        return null;
    }

    public void banIP(String address) {
        bannedIps.add(address);
        out.println("Banned IP " + address);
    }

    public void unbanIP(String address) {
        bannedIps.remove(address);
        out.println("Unbanned IP " + address);
    }

    public int broadcast(String message, String permission) {
        int count = 0;
        for (Player player : players.values()) {
            if (player.hasPermission(permission)) {
                player.sendMessage(message);
                count++;
            }
        }
        return count;
    }

    public int broadcastMessage(String message) {
        for (Player player : players.values()) {
            player.sendMessage(message);
        }
        return players.size();
    }

    // A vanilla server's default settings.
    public String getIp() {
        // These return fixed values, where Bukkit reads them from the server's settings.
        return "";
    }

    public String getName() {
        return "Stand-in server";
    }

    public String getMotd() {
        return "A Minecraft Server";
    }

    public int getMaxPlayers() {
        return 20;
    }

    public int getViewDistance() {
        return 10;
    }

    public boolean getAllowEnd() {
        return true;
    }

    public boolean getAllowFlight() {
        return false;
    }

    public boolean getAllowNether() {
        return true;
    }

    public int getAmbientSpawnLimit() {
        return 15;
    }

    public int getAnimalSpawnLimit() {
        return 15;
    }
}
