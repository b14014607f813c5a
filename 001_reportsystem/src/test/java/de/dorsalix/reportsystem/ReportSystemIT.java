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
 * would. Each test has players of its own, as the plugin keeps its reports for the whole run.
 */
class ReportSystemIT {
    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private static final String USAGE = "[Report] /report <Spieler> <Grund>\n";
    /**
     * Kept because the plugin prints its load messages only while start() enables it, and the
     * first later run() call would clear them from the buffer.
     */
    private static String started;

    @BeforeAll
    static void start() throws Exception {
        // Autoflush makes each println reach the buffer at once, and UTF-8 lets lines with umlauts
        // such as "Gründe" and "läuft" compare equal to the expected strings.
        System.setOut(new PrintStream(output, true, "UTF-8"));
        BungeeCord.start(new File("target"));
        started = run();
    }

    /** Everyone leaves, and the connects that a handle scheduled are waited for. */
    @AfterEach
    void leave() throws Exception {
        // Copied first because each quit removes the player from the live map whose values
        // getPlayers() returns, and removing while iterating it would throw
        // ConcurrentModificationException.
        List<ProxiedPlayer> players = new ArrayList<>(BungeeCord.getInstance().getPlayers());
        for(ProxiedPlayer player : players) {
            run("quit " + player.getName());
        }
        // A connect scheduled by a handle in this test can still fire after its players quit,
        // printing from the timer thread; waiting, then calling run() with no lines, discards that
        // output.
        Thread.sleep(2100);
        run();
    }

    /** Runs the console lines and returns what was printed since the last call. */
    private static String run(String... lines) throws Exception {
        for(String line : lines) {
            BungeeCord.getInstance().run(line);
        }
        // ByteArrayOutputStream locks on itself while writing, so holding that lock keeps a write
        // from the timer thread from landing between toString and reset and being lost.
        synchronized(output) {
            String text = output.toString("UTF-8");
            output.reset();
            return text;
        }
    }

    private static String uuid(String player) {
        return BungeeCord.getInstance().getPlayer(player).getUniqueId().toString();
    }

    @Test
    void startPrintsTheLoadedMessageAndTheAuthor() {
        assertTrue(started.contains("[console] [Report] Das Plugin wurde erfolgerich geladen!\n[console] [Report] Author: Kestrel\n"), started);
    }

    @Test
    void usageForNoArgumentAndForThreeArguments() throws Exception {
        // The reasons line after the usage spells "gründe" in lower case, unlike the reply to an
        // unknown reason further down, so both texts are pinned exactly.
        String reasons = "[U1] [Report] Report gründe: CHAT, SPIELWEISE, HACKS\n";
        // A join prints nothing, so the reply lines are the only output.
        assertEquals("[U1] " + USAGE + reasons, run("join U1 lobby", "U1 /report"));
        assertEquals("[U1] " + USAGE + reasons, run("U1 /report a b c"));
    }

    @Test
    void reportTellsTheReporterAndEveryStaffMember() throws Exception {
        // "t1" still finds T1 because players are looked up without regard to case; only S1 holds
        // server.report, so V1 and T1 get no alert, and the alert line ends with the command its
        // click runs.
        String out = run("join R1 lobby", "join T1 survival", "join S1 lobby server.report", "join V1 lobby", "R1 /report t1 hax");
        assertEquals("[R1] [Report] T1 wurde erfolgreich für HACKS reported\n"
                + "[S1] [Report] Ein neuer REPORT ist eingegangen: ANNEHMEN (click: /report handle T1)\n"
                + "[S1] [Report] Report von: R1, Reportet: T1, Grund: HACKS\n", out);
    }

    @Test
    void reasonsIgnoreCaseAndHackingAndHackMeanHacks() throws Exception {
        // Three different reporters are used because one reporter may not report again within
        // sixty seconds.
        String out = run("join R2 lobby", "join R2b lobby", "join R2c lobby", "join T2 lobby",
                "R2 /report T2 Hacking", "R2b /report T2 hack", "R2c /report T2 sPiElWeIsE");
        assertTrue(out.contains("[R2] [Report] T2 wurde erfolgreich für HACKS reported"), out);
        assertTrue(out.contains("[R2b] [Report] T2 wurde erfolgreich für HACKS reported"), out);
        assertTrue(out.contains("[R2c] [Report] T2 wurde erfolgreich für SPIELWEISE reported"), out);
        // "griefing" is no known reason, so the reporter gets the list of reasons instead of a
        // confirmation.
        assertEquals("[R2] [Report] Report Gründe: CHAT, SPIELWEISE, HACKS\n", run("R2 /report T2 griefing"));
    }

    @Test
    void reportRefusesAbsentPlayersYourselfAndStaff() throws Exception {
        run("join R3 lobby", "join S3 lobby server.report");
        assertEquals("[R3] [Report] Der angegebene Spieler ist nicht online\n", run("R3 /report nobody chat"));
        assertEquals("[R3] [Report] Du kannst dich nicht selbst reporten\n", run("R3 /report R3 chat"));
        assertEquals("[R3] [Report] Du kannst keine Team Mitglieder reporten\n", run("R3 /report S3 chat"));
    }

    @Test
    void aSecondReportWaitsSixtySeconds() throws Exception {
        run("join R4 lobby", "join T4 lobby", "join T4b lobby", "R4 /report T4 chat");
        assertEquals("[R4] [Report] Bitte warte einen Moment bevor du erneut reportest\n", run("R4 /report T4b chat"));
        // Sleeps one second longer than the sixty-second cooldown, which makes this the slowest
        // test.
        Thread.sleep(61000);
        assertEquals("[R4] [Report] T4b wurde erfolgreich für CHAT reported\n", run("R4 /report T4b chat"));
    }

