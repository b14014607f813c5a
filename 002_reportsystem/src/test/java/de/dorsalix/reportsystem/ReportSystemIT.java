package de.dorsalix.reportsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Loads the plugin's jar from target/ into the proxy stand-in and types the console lines a user
 * would.
 */
class ReportSystemIT {
    /**
     * Gets all of System.out; run() returns its text and empties it, so each assertion sees only
     * what its own lines printed.
     */
    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * Given both for an unknown reason and as the second line of the usage.
     */
    private static final String REASONS = "[Report] Report Gründe: Hacking | Spamming | Beleidigung\n";
    private static String started;

    @BeforeAll
    static void start() throws Exception {
        System.setOut(new PrintStream(output, true, "UTF-8"));
        BungeeCord.start(new File("target"));
        started = run();
    }

    @AfterEach
    void leave() throws Exception {
        // Copied because each quit removes the player from the map whose live values getPlayers()
        // returns.
        List<ProxiedPlayer> players = new ArrayList<>(BungeeCord.getInstance().getPlayers());
        for(ProxiedPlayer player : players) {
            run("quit " + player.getName());
        }
        run();
    }

    /** Runs the console lines and returns what was printed since the last call. */
    private static String run(String... lines) throws Exception {
        for(String line : lines) {
            BungeeCord.getInstance().run(line);
        }
        String text = output.toString("UTF-8");
        output.reset();
        return text;
    }

    @Test
    void startPrintsTheActivatedMessage() {
        assertTrue(started.contains("[console] [Report] Das Plugin wurde aktiviert!\n"), started);
    }

    @Test
    void reportAlertsEveryStaffMemberAndTellsTheReporter() throws Exception {
        // Only S1 holds server.report; the staff alert comes before the reporter's confirmation,
        // and "hacking" is shown as "Hacking".
        String out = run("join R1 lobby", "join T1 survival", "join S1 lobby server.report", "join V1 lobby", "R1 /report t1 hacking");
        assertEquals("[S1] [Report] --------  !NEUER REPORT!  --------\n"
                + "[S1] [Report] Der Spieler T1 wurde reportet\n"
                + "[S1] [Report] Der Report wurde von R1 erstellt\n"
                + "[S1] [Report] [GRUND]: Hacking\n"
                + "[S1] [Report] Zu Spieler springen? [Springen] (click: /reportjump T1)\n"
                + "[R1] [Report] Du hast den Spieler T1 erfolgreich reportet!\n", out);
    }

    @Test
    void jumpLinkNamesTheAccountWhenTheDisplayNameDiffers() throws Exception {
        run("join R7 lobby", "join T7 survival", "join S7 lobby server.report");
        BungeeCord.getInstance().getPlayer("T7").setDisplayName("Nick");
        assertTrue(run("R7 /report T7 hacking").contains(" (click: /reportjump T7)\n"));
    }

    @Test
    void spammingAndBeleidigungInAnyCase() throws Exception {
        run("join R2 lobby", "join T2 lobby", "join S2 lobby server.report");
        assertTrue(run("R2 /report T2 SPAMMING").contains("[S2] [Report] [GRUND]: Spamming\n"));
        assertTrue(run("R2 /report T2 beleidigung").contains("[S2] [Report] [GRUND]: Beleidigung\n"));
    }

    @Test
    void reportRefusals() throws Exception {
        run("join R3 lobby", "join T3 lobby", "join S3 lobby server.report");
        assertEquals("[R3] [Report] Der Spieler ist nicht online!\n", run("R3 /report nobody hacking"));
        // S3 holds server.report, so S3 may not be reported, while R3 may not report itself.
        assertEquals("[R3] [Report] Du darfst diesen Spieler nicht reporten!\n", run("R3 /report S3 hacking"));
        assertEquals("[R3] [Report] Du darfst dich nicht selbst reporten!\n", run("R3 /report R3 hacking"));
        assertEquals("[R3] " + REASONS, run("R3 /report T3 griefing"));
        // With no reason given, the usage line is followed by the list of reasons.
        assertEquals("[R3] [Report] Benutzung: /report <name> <grund>\n[R3] " + REASONS, run("R3 /report T3"));
        // The console is refused with a message of its own, printed under "[console]".
        assertEquals("[console] [Report] Nur Spieler können reporten!\n", run("/report T3 hacking"));
    }

    @Test
    void jumpConnectsToTheServerOfThePlayer() throws Exception {
        assertEquals("[S4] [Report] Du wirst zu T4 gesendet\n[S4] connected to survival\n",
                run("join T4 survival", "join S4 lobby server.report", "S4 /reportjump T4"));
    }

    @Test
    void jumpOnTheSameServerIssuesNoConnect() throws Exception {
        // T6 and S6 both sit on lobby, so a notice is printed instead of a connect.
        assertEquals("[S6] [Report] Du wirst zu T6 gesendet\n[S6] [Report] Du bist auf dem selben Server\n",
                run("join T6 lobby", "join S6 lobby server.report", "S6 /reportjump T6"));
    }

    @Test
    void jumpRefusals() throws Exception {
        run("join U5 lobby", "join S5 lobby server.report");
        assertEquals("[S5] [Report] /reportjump <Spieler>\n", run("S5 /reportjump"));
        assertEquals("[S5] [Report] Der angegebene Spieler ist nicht online\n", run("S5 /reportjump nobody"));
        // U5 lacks server.report and gets no reply at all.
        assertEquals("", run("U5 /reportjump S5"));
        // The console's refusal carries no "[Report]" prefix.
        assertEquals("[console] Du gehst nirgends hin\n", run("/reportjump S5"));
    }
}
