/*
 * Drives the main window's putFiles and burnCopy on the Swing thread against the running server.
 * The tests check which names reach the file list, how an unreadable or overlong entry is handled,
 * and what a first and a second copy burn report.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MainWinTest {
    @Test
    void addingFilesSkipsAnUnreadableOneWhenTheBoxIsTicked() throws Exception {
        UI.start();
        Path dir = Files.createTempDirectory("files");
        File file = Files.write(dir.resolve("a b.txt"), "hello".getBytes()).toFile();
        PutDialog dialog = new PutDialog();
        dialog.ignoreAllUnreadableBox.setSelected(true);
        CDcreator.mainWin.files.clear();
        // invokeAndWait holds the test until putFiles returns. With the box ticked, the missing
        // file raises no question, so nothing waits for an answer.
        SwingUtilities.invokeAndWait(() -> CDcreator.mainWin.putFiles(
                new File[] {dir.resolve("missing").toFile(), file}, dialog));
        assertEquals("[a b.txt]", CDcreator.mainWin.files.toString());
        // The put line escapes the space and gives the 5 bytes of "hello".
        assertTrue(UI.logAfter("> put a\\ b.txt 5").startsWith("> put a\\ b.txt 5\nok\n"));
    }

    @Test
    void theQuestionsIgnoreAnUnreadableFileAndShortenALongName() throws Exception {
        UI.start();
        Path dir = Files.createTempDirectory("files");
        String name = "n".repeat(70);
        Files.write(Files.createDirectory(dir.resolve("folder")).resolve(name), new byte[3000]);
        CDcreator.mainWin.files.clear();
        // invokeLater is used here because putFiles asks questions in modal dialogs that this
        // thread must answer, and invokeAndWait would block it.
        SwingUtilities.invokeLater(() -> CDcreator.mainWin.putFiles(
                new File[] {dir.resolve("missing").toFile(), dir.resolve("folder").toFile()},
                new PutDialog()));
        UI.press(UI.window("Question"), "Ignore it");
        UI.press(UI.window("Question"), "Shorten it");
        UI.waitFor(() -> CDcreator.mainWin.files.size() == 1);
        // The 70-character name is cut to its first 64 characters and stays under its folder's
        // name.
        assertEquals("folder/" + name.substring(0, 64), CDcreator.mainWin.files.get(0));
    }

    @Test
    void copyingACDBurnsTheReaderDiscUntilTheMediumIsFull() throws Exception {
        UI.start();
        // Blanking first clears what earlier burns wrote, so the 600 MB reader disc fits.
        Options.blankTOC = true;
        SwingUtilities.invokeLater(() -> CDcreator.mainWin.burnCopy());
        OptionsDialog options = UI.window(OptionsDialog.class);
        assertNull(UI.find(options, JCheckBox.class, "Joliet names"));
        assertTrue(UI.find(options, JCheckBox.class, "Blank the medium").isSelected());
        UI.press(options, "Continue");
        assertEquals("The session was burnt: 578 MB written, 100 MB of 700 MB free.",
                     UI.message(UI.window("Burn result")));
        UI.press(UI.window("Burn result"), "OK");

        SwingUtilities.invokeLater(() -> CDcreator.mainWin.burnCopy());
        options = UI.window(OptionsDialog.class);
        SwingUtilities.invokeAndWait(UI.find(options, JCheckBox.class, "Blank the medium")::doClick);
        UI.press(options, "Continue");
        // With blanking unticked, the first burn's 614400 KB (600 × 1024) stays on the medium.
        // That leaves 102400 of 716800 KB, too little for a second copy.
        assertEquals("error the session needs 614400 KB, the medium has 102400 KB free",
                     UI.message(UI.window("Error")));
        UI.press(UI.window("Error"), "OK");
    }
}