    @Test
    void aNewReportReplacesAnUnclaimedOneButNotAClaimedOne() throws Exception {
        run("join R5 lobby", "join R5b lobby", "join R5c lobby", "join T5 lobby", "join S5 lobby server.report",
                "R5 /report T5 chat", "R5b /report T5 chat");
        // R5b's report replaced R5's unclaimed one, so R5b, not R5, is told that S5 now looks at
        // it; after the claim R5c's report is refused.
        assertTrue(run("S5 /report handle T5").contains("[R5b] [Report] S5 schaut sich jetzt deinen Report an"));
        assertEquals("[R5c] [Report] Gegen diesen Spieler läuft bereits ein Report\n", run("R5c /report T5 chat"));
    }

    @Test
    void handleSendsTheToolsTellsBothAndConnectsTheStaffMember() throws Exception {
        run("join R6 lobby", "join T6 survival", "join S6 lobby server.report", "R6 /report T6 hacks");
        String out = run("S6 /report handle T6");
        // The plugin message goes out over the survival connection, which only T6 uses, and
        // carries the staff member's, reported player's and reporter's UUIDs in that order, then
        // the reason.
        assertEquals("[survival] BungeeCord: Report handle " + uuid("S6") + " " + uuid("T6") + " " + uuid("R6") + " HACKS\n"
                + "[R6] [Report] S6 schaut sich jetzt deinen Report an\n"
                + "[S6] [Report] Du wirst auf den Server gesendet...\n", out);
        // The connect is scheduled rather than done at once; after the wait, a run() with no lines
        // returns what the timer thread printed.
        Thread.sleep(2500);
        assertEquals("[S6] connected to survival\n", run());
    }

    @Test
    void handleRefusals() throws Exception {
        run("join R7 lobby", "join T7 lobby", "join S7 lobby server.report", "join S7b lobby server.report", "R7 /report T7 chat");
        // Without server.report, "handle" is not treated as a subcommand and the sender gets the
        // usage.
        assertTrue(run("R7 /report handle T7").startsWith("[R7] " + USAGE));
        assertEquals("[S7] [Report] Der angegebene Spieler ist nicht online\n", run("S7 /report handle nobody"));
        // R7 is online but nobody has reported R7, which gives a different reply than an absent
        // player.
        assertEquals("[S7] [Report] Der angegebene Spieler hat keinen aktiven Report\n", run("S7 /report handle R7"));
        run("S7 /report handle T7");
        assertEquals("[S7b] [Report] Dieser Report wird von S7 bearbeitet\n", run("S7b /report handle T7"));
    }

    @Test
    void toolsSendsThePluginMessageAgain() throws Exception {
        run("join R8 lobby", "join T8 survival", "join S8 lobby server.report", "R8 /report T8 chat", "S8 /report handle T8");
        assertEquals("[survival] BungeeCord: Report handle " + uuid("S8") + " " + uuid("T8") + " " + uuid("R8") + " CHAT\n", run("S8 /report tools"));
    }

    @Test
    void toolsAndFinishNeedThePermissionAndAClaimedReport() throws Exception {
        run("join U9 lobby", "join S9 lobby server.report");
        // Without the permission both tools and finish fall back to the usage.
        assertTrue(run("U9 /report tools").startsWith("[U9] " + USAGE));
        assertTrue(run("U9 /report finish x").startsWith("[U9] " + USAGE));
        assertEquals("[S9] [Report] Du hast keinen aktiven Report\n", run("S9 /report tools"));
        assertEquals("[S9] [Report] Du hast keinen aktiven Report\n", run("S9 /report finish x"));
    }

    @Test
    void finishEndsTheReportForAllThree() throws Exception {
        run("join R10 lobby", "join T10 lobby", "join S10 lobby server.report", "R10 /report T10 chat", "S10 /report handle T10");
        // S10 is told twice, once as the one who finished and once as the staff member of the
        // ended report, with the reporter and the reported player told in between.
        assertEquals("[S10] [Report] Du hast deinen aktiven Report beendet\n"
                + "[R10] [Report] Dein Report wurde beendet\n"
                + "[T10] [Report] Ein Report gegen dich wurde beendet\n"
                + "[S10] [Report] Dein aktiver Report wurde beendet\n", run("S10 /report finish T10"));
        assertEquals("[S10] [Report] Du hast keinen aktiven Report\n", run("S10 /report tools"));
    }

    @Test
    void aClaimedReportEndsWhenTheReportedPlayerLeaves() throws Exception {
        run("join R11 lobby", "join T11 lobby", "join S11 lobby server.report", "R11 /report T11 chat", "S11 /report handle T11");
        // The quit fires the disconnect event while T11 is still listed; the report is claimed, so
        // it ends and S11 and R11 are told.
        assertEquals("[S11] [Report] Der Report wurde beendet da der Spieler den Server verlassen hat\n"
                + "[R11] [Report] Dein Report wurde beendet da der Spieler den Server verlassen hat\n", run("quit T11"));
        assertEquals("[S11] [Report] Du hast keinen aktiven Report\n", run("S11 /report tools"));
    }

    @Test
    void theConsoleGetsNoReply() throws Exception {
        // Console senders get no reply at all, not even the usage.
        assertEquals("", run("/report", "/report tools"));
    }
}
