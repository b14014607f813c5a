package de.dorsalix.reportsystem.listener;

import de.dorsalix.reportsystem.ReportSystem;
import de.dorsalix.reportsystem.controller.Report;

import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

/**
 * Ends the claimed report against a player who leaves the proxy. An unclaimed report is left as it
 * is, since finishLeave needs a team member.
 */
public class QuitListener implements Listener {

    @EventHandler
    public void onQuit(PlayerDisconnectEvent e) {
        Report r = ReportSystem.getReportManager().getReport(e.getPlayer());
        if(r != null && r.getTeamMember() != null) {
            r.finishLeave();
        }
    }
}
