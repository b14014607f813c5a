/*
 * Handles /report <name> <reason>: it checks that the sender is a player, looks the target up by
 * name and rejects offline, permission-holding or self targets, then matches the second argument
 * against three fixed reasons, ignoring case. On a match, every online player holding
 * server.report gets a header, the target, the reporter, the reason and a clickable line that runs
 * /reportjump for the target, and then the reporter gets a confirmation. Any other argument count
 * prints usage and the reason list.
 */
package de.dorsalix.reportsystem.commands;

import de.dorsalix.reportsystem.ReportSystem;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class ReportCmd extends Command {

    /**
     * These are the three accepted reasons. They are public static and not final, so changing one
     * changes both the matching and the texts shown. Matching ignores case, so "hacking" selects
     * reason01, but the message shows the stored spelling.
     */
    public static String reason01 = "Hacking";
    public static String reason02 = "Spamming";
    public static String reason03 = "Beleidigung";


    public ReportCmd(String name) {
        super(name);
    }

    @Override
    public void execute(final CommandSender sender, String[] args) {
        // Console and other non-player senders stop here, since the cast below needs a
        // ProxiedPlayer.
        if(!(sender instanceof ProxiedPlayer)) {
            sender.sendMessage(new TextComponent(ReportSystem.prefix + "§cNur Spieler können reporten!"));
            return;
        }
        ProxiedPlayer p = (ProxiedPlayer) sender;

        // Exactly two arguments are required: "/report Steve Hacking" gives args ["Steve",
        // "Hacking"], while one or three arguments fall to the usage branch at the end.
        if(args.length == 2) {

            // A null result means no online player has that name; it is handled just below.
            ProxiedPlayer target = ReportSystem.getInstance().getProxy().getPlayer(args[0]);

            if(target == null) {
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§cDer Spieler ist nicht online!"));
                return;
            } else if(target.hasPermission("server.report")) {
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§cDu darfst diesen Spieler nicht reporten!"));
                return;
            } else if(target == p) {
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§cDu darfst dich nicht selbst reporten!"));
                return;
            }

            // The three branches differ only in which reason constant they print.
            if(args[1].equalsIgnoreCase(reason01)) {
                // Every online player with server.report is notified, including the reporter if
                // they hold it. With none online the report reaches nobody, yet the reporter still
                // gets the success message.
                for (ProxiedPlayer all : ReportSystem.getInstance().getProxy().getPlayers()) {
                    if(all.hasPermission("server.report")) {
                        all.sendMessage(new TextComponent(ReportSystem.prefix + "§7--------  §c!NEUER REPORT!  §7--------"));
                        all.sendMessage(new TextComponent(ReportSystem.prefix + "§cDer Spieler §3" + target.getDisplayName() + "§c wurde reportet"));
                        all.sendMessage(new TextComponent(ReportSystem.prefix + "§7Der Report wurde von §6" + p.getDisplayName() + " §7erstellt"));
                        all.sendMessage(new TextComponent(ReportSystem.prefix + "§c[GRUND]: §e" + reason01));

                        // Clicking runs "/reportjump <name>", which ReportJumpCmd looks up with
                        // getPlayer, so the account name goes there and not the display name.
                        ComponentBuilder componentBuilder = new ComponentBuilder(ReportSystem.prefix + "§7Zu Spieler springen? [§aSpringen§7]");
                        // Wraps the built components in one TextComponent so the hover and click
                        // events below cover the whole line.
                        TextComponent textComponent = new TextComponent(componentBuilder.create());
                        textComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§aZu Spieler springen").create()));
                        textComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/reportjump "+ target.getName()));
                        all.sendMessage(textComponent);
                    }
                }
                // Sent once after the loop, not once per recipient.
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§7Du hast den Spieler §e" + target.getDisplayName() + "§7 erfolgreich reportet!"));
            } else if(args[1].equalsIgnoreCase(reason02)) {
                for (ProxiedPlayer all : ReportSystem.getInstance().getProxy().getPlayers()) {
                    if(all.hasPermission("server.report")) {
                        all.sendMessage(new TextComponent(ReportSystem.prefix + "§7--------  §c!NEUER REPORT!  §7--------"));
                        all.sendMessage(new TextComponent(ReportSystem.prefix + "§cDer Spieler §3" + target.getDisplayName() + "§c wurde reportet"));
                        all.sendMessage(new TextComponent(ReportSystem.prefix + "§7Der Report wurde von §6" + p.getDisplayName() + " §7erstellt"));
                        all.sendMessage(new TextComponent(ReportSystem.prefix + "§c[GRUND]: §e" + reason02));

                        ComponentBuilder componentBuilder = new ComponentBuilder(ReportSystem.prefix + "§7Zu Spieler springen? [§aSpringen§7]");
                        TextComponent textComponent = new TextComponent(componentBuilder.create());
                        textComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§aZu Spieler springen").create()));
                        textComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/reportjump "+ target.getName()));
                        all.sendMessage(textComponent);
                    }
                }
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§7Du hast den Spieler §e" + target.getDisplayName() + "§7 erfolgreich reportet!"));
            } else if(args[1].equalsIgnoreCase(reason03)) {
                for (ProxiedPlayer all : ReportSystem.getInstance().getProxy().getPlayers()) {
                    if(all.hasPermission("server.report")) {
                        all.sendMessage(new TextComponent(ReportSystem.prefix + "§7--------  §c!NEUER REPORT!  §7--------"));
                        all.sendMessage(new TextComponent(ReportSystem.prefix + "§cDer Spieler §3" + target.getDisplayName() + "§c wurde reportet"));
                        all.sendMessage(new TextComponent(ReportSystem.prefix + "§7Der Report wurde von §6" + p.getDisplayName() + " §7erstellt"));
                        all.sendMessage(new TextComponent(ReportSystem.prefix + "§c[GRUND]: §e" + reason03));

                        ComponentBuilder componentBuilder = new ComponentBuilder(ReportSystem.prefix + "§7Zu Spieler springen? [§aSpringen§7]");
                        TextComponent textComponent = new TextComponent(componentBuilder.create());
                        textComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§aZu Spieler springen").create()));
                        textComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/reportjump "+ target.getName()));
                        all.sendMessage(textComponent);
                    }
                }
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§7Du hast den Spieler §e" + target.getDisplayName() + "§7 erfolgreich reportet!"));
            } else {
                p.sendMessage(new TextComponent(ReportSystem.prefix + "§7Report Gründe: " + reason01 + " | " + reason02 + " | " + reason03));
            }
        } else {
            // Also reached with zero arguments, so a bare /report prints usage and the reasons.
            p.sendMessage(new TextComponent(ReportSystem.prefix + "§cBenutzung: §6/report <name> <grund>"));
            p.sendMessage(new TextComponent(ReportSystem.prefix + "§7Report Gründe: " + reason01 + " | " + reason02 + " | " + reason03));
        }

    }
}
