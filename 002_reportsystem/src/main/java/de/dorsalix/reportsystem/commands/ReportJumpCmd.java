/*
 * Lets a player with server.report switch to the proxy server of an online player named in the
 * first argument, the command run by the clickable line that ReportCmd sends. Non-players are
 * refused, and players without the permission get no reply.
 */
package de.dorsalix.reportsystem.commands;

import de.dorsalix.reportsystem.ReportSystem;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class ReportJumpCmd extends Command {
    public ReportJumpCmd(String name) {
        super(name);
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if(!(sender instanceof ProxiedPlayer)) {
            sender.sendMessage(new TextComponent("Du gehst nirgends hin"));
            return;
        }
        ProxiedPlayer p = (ProxiedPlayer) sender;
        if(p.hasPermission("server.report")) {
            if(args == null || args.length == 0) {
                p.sendMessage(new TextComponent(ReportSystem.prefix + "/reportjump <Spieler>"));
                return;
            } else {
                // Arguments after the first are ignored.
                ProxiedPlayer t = BungeeCord.getInstance().getPlayer(args[0]);
                if(t == null) {
                    p.sendMessage(new TextComponent(ReportSystem.prefix + "Der angegebene Spieler ist nicht online"));
                    return;
                } else {
                    // Sent before the server check, so a player already on the target's server
                    // sees both this and the same-server notice.
                    p.sendMessage(new TextComponent(ReportSystem.prefix + "Du wirst zu §e" + t.getName() + " §7gesendet"));
                    // Only the backend server is switched, and connect is requested only when the
                    // two ServerInfo values differ.
                    if(t.getServer().getInfo().equals(p.getServer().getInfo())) {
                        p.sendMessage(new TextComponent(ReportSystem.prefix + "§7Du bist auf dem selben Server"));
                    } else {
                        p.connect(t.getServer().getInfo());
                    }
                }
            }
        }
    }
}
