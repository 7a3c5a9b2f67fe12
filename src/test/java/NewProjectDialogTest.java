/*
 * Walks the new-project wizard through its steps from the test thread, choosing buttons on the
 * Swing thread. The tests check what OK or Cancel leaves in Mode and Options, which medium and
 * size choices each project type allows, and the help pages. Each test opens a fresh wizard after
 * UI.start has reset Mode and Options.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class NewProjectDialogTest {
    private NewProjectDialog open() throws Exception {
        UI.start();
        // The wizard is modal, so showing it blocks. A thread of its own shows it while UI.window
        // waits for it to appear.
        new Thread(() -> new NewProjectDialog(true).setVisible(true)).start();
        return UI.window(NewProjectDialog.class);
    }

    private void next(NewProjectDialog d, int state) throws Exception {
        UI.press(d, "Next");
        // After the click is handled, the test waits until the wizard reports the expected step
        // number, with 0 being the first step.
        UI.waitFor(() -> d.state == state);
    }

    @Test
    void aCDRWDataProjectSetsModeAndOptions() throws Exception {
        NewProjectDialog d = open();
        next(d, 1);
        SwingUtilities.invokeAndWait(() -> {
                d.CDRWButton.doClick();
                d.MB700Button.doClick();
                d.overwriteButton.doClick();
            });
        next(d, 2);
        // Step 2 is the last, so there is no further step to go to.
        assertFalse(d.hasMore());
        UI.press(d, "OK");
        UI.waitFor(() -> ! d.isShowing());
        assertTrue(d.wasOK);
        assertEquals("CD-R/RW", Mode.medium);
        assertEquals(700, Mode.mediumSize);
        assertTrue(Mode.makeISOImage());
        assertTrue(Options.blankTOC);
    }

    @Test
    void aDVDIsInSightAndTakesItsSizeAndBackReturnsToTheStep() throws Exception {
        NewProjectDialog d = open();
        SwingUtilities.invokeAndWait(() -> d.imageButton.doClick());
        next(d, 1);
        // Maps the button's bounds into content-pane coordinates, so the check below fails if the
        // button is laid out outside the visible pane.
        Rectangle shown = SwingUtilities.convertRectangle(d.DVDPlusRWButton.getParent(),
                                                          d.DVDPlusRWButton.getBounds(),
                                                          d.getContentPane());
        assertTrue(new Rectangle(d.getContentPane().getSize()).contains(shown));
        SwingUtilities.invokeAndWait(() -> d.DVDPlusRWButton.doClick());
        assertTrue(d.MB4482Button.isSelected());
        assertFalse(d.MB700Button.isEnabled());
        next(d, 2);
        // Going back to step 1 and pressing OK there still applies the choices made.
        UI.press(d, "Back");
        UI.waitFor(() -> d.state == 1);
        UI.press(d, "OK");
        UI.waitFor(() -> ! d.isShowing());
        assertEquals("DVD+RW", Mode.medium);
        assertEquals(4482, Mode.mediumSize);
        assertFalse(Mode.makeISOImage());
    }

    @Test
    void anAudioProjectLeavesADVDTypeChosenInDataMode() throws Exception {
        NewProjectDialog d = open();
        next(d, 1);
        SwingUtilities.invokeAndWait(() -> d.DVDMinusRButton.doClick());
        UI.press(d, "Back");
        UI.waitFor(() -> d.state == 0);
        SwingUtilities.invokeAndWait(() -> d.audioButton.doClick());
        next(d, 1);
        // Switching to audio drops the DVD choice made earlier and falls back to the 650 MB size.
        assertFalse(d.isDVDButtonSelected());
        assertTrue(d.MB650Button.isSelected());
        UI.press(d, "OK");
        UI.waitFor(() -> ! d.isShowing());
        assertEquals("CD-R/RW", Mode.medium);
        assertEquals(650, Mode.mediumSize);
    }

    private void help(NewProjectDialog d, String heading) throws Exception {
        UI.press(d, "Help");
        JEditorPane page = UI.waitFor(() -> UI.find(d, JEditorPane.class, null));
        // The heading is awaited rather than read at once, since the page text need not be there
        // when the pane appears.
        UI.waitFor(() -> page.getText().contains(heading));
        UI.press(d, "Help");
        UI.waitFor(() -> UI.find(d, JEditorPane.class, null) == null);
    }

    @Test
    void helpShowsThePagesOfStepsZeroAndOne() throws Exception {
        NewProjectDialog d = open();
        help(d, "What to do");
        next(d, 1);
        help(d, "The medium");
        next(d, 2);
        assertFalse(d.hasHelp(2));
        UI.press(d, "Cancel");
        UI.waitFor(() -> ! d.isShowing());
        assertFalse(d.wasOK);
    }

    @Test
    void blankingADVDRWAtItsDefaultSpeedRunsTheBlankJob() throws Exception {
        NewProjectDialog d = open();
        SwingUtilities.invokeAndWait(() -> d.blankButton.doClick());
        next(d, 1);
        SwingUtilities.invokeAndWait(() -> {
                d.DVDMinusRWBlankButton.doClick();
                d.blankAllButton.doClick();
            });
        assertEquals("auto", d.speedBox.getSelectedItem());
        next(d, 2);
        UI.press(d, "OK");
        UI.waitFor(() -> ! d.isShowing());
        // The speed box's "auto" entry becomes speed 0.
        assertEquals(0, Options.speed);
        assertEquals("DVD-RW", Mode.medium);
        // The blank job takes time on the server, so the log is polled until "ok" follows the
        // "blank all" line.
        UI.waitFor(() -> UI.logAfter("> blank all").contains("\nok\n"));
        assertTrue(UI.log().contains("> setMedium DVD-RW"));
    }
}
