/*
 * Proxy plugin entry point: onEnable stores the instance in a static field, logs to the console,
 * then registers the report and reportjump commands.
 */
package de.dorsalix.reportsystem;

import de.dorsalix.reportsystem.commands.ReportCmd;
import de.dorsalix.reportsystem.commands.ReportJumpCmd;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Plugin;

public class ReportSystem extends Plugin {


    public static String prefix = "§7[§cReport§7] ";


    /**
     * Set only in onEnable; ReportCmd reads it through getInstance, so it is null before the
     * plugin is enabled.
     */
    public static ReportSystem instance;
    public static ReportSystem getInstance() {
        return instance;
    }

    public void onEnable() {
        instance = this;
        BungeeCord.getInstance().getConsole().sendMessage(new TextComponent(prefix + "§aDas Plugin wurde aktiviert!"));

        register();

    }

    public void register() {
        getProxy().getPluginManager().registerCommand(this, new ReportCmd("report"));
        getProxy().getPluginManager().registerCommand(this, new ReportJumpCmd("reportjump"));
    }
}
