/*
 * Opens the options dialog from its own thread, since it is modal, and ticks boxes by their text.
 * The tests check what Continue or Cancel leaves in Options, and which controls a DVD medium
 * shows.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class OptionsDialogTest {
    private OptionsDialog open() throws Exception {
        UI.start();
        new Thread(() -> new OptionsDialog().setVisible(true)).start();
        return UI.window(OptionsDialog.class);
    }

    private void tick(OptionsDialog d, String text) throws Exception {
        // The box may be on a page built after the last press, so the test waits for it by its
        // text.
        JCheckBox box = UI.waitFor(() -> UI.find(d, JCheckBox.class, text));
        SwingUtilities.invokeAndWait(box::doClick);
    }

    private void close(OptionsDialog d, String button) throws Exception {
        UI.press(d, button);
        UI.waitFor(() -> ! d.isShowing());
    }

    @Test
    void openingThrowsNothingAndFocusesContinue() throws Exception {
        List<Throwable> thrown = new ArrayList<>();
        // While the dialog opens and closes, this collects any exception that reaches no other
        // handler on any thread, the Swing event thread included.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        OptionsDialog d = open();
        UI.waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()
                   == d.OKButton);
        assertEquals("Continue", d.OKButton.getText());
        close(d, "Cancel");
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(List.of(), thrown);
    }

    @Test
    void continueAppliesBothPages() throws Exception {
        OptionsDialog d = open();
        tick(d, "Simulate");
        tick(d, "Verify");
        UI.press(d, "Next");
        tick(d, "an empty medium");
        UI.press(d, "Help");
        // Help replaces the page, so its check boxes are gone until Help is pressed again.
        UI.waitFor(() -> UI.find(d, JCheckBox.class, "an empty medium") == null);
        UI.press(d, "Help");
        close(d, "Continue");
        assertTrue(d.wasOK);
        assertTrue(Options.simulate);
        assertTrue(Options.verify);
        assertTrue(Options.rejectEmptyCD);
        // Write protection comes out as the name of the user running the tests.
        assertEquals(System.getProperty("user.name"), Options.writeProtection);
    }

    @Test
    void cancelLeavesTheOptions() throws Exception {
        OptionsDialog d = open();
        tick(d, "Simulate");
        close(d, "Cancel");
        assertFalse(d.wasOK);
        // Nothing is applied on Cancel. UI.start reset Options, so simulate is still off.
        assertFalse(Options.simulate);
    }

    @Test
    void aDVDTakesNoSpeedForAuto() throws Exception {
        UI.start();
        Mode.setMedium("DVD+RW");
        new Thread(() -> new OptionsDialog().setVisible(true)).start();
        OptionsDialog d = UI.window(OptionsDialog.class);
        assertEquals("auto", UI.find(d, JComboBox.class, null).getSelectedItem());
        assertNotNull(UI.find(d, JCheckBox.class, "Format"));
        close(d, "Continue");
        // For a DVD, "auto" is the default speed and gives 0.
        assertEquals(0, Options.speed);
    }
}
