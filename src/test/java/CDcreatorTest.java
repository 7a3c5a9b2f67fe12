/*
 * Checks that start shows the main window, which then owns the new-project wizard, and that text
 * lookup and the media check answer as expected.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CDcreatorTest {
    @Test
    void startShowsTheMainWindowAndTheWizardOverIt() throws Exception {
        UI.start();
        assertTrue(CDcreator.mainWin.isShowing());
        // A modal dialog's setVisible blocks until the dialog closes, so it is shown from its own
        // thread while UI.window waits for it here.
        new Thread(() -> new NewProjectDialog(false).setVisible(true)).start();
        NewProjectDialog wizard = UI.window(NewProjectDialog.class);
        assertSame(CDcreator.mainWin, wizard.getOwner());
        assertEquals("New project", wizard.getTitle());
        UI.press(wizard, "Cancel");
    }

    @Test
    void textsFallBackToTheKeyAndSupportsMatchesTheMediaList() throws Exception {
        UI.start();
        assertEquals("Cancel", CDcreator.i18n("cancel"));
        assertEquals("Fast", CDcreator.i18n(CDcreator.i18n("ODfast")));
        assertTrue(CDcreator.supports("DVD+R "));
        assertFalse(CDcreator.supports("BD-R"));
        assertFalse(CDcreator.isNetscapeVM());
    }
}
