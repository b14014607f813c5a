/*
 * Keeps the open reports and a cooldown for each reporter. createReport refuses reporters on
 * cooldown, keeps at most one report per reported player and starts a 60-second timer that lifts
 * the cooldown. getReport and getHandledReport search the list by reported player and by assigned
 * team member.
 */
package de.dorsalix.reportsystem.manager;

import de.dorsalix.reportsystem.ReportSystem;
import de.dorsalix.reportsystem.controller.Report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class ReportManager {
    private List<Report> reports;
    private List<ProxiedPlayer> reportBlock;

    public ReportManager() {
        reports = new ArrayList<>();
        // The cooldown timers remove their reporter on the scheduler's thread.
        reportBlock = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * Example: A reports B, then tries again after 30 seconds. A is still in reportBlock and is
     * told to wait, and after 60 seconds the timer removes A. A report refused because a handled
     * one exists returns before any cooldown is set.
     */
    public void createReport(ProxiedPlayer reported, ReportTypes reason, ProxiedPlayer reporter) {
        if (reportBlock.contains(reporter)) {
            reporter.sendMessage(new TextComponent(ReportSystem.prefix + "Bitte warte einen Moment bevor du erneut §7reportest"));
            return;
        }

        // Unhandled reports against the same player are replaced by the new one
        Iterator<Report> it = reports.iterator();
        while (it.hasNext()) {
            Report r = it.next();
            if (r.getReported().equals(reported)) {
                if (r.getTeamMember() != null) {
                    reporter.sendMessage(new TextComponent(ReportSystem.prefix + "Gegen diesen Spieler läuft bereits ein Report"));
                    return;
                }
                it.remove();
            }
        }
        // The Report constructor sends the confirmation and the team notice before the report is
        // stored.
        reports.add(new Report(reported, reason, reporter));

        reportBlock.add(reporter);

        // Cooldown before the reporter may report again
        BungeeCord.getInstance().getScheduler().schedule(ReportSystem.get(), () -> {
            reportBlock.remove(reporter);
        }, 60, TimeUnit.SECONDS);
    }

    /**
     * Returns the first match, handled or not, or null.
     */
    public Report getReport(ProxiedPlayer t) {
        for (Report r : reports) {
            if (r.getReported().equals(t)) {
                return r;
            }
        }
        return null;
    }

    public Report getHandledReport(ProxiedPlayer t) {
        for (Report r : reports) {
            // Unassigned reports are skipped, since they have no member to compare.
            if (r.getTeamMember() == null) continue;
            if (r.getTeamMember().equals(t)) {
                return r;
            }
        }
        return null;
    }

    public void remove(Report r) {
        reports.remove(r);
    }

    public enum ReportTypes {
        CHAT, SPIELWEISE, HACKS;

        /**
         * Matching ignores case, so hacks, hacking and hax all give HACKS, and any other word
         * gives null.
         */
        public static ReportTypes byString(String name) {
            if (name.equalsIgnoreCase("chat")) {
                return CHAT;
            } else if (name.equalsIgnoreCase("spielweise")) {
                return SPIELWEISE;
            } else if (name.equalsIgnoreCase("hacks") || name.equalsIgnoreCase("hacking") || name.equalsIgnoreCase("hax")) {
                return HACKS;
            }
            return null;
        }
    }
}
