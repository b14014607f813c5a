/*
 * Represents one open report. The constructor confirms to the reporter and sends a clickable
 * notice to each online team member, and a click runs /report handle. handle assigns the member,
 * sends the tools message to the reported player's backend server and moves the member there after
 * a delay. finish and finishLeave send closing messages and drop the report from the
 * ReportManager. teamMember stays null until handle, and sendTools and finish read it.
 */
package de.dorsalix.reportsystem.controller;

import de.dorsalix.reportsystem.ReportSystem;
import de.dorsalix.reportsystem.manager.ReportManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Report {
    private ProxiedPlayer reporter;
    private ProxiedPlayer reported;
    private ProxiedPlayer teamMember;
    private ReportManager.ReportTypes reason;

    public Report(ProxiedPlayer reported, ReportManager.ReportTypes reason, ProxiedPlayer reporter) {
        this.reported = reported;
        this.reason = reason;
        this.reporter = reporter;

        reporter.sendMessage(new TextComponent(ReportSystem.prefix + "§b" + reported.getName() + "§7 wurde erfolgreich für §b" + reason.toString() + "§7 reported"));

        TextComponent first = new TextComponent(ReportSystem.prefix + "§7Ein neuer §cREPORT §7ist eingegangen: ");
        TextComponent second = new TextComponent("§6ANNEHMEN");
        // The click runs the handle subcommand with the reported player's name, so ReportCmd
        // checks the permission and whether someone already took the report.
        second.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/report handle " + reported.getName()));
        first.addExtra(second);

        for (ProxiedPlayer p : BungeeCord.getInstance().getPlayers()) {
            if (p.hasPermission("server.report")) {
                p.sendMessage(first);
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§7Report von: §6" + reporter.getName() + "§7, Reportet: §6" + reported.getName() + "§7, Grund: §6" + reason.toString()));
            }
        }
    }

    public void handle(ProxiedPlayer member) {
        // Must come before sendTools, which writes the member's UUID.
        setTeamMember(member);
        sendTools();
        reporter.sendMessage(new TextComponent(ReportSystem.prefix + "§6" + member.getName() + " §7schaut sich jetzt deinen Report an"));
        member.sendMessage(new TextComponent(ReportSystem.prefix + "§7Du wirst auf den Server gesendet..."));

        // The target server is read when the task runs two seconds later, so it is the server the
        // reported player is on at that moment.
        BungeeCord.getInstance().getScheduler().schedule(ReportSystem.get(), () -> {
            member.connect(reported.getServer().getInfo());
        }, 2, TimeUnit.SECONDS);
    }

    public void sendTools() {
        // Builds a plugin message of six UTF strings: Report, handle, then the UUIDs of team
        // member, reported player and reporter, and the reason name. The receiver must read them
        // in this order.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);

        try {
            out.writeUTF("Report");
            out.writeUTF("handle");
            out.writeUTF(teamMember.getUniqueId().toString());
            out.writeUTF(reported.getUniqueId().toString());
            out.writeUTF(reporter.getUniqueId().toString());
            out.writeUTF(reason.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sent on the BungeeCord channel to the reported player's server, not to the member's
        // server.
        reported.getServer().sendData("BungeeCord", b.toByteArray());
    }

    public void finish() {
        teamMember.sendMessage(new TextComponent(ReportSystem.prefix + "§7Du hast deinen aktiven Report beendet"));
        reporter.sendMessage(new TextComponent(ReportSystem.prefix + "§7Dein Report wurde beendet"));
        reported.sendMessage(new TextComponent(ReportSystem.prefix + "§7Ein Report gegen dich wurde beendet"));
        // After removal, getReport and getHandledReport no longer find this report.
        ReportSystem.getReportManager().remove(this);
    }

    /**
     * Differs from finish in that the reported player gets no message.
     */
    public void finishLeave() {
        teamMember.sendMessage(new TextComponent(ReportSystem.prefix + "§7Der Report wurde beendet da der Spieler den Server verlassen hat"));
        reporter.sendMessage(new TextComponent(ReportSystem.prefix + "§7Dein Report wurde beendet da der Spieler den Server verlassen hat"));
        ReportSystem.getReportManager().remove(this);
    }

    public ProxiedPlayer getTeamMember() {
        return teamMember;
    }

    public void setTeamMember(ProxiedPlayer teamMember) {
        this.teamMember = teamMember;
    }

    public ProxiedPlayer getReported() {
        return reported;
    }

    public ProxiedPlayer getReporter() {
        return reporter;
    }

    public ReportManager.ReportTypes getReason() {
        return reason;
    }
}
