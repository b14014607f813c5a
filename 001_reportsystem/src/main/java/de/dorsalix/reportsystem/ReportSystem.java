/*
 * Entry point of the proxy plugin: onEnable keeps the running instance in a static field, logs two
 * console lines, registers the /report command and the quit listener, then creates the single
 * ReportManager. Other classes reach the instance, the chat prefix and that manager through the
 * static members, so these hold values only after onEnable has run.
 */
package de.dorsalix.reportsystem;

import de.dorsalix.reportsystem.commands.ReportCmd;
import de.dorsalix.reportsystem.listener.QuitListener;
import de.dorsalix.reportsystem.manager.ReportManager;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Plugin;

public class ReportSystem extends Plugin {

    public static ReportSystem instance;
    public static String prefix = "§7[§cReport§7] ";
    private static ReportManager reportManager;

    public static ReportSystem get() {
        return instance;
    }

    public static ReportManager getReportManager() { return reportManager; }

    @Override
    public void onEnable() {
        // Set first, since scheduled tasks elsewhere pass ReportSystem.get() as their owning
        // plugin.
        instance = this;
        BungeeCord.getInstance().getConsole().sendMessage(new TextComponent(prefix +"§aDas Plugin wurde erfolgerich geladen!"));
        BungeeCord.getInstance().getConsole().sendMessage(new TextComponent(prefix + "§7Author: §3Kestrel"));
        register();
        reportManager = new ReportManager();
    }

    public void register() {
        getProxy().getPluginManager().registerCommand(this, new ReportCmd("report"));
        getProxy().getPluginManager().registerListener(this, new QuitListener());
    }
}
