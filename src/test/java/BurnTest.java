/*
 * Drives the burn jobs against the burn server on localhost and the real Swing windows: each test
 * first calls UI.start, starts a job or a step of one on a thread of its own, presses buttons in
 * the windows that come up, and checks their titles, their messages, the log and the server's
 * status page. watch records the dialogs a job showed, exec starts a job, and success runs only
 * the result step for a given capacity hint.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class BurnTest {
    /**
     * The titles of the dialogs shown while the job runs, in their order.
     */
    private Set<String> watch(Thread job) {
        // A LinkedHashSet keeps the order in which titles first showed and drops repeats, so a
        // dialog seen over many polls is listed once.
        Set<String> titles = new LinkedHashSet<>();
        // Polls every 20 ms until the job thread ends; the set fills while the test goes on, so
        // the tests compare it only after job.join.
        new Thread(() -> {
                while (job.isAlive()) {
                    for (Window w : Window.getWindows())
                        if (w.isShowing() && w instanceof JDialog)
                            titles.add(((JDialog) w).getTitle());
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                    }
                }
            }).start();
        return titles;
    }

    /**
     * Runs burn's run on a new thread and returns that thread, so the caller can watch and join
     * it.
     */
    private Thread exec(Burn burn) {
        Thread job = new Thread(burn);
        job.start();
        return job;
    }

    private String statusPage() throws Exception {
        return new String(new URL("http://localhost:" + UI.statusPort + "/").openStream()
                          .readAllBytes());
    }

    @Test
    void burningTheSessionShowsEachStepAndTheResult() throws Exception {
        UI.start();
        Path file = Files.write(Files.createTempDirectory("files").resolve("f"), new byte[2000]);
        // invokeAndWait calls putFiles on the event thread, as its comment requires, and waits for
        // it to return, which is when the put dialog is closed, so the file is on the server
        // before the burn starts.
        SwingUtilities.invokeAndWait(() -> CDcreator.mainWin.putFiles(new File[] {file.toFile()},
                                                                      new PutDialog()));
        Options.blankTOC = true;
        Options.closeCD = true;
        Options.verify = true;
        Thread job = exec(new BurnSession());
        Set<String> titles = watch(job);
        BurnDialog progress = UI.window(BurnDialog.class);
        UI.press(progress, "Details");
        // Log has a single view component, which can sit in only one window at a time: the test
        // expects it inside the progress dialog here and inside the log window after the result's
        // Details.
        UI.waitFor(() -> SwingUtilities.isDescendingFrom(Log.getView(), progress));
        Window result = UI.window("Burn result");
        assertEquals("The session was burnt and the medium closed: 0 MB written, 699 MB of 700 MB"
                     + " free.", UI.message(result));
        UI.press(result, "Details");
        JFrame logWin = UI.window(LogWin.class);
        assertTrue(SwingUtilities.isDescendingFrom(Log.getView(), logWin));
        logWin.dispose();
        UI.press(UI.window("Burn result"), "OK");
        job.join();
        assertEquals("[Reserving a writer, Insert a medium, Burning the session, Creating the"
                     + " image, Burning, Verifying, Burn result]", titles.toString());
        String log = UI.logAfter("> burnSession");
        assertTrue(log.contains("insert a medium\n"));
        assertTrue(log.endsWith("\nok\n"));
    }

    @Test
    void aJobWaitsInTheQueueAndCancelStopsIt() throws Exception {
        UI.start();
        // port is the system property that, through CDcreator's settings, also gave the program
        // its port; a second connection starts a session burn so that the writer is taken when the
        // Blank job asks for it.
        try (Socket other = new Socket("localhost", Integer.parseInt(System.getProperty("port")))) {
            other.getOutputStream().write("setBlankTOC\nburnSession\n".getBytes());
            UI.waitFor(() -> {
                    try {
                        return statusPage().contains("Writer: session");
                    } catch (Exception e) {
                        return null;
                    }
                });
            Thread job = exec(new Blank(false));
            Set<String> titles = watch(job);
            Window reserve = UI.window("Reserving a writer");
            UI.waitFor(() -> UI.find(reserve, JLabel.class, "Position in the queue: 1"));
            UI.press(reserve, "Show status");
            JFrame status = UI.window(JFrame.class);
            JEditorPane page = UI.waitFor(() -> UI.find(status, JEditorPane.class, null));
            UI.waitFor(() -> page.getText().contains("Writer: session"));
            status.dispose();
            UI.press(reserve, "Cancel");
            job.join(10000);
            assertFalse(job.isAlive());
            // The expected log is the job's command, a noop, the server's error for the cancel,
            // then ok.
            assertTrue(UI.logAfter("> blank fast").startsWith("> blank fast\n> noop\nerror cancelled\n"
                                                              + "ok\n"));
            assertEquals("[Reserving a writer]", titles.toString());
        }
    }

    @Test
    void goingOfflineClosesTheProgramAndTheServerFinishesTheBurn() throws Exception {
        UI.start();
        Options.blankTOC = true;
        boolean[] exited = {false};
        // checkExit records the call and throws, so System.exit, as CDcreator.closeMainWin calls
        // it, doesn't end the test JVM; the empty checkPermission allows everything else.
        System.setSecurityManager(new SecurityManager() {
                public void checkPermission(Permission p) {
                }

                public void checkExit(int status) {
                    exited[0] = true;
                    throw new SecurityException("exit");
                }
            });
        try {
            Thread job = exec(new BurnSession());
            UI.press(UI.window("Insert a medium"), "Go offline");
            UI.press(UI.window("Go offline"), "Back");
            UI.press(UI.window("Insert a medium"), "Go offline");
            UI.press(UI.window("Go offline"), "OK");
            UI.waitFor(() -> exited[0]);
            assertFalse(CDcreator.mainWin.isShowing());
            assertTrue(UI.log().contains("> setBurnOffline\n"));
            // Two seconds after the program went offline, the status page must still show the
            // writer taken by the session.
            Thread.sleep(2000);
            assertTrue(statusPage().contains("Writer: session"));
            UI.press(UI.window("Error"), "OK");
            job.join();
        } finally {
            // The security manager is removed in any case, so later tests can run without it.
            System.setSecurityManager(null);
        }
    }

    private String success(String capacityHint) throws Exception {
        UI.start();
        Burn burn = new BurnSession();
        // Marks the burn as succeeded and feeds the capacity hint straight in, with no command
        // sent.
        burn.burnSessionResultOK = true;
        burn.processHint(capacityHint);
        // showResult runs on its own thread so this thread can find the result window, read it and
        // press OK, then join.
        Thread shown = new Thread(burn::showResult);
        shown.start();
        Window result = UI.window("Burn result");
        String text = UI.message(result);
        UI.press(result, "OK");
        shown.join();
        return text;
    }

    @Test
    void theFiguresLeaveOutTheCDsLeadInAndLeadOut() throws Exception {
        // 716800 KB is 700 MB and 500000 KB is 488 MB after truncation; for the DVD, (4589568 −
        // 4000000) / 1024 gives exactly 575 MB written, while both CD cases expect less than their
        // plain difference.
        assertEquals("The session was burnt: 189 MB written, 488 MB of 700 MB free.",
                     success("capacity 716800 716800 500000"));
        assertEquals("The session was burnt: 84 MB written, 488 MB of 700 MB free.",
                     success("capacity 716800 600000 500000"));
        assertEquals("The session was burnt: 575 MB written, 3,906 MB of 4,482 MB free.",
                     success("capacity 4589568 4589568 4000000"));
    }

    @Test
    void hintsStopAtTheFirstFieldThatIsNoNumber() throws Exception {
        UI.start();
        Burn burn = new BurnSession();
        burn.processHint("capacity 716800 x 5");
        // Parsing stops at x, so the total is set and the old free space keeps 0.
        assertEquals(716800, burn.totalKB);
        assertEquals(0, burn.oldFreeKB);
        burn.processHint("Track 01: 155 of 300 MB written");
        assertEquals(300, burn.burnDialog.bar.getMaximum());
        assertEquals(155, burn.burnDialog.bar.getValue());
        assertEquals(300 * 1024, burn.oldFreeKB);
        // A track hint without a colon is expected to leave the bar's maximum at 300.
        burn.processHint("Track 02 155 of 400 MB written");
        assertEquals(300, burn.burnDialog.bar.getMaximum());
    }
}
