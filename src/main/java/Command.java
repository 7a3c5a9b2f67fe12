/*
 * One job on the burn server: its commands go over CDcreator's connection, one line each, and
 * readResult reads the reply, the hint and info lines up to the final ok or error line. exec runs
 * the job on a thread of its own. The job's dialogs are shown on the event thread without blocking
 * the job: the user's cancel button sets cancel and calls cancelCommand, any other button asks
 * nextDialog for the dialog to show next.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

abstract class Command implements Runnable {
    final String okButton = i18n("OK");
    final String cancelButton = i18n("cancel");
    /**
     * Set when the user cancelled the job; execCommand then sends nothing more.
     */
    volatile boolean cancel = false;
    /**
     * The final line of the last reply, "ok [text]" or "error <text>".
     */
    String lastResult = "";
    /**
     * The info lines of the replies so far, each ended by "\n".
     */
    String infoStr = "";
    /**
     * The dialog showDialog showed last, until it is hidden.
     */
    private volatile JDialog shownDialog;

    static String i18n(String key) {
        return CDcreator.i18n(key);
    }

    void exec() throws CommandError {
        if (CDcreator.out == null)
            throw new CommandError(i18n("noConnection"));
        new Thread(this).start();
    }

    public void run() {
        showResult();
    }

    void showResult() {
    }

    void writeCommand(String line) throws IOException {
        Log.put("> " + line);
        synchronized (CDcreator.out) {
            CDcreator.out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            CDcreator.out.flush();
        }
    }

    void readResult() throws IOException {
        while (true) {
            String line = CDcreator.in.readLine();
            if (line == null)
                throw new IOException(i18n("connectionClosed"));
            if (line.startsWith("hint ")) {
                processHint(line.substring(5));
            } else if (line.startsWith("info ")) {
                Log.put(line.substring(5));
                processInfo(line.substring(5));
            } else {
                Log.put(line);
                lastResult = line;
                return;
            }
        }
    }

    boolean lastResultOK() {
        return lastResult.equals("ok") || lastResult.startsWith("ok ");
    }

    void execCommand(String line) {
        if (cancel)
            return;
        try {
            writeCommand(line);
            readResult();
        } catch (IOException e) {
            lastResult = "error " + e.getMessage();
            Log.put(lastResult);
        }
    }

    void processHint(String hint) {
    }

    void processInfo(String info) {
        infoStr += info + "\n";
    }

    /**
     * "My Disc" becomes "My\ Disc".
     */
    static String spaceToEsc(String text) {
        return text.replace(" ", "\\ ");
    }

    void cancelCommand() {
    }

    JDialog nextDialog() {
        return null;
    }

    void showDialog(final JDialog dialog) {
        shownDialog = dialog;
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (shownDialog != dialog)
                        return;
                    JOptionPane pane = null;
                    if (dialog.getContentPane().getComponent(0) instanceof JOptionPane) {
                        pane = (JOptionPane) dialog.getContentPane().getComponent(0);
                        pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                    }
                    dialog.setVisible(true);
                    // Hidden by the job, not by the user's choice.
                    if (shownDialog != dialog || pane == null)
                        return;
                    shownDialog = null;
                    if (pane.getValue() == cancelButton) {
                        cancel = true;
                        cancelCommand();
                    } else {
                        JDialog next = nextDialog();
                        if (next != null)
                            showDialog(next);
                    }
                }
            });
    }

    void hideDialog() {
        final JDialog dialog = shownDialog;
        shownDialog = null;
        if (dialog != null)
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        dialog.setVisible(false);
                    }
                });
    }

    void replaceDialog(JDialog dialog) {
        hideDialog();
        showDialog(dialog);
    }
}
