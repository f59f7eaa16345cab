/*
 * Handles the /lua command's execute, list and reload subcommands. execute and list need
 * lua.execute, reload needs lua.reload, and lua.* grants all three. execute maps args[1] to
 * scripts/<name>.lua under the data folder, rejects any path that resolves outside that folder,
 * and runs the script in the shared globals from LuaPlugin. Each handled case returns true, so
 * Bukkit adds no usage reply of its own; only another command name gives false.
 */
package com.cymeza.lua;

import java.io.File;
import java.io.IOException;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;

public class LuaCommandExecutor implements CommandExecutor {
    private LuaPlugin plugin;

    public LuaCommandExecutor(LuaPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if(cmd.getName().equalsIgnoreCase("lua")) {
            if (args.length < 1) {
                sender.sendMessage(ChatColor.RED + "Invalid option");
                sender.sendMessage(ChatColor.RED + cmd.getUsage());
                return true;
            }

            if (args[0].equals("execute")) {
                if (!sender.hasPermission("lua.execute") && !sender.hasPermission("lua.*")) {
                    sender.sendMessage(ChatColor.RED + "You do not have sufficient permissions (lua.execute)");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Please supply a script file");
                    sender.sendMessage(ChatColor.RED + cmd.getUsage());
                    return true;
                }
                File scriptsFolder = new File(plugin.getDataFolder(), "scripts");
                // For args[1] "test" this is <data>/scripts/test.lua; "../config" gives
                // scripts/../config.lua, which canonicalizes outside the folder and is rejected on
                // the next line.
                File scriptFile = new File(plugin.getDataFolder(), "/scripts/" + args[1] + ".lua");
                if (!isInsideFolder(scriptsFolder, scriptFile) || !scriptFile.exists()) {
                    sender.sendMessage(ChatColor.RED + "Unknown script!");
                    return true;
                }
                String script = scriptFile.getPath();
                try {
                    LuaValue chunk = plugin.getDefaultGlobals().loadFile(script);
                    // The script path is passed as the chunk's single argument. A LuaError is
                    // reported only to the sender and is not logged.
                    chunk.call(LuaValue.valueOf(script));
                } catch (LuaError e) {
                    sender.sendMessage(ChatColor.RED + "Error occured while performing the command:");
                    sender.sendMessage(ChatColor.RED + e.getMessage());
                }
                return true;
            } else if (args[0].equals("reload")) {
                if (!sender.hasPermission("lua.reload") && !sender.hasPermission("lua.*")) {
                    sender.sendMessage(ChatColor.RED + "You do not have sufficient permissions (lua.reload)");
                    return true;
                }
                for(BaseListener listener : plugin.getListeners()) {
                    listener.reload();
                }
                plugin.reloadConfig();

                // Disabling and re-enabling runs onEnable again, which builds new globals,
                // reinstalls the API tables, reruns the startup scripts and creates a new
                // PlayerListener.
                plugin.getServer().getPluginManager().disablePlugin(plugin);
                plugin.getServer().getPluginManager().enablePlugin(plugin);

                sender.sendMessage(ChatColor.GREEN + "Succesfully reloaded");
                return true;
            } else if (args[0].equals("list")) {
                if (!sender.hasPermission("lua.execute") && !sender.hasPermission("lua.*")) {
                    sender.sendMessage(ChatColor.RED + "You do not have sufficient permissions (lua.execute)");
                    return true;
                }
                File folder = new File(plugin.getDataFolder(), "scripts");
                sender.sendMessage(ChatColor.GREEN + "Lua scripts:");
                for(File file : folder.listFiles()) {
                    if(file.isFile()) {
                        // Strips the last extension: "hello.lua" shows as "hello", "a.b.lua" as
                        // "a.b", and a name without a dot is unchanged.
                        sender.sendMessage(ChatColor.GOLD + file.getName().replaceFirst("[.][^.]+$", ""));
                    }
                }
                return true;
            } else {
                sender.sendMessage(ChatColor.RED + "Invalid option");
                sender.sendMessage(ChatColor.RED + cmd.getUsage());
                return true;
            }
        }

        return false;
    }

    private boolean isInsideFolder(File folder, File file) {
        try {
            // The trailing separator stops a sibling such as scripts2 from passing: base
            // <data>/scripts/ is not a prefix of <data>/scripts2/x.lua. Canonical paths resolve ..
            // and symbolic links before the comparison.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the folder.
            return false;
        }
    }
}
