import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Starts the program against the stand-in burn server once, and finds and presses what a user
 * sees.
 */
class UI {
    static Process server;
    static int statusPort;
    /**
     * The windows whose last showing has been handled: a JOptionPane clears its answer each time
     * its dialog shows, so a click before that would be lost.
     */
    static final Set<Window> shown = Collections.newSetFromMap(
        Collections.synchronizedMap(new WeakHashMap<>()));

    static {
        Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
                if (e.getSource() instanceof Window) {
                    if (e.getID() == ComponentEvent.COMPONENT_SHOWN)
                        shown.add((Window) e.getSource());
                    else if (e.getID() == ComponentEvent.COMPONENT_HIDDEN)
                        shown.remove(e.getSource());
                }
            }, AWTEvent.COMPONENT_EVENT_MASK);
    }

    /**
     * Starts the server and the program as the README does, and closes the start's wizard; each
     * call then gives a new session, as a new start of the program would, once the dialogs of
     * the test before are closed.
     */
    static synchronized void start() throws Exception {
        waitFor(() -> {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w instanceof JDialog)
                        return false;
                return true;
            });
        if (server == null) {
            int port = freePort();
            statusPort = freePort();
            server = new ProcessBuilder("java", "stubs/BurnServer.java", "" + port,
                                        "" + statusPort, "600").redirectErrorStream(true).start();
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            System.setProperty("port", "" + port);
            System.setProperty("docBase", "http://localhost:" + statusPort + "/");
            new Thread(() -> CDcreator.main(new String[0])).start();
            press(window(NewProjectDialog.class), "Cancel");
        } else {
            CDcreator.socket.close();
            CDcreator.connect();
        }
        SwingUtilities.invokeAndWait(() -> CDcreator.mainWin.setVisible(true));
        Options.reset();
        Mode.type = 1;
        Mode.setMedium("CD-R/RW 80");
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static <T> T waitFor(Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            T t = found.get();
            if (t != null && ! Boolean.FALSE.equals(t))
                return t;
            Thread.sleep(50);
        }
        throw new AssertionError("not found in time");
    }

    /**
     * The visible window of the class or with the title, once its showing is handled.
     */
    static <T extends Window> T window(Object classOrTitle) throws InterruptedException {
        return waitFor(() -> {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && shown.contains(w)
                        && (w.getClass() == classOrTitle || w instanceof JDialog
                            && ((JDialog) w).getTitle().equals(classOrTitle)))
                        return (T) w;
                return null;
            });
    }

    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(text(child))))
                return (T) child;
            if (child instanceof Container) {
                T t = find((Container) child, type, text);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    private static String text(Component c) {
        return c instanceof AbstractButton ? ((AbstractButton) c).getText()
            : c instanceof JLabel ? ((JLabel) c).getText() : null;
    }

    /**
     * Presses the button, as a click does; returns once the click is handled, or once the modal
     * dialog it opens shows.
     */
    static void press(Container c, String text) throws Exception {
        AbstractButton b = waitFor(() -> find(c, AbstractButton.class, text));
        SwingUtilities.invokeLater(b::doClick);
        SwingUtilities.invokeAndWait(() -> { });
    }

    static String log() {
        return ((JTextArea) ((JScrollPane) Log.getView()).getViewport().getView()).getText();
    }

    /**
     * The log from the last line starting with the marker on, or "" before there is one.
     */
    static String logAfter(String marker) {
        String log = log();
        return log.contains(marker + "\n") ? log.substring(log.lastIndexOf(marker + "\n")) : "";
    }

    static String message(Window dialog) {
        return "" + find(dialog, JOptionPane.class, null).getMessage();
    }
}
