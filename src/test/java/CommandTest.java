/*
 * Drives one Command against canned reply text instead of the server connection. Each test swaps
 * CDcreator.in and out for a string reader and a byte buffer, and the originals are put back after
 * each test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CommandTest {
    @BeforeAll
    static void start() throws Exception {
        UI.start();
    }

    private BufferedReader in = CDcreator.in;
    private OutputStream out = CDcreator.out;
    private ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private List<String> hints = new ArrayList<>();
    /**
     * Records each hint line instead of acting on it, so a test can check which lines were passed
     * on as hints.
     */
    private Command command = new Command() {
            void processHint(String hint) {
                hints.add(hint);
            }
        };

    private void replies(String text) {
        CDcreator.in = new BufferedReader(new StringReader(text));
        CDcreator.out = sent;
    }

    @AfterEach
    void reconnect() {
        CDcreator.in = in;
        CDcreator.out = out;
    }

    @Test
    void theReplyGivesHintsInfoAndTheFinalLine() throws Exception {
        // Hint lines go to processHint and info lines to infoStr. The first other line, here the
        // error, ends the command and becomes lastResult, and the "ok" after it stays unread until
        // readResult.
        replies("hint rank 2\ninfo a\ninfo b\nerror no medium\nok\n");
        command.execCommand("setMedium My\\ Disc");
        assertEquals("setMedium My\\ Disc\n", sent.toString());
        assertEquals(List.of("rank 2"), hints);
        assertEquals("a\nb\n", command.infoStr);
        assertEquals("error no medium", command.lastResult);
        assertFalse(command.lastResultOK());
        assertTrue(UI.log().endsWith("> setMedium My\\ Disc\na\nb\nerror no medium\n"));
        command.readResult();
        assertTrue(command.lastResultOK());
    }

    @Test
    void aCancelledCommandSendsNothingMore() {
        replies("ok\n");
        // With cancel set beforehand, execCommand writes nothing to the connection.
        command.cancel = true;
        command.execCommand("burnSession");
        assertEquals("", sent.toString());
    }

    @Test
    void aClosedConnectionEndsTheCommandWithAnError() {
        // The replies end after a hint, so the reader runs out before any final line arrives.
        replies("hint percentDone 5\n");
        command.execCommand("blank fast");
        assertEquals("error The burn server closed the connection.", command.lastResult);
    }

    @Test
    void noConnectionGivesACommandError() {
        CDcreator.out = null;
        assertThrows(CommandError.class, () -> command.exec());
        assertEquals("My\\ Disc\\ 2", Command.spaceToEsc("My Disc 2"));
    }
}
