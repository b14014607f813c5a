/*
 * Handles /report for players. With no arguments it prints usage. The words tools, handle and
 * finish run team actions for holders of server.report. Any other two-argument call files a report
 * against an online player. Each branch answers in chat and returns, and team actions use the
 * shared ReportManager to find the Report and call its methods.
 */
package de.dorsalix.reportsystem.commands;

import de.dorsalix.reportsystem.ReportSystem;
import de.dorsalix.reportsystem.controller.Report;
import de.dorsalix.reportsystem.manager.ReportManager;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class ReportCmd extends Command {
    public ReportCmd(String name) {
        super(name);
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Console and other non-player senders get no reply at all.
        if(!(sender instanceof ProxiedPlayer))
            return;
        ProxiedPlayer p = (ProxiedPlayer) sender;

        if(args == null || args.length == 0) {
            p.sendMessage(new TextComponent(ReportSystem.prefix + "§7/report <Spieler> <Grund>"));
            p.sendMessage(new TextComponent(ReportSystem.prefix + "§7Report gründe: §6CHAT§7, §6SPIELWEISE§7, §6HACKS"));
            return;
        }

        // Subcommand words are tested before the generic two-argument form, so /report handle Alex
        // runs the handle action and does not report a player named handle. Without the permission
        // the sender only sees the usage text, as if the word were unknown.
        if(args[0].equalsIgnoreCase("tools") && args.length == 1) {
            if(!p.hasPermission("server.report")) {
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§7/report <Spieler> <Grund>"));
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§7Report gründe: §6CHAT§7, §6SPIELWEISE§7, §6HACKS"));
                return;
            }

            // Only a report this member has already taken over is found, and an unhandled report
            // is never returned here.
            Report r = ReportSystem.getReportManager().getHandledReport(p);
            if(r == null) {
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§7Du hast keinen aktiven Report"));
                return;
            }
            r.sendTools();
            return;
        }


        if(args[0].equalsIgnoreCase("handle") && args.length == 2) {
            if(!p.hasPermission("server.report")) {
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§7/report <Spieler> <Grund>"));
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§7Report gründe: §6CHAT§7, §6SPIELWEISE§7, §6HACKS"));
                return;
            }

            ProxiedPlayer t = BungeeCord.getInstance().getPlayer(args[1]);
            if(t == null) {
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§7Der angegebene Spieler ist nicht online"));
                return;
            }

            Report r;
            // Looks up the open report against the named target, whoever filed it.
            if((r = ReportSystem.getReportManager().getReport(t)) == null) {
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§7Der angegebene Spieler hat keinen aktiven Report"));
                return;
            }

            // A report already taken by any member, including the sender, is not taken again.
            if(r.getTeamMember() != null) {
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§7Dieser Report wird von §6" + r.getTeamMember().getName() + " §7bearbeitet"));
                return;
            }

            r.handle(p);
            return;
        }

        // The second argument must be present but is never read, because the report closed is the
        // one the sender is handling.
        if(args[0].equalsIgnoreCase("finish") && args.length == 2) {
            if(!p.hasPermission("server.report")) {
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§7/report <Spieler> <Grund>"));
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§7Report gründe: §6CHAT§7, §6SPIELWEISE§7, §6HACKS"));
                return;
            }

            Report r = ReportSystem.getReportManager().getHandledReport(p);
            if(r == null) {
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§7Du hast keinen aktiven Report"));
                return;
            }

            r.finish();
            p.sendMessage(new TextComponent(ReportSystem.prefix + "Dein aktiver Report wurde beendet"));
            return;
        }

        if(args.length == 2) {
            ProxiedPlayer t = BungeeCord.getInstance().getPlayer(args[0]);
            String reason = args[1];

            if(t == null) {
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§7Der angegebene Spieler ist nicht online"));
                return;
            }

            // Reports against oneself and against anyone holding the team permission are refused.
            if(p.equals(t)) {
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§7Du kannst dich nicht selbst reporten"));
                return;
            }

            if(t.hasPermission("server.report")) {
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§7Du kannst keine Team Mitglieder reporten"));
                return;
            }

            // Hacking and hack both become HACKS here, and byString also accepts hacking and hax
            // itself, so only hack depends on this step.
            if(reason.equalsIgnoreCase("Hacking")) {
                reason = "HACKS";
            }
            if(reason.equalsIgnoreCase("hack")) {
                reason = "HACKS";
            }

            // Example: chat is upper-cased to CHAT and maps to CHAT, while an unknown word such as
            // spam gives null and the list of valid reasons.
            ReportManager.ReportTypes type = ReportManager.ReportTypes.byString(reason.toUpperCase());
            if(type == null) {
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§7Report Gründe: §6CHAT§7, §6SPIELWEISE§7, §6HACKS"));
                return;
            }

            // createReport still applies its cooldown and duplicate checks and may refuse with its
            // own message.
            ReportSystem.getReportManager().createReport(t, type, p);
            return;
        }
        // Reached for a single argument other than tools, for three or more arguments, or for a
        // subcommand with the wrong argument count.
        p.sendMessage(new TextComponent(ReportSystem.prefix + "§7/report <Spieler> <Grund>"));
        p.sendMessage(new TextComponent(ReportSystem.prefix + "§7Report gründe: §6CHAT§7, §6SPIELWEISE§7, §6HACKS"));
        return;
    }
}
