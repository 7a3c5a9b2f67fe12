/*
 * Starts the program: loads the settings and the texts, connects to the burn server, shows the main
 * window and then the new-project wizard. It holds the one connection to the server, which is the
 * session that files are put to and burnt in.
 */
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Holds the program's state as static fields: settings, texts, feature flags and the one
 * connection. main fills them in order, settings before the connection and the connection before
 * the main window.
 */
public class CDcreator {
    static MainWin mainWin;
    static Locale locale = Locale.ENGLISH;
    /**
     * A flag is true only when its setting reads true, ignoring case; a missing setting gives
     * false.
     */
    static boolean audioCDSupport, copySupport, overburnSupport, writeProtection, verifySupport,
        cdrdao;
    static int maxSpeed, maxCopies;
    static Properties settings = new Properties();
    static ResourceBundle texts;
    /**
     * The jobs share in and out; Command.writeCommand and MainWin.put lock on out, so a command
     * line and a put's file bytes don't interleave.
     */
    static Socket socket;
    static BufferedReader in;
    static OutputStream out;

    public static void main(String[] args) {
        try {
            loadSettings();
            connect();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, i18n("noServer") + "\n" + e.getMessage(),
                                          i18n("error"), JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
        // The main window is built only after connect succeeded, so the jobs it starts find out
        // set.
        mainWin = new MainWin();
        mainWin.setVisible(true);
        new NewProjectDialog(false).setVisible(true);
    }

    /**
     * Each setting of settings.properties can be overridden by a system property of its name.
     */
    static void loadSettings() throws IOException {
        InputStream stream = CDcreator.class.getResourceAsStream("settings.properties");
        settings.load(stream);
        stream.close();
        settings.putAll(System.getProperties());
        texts = ResourceBundle.getBundle("texts", locale);
        audioCDSupport = setting("audioCDSupport");
        copySupport = setting("copySupport");
        overburnSupport = setting("overburnSupport");
        writeProtection = setting("writeProtection");
        verifySupport = setting("verifySupport");
        cdrdao = setting("cdrdao");
        // maxSpeed and maxCopies must be present as whole numbers, or Integer.parseInt throws.
        maxSpeed = Integer.parseInt(settings.getProperty("maxSpeed"));
        maxCopies = Integer.parseInt(settings.getProperty("maxCopies"));
    }

    private static boolean setting(String name) {
        return Boolean.parseBoolean(settings.getProperty(name));
    }

    static void connect() throws IOException {
        // host and port come from the merged settings, so a system property of that name picks the
        // server.
        socket = new Socket(settings.getProperty("host"),
                            Integer.parseInt(settings.getProperty("port")));
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                                                      StandardCharsets.UTF_8));
        out = socket.getOutputStream();
    }

    /**
     * The text of key, or the key itself when the texts have none.
     */
    static String i18n(String key) {
        try {
            return texts.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    static boolean supports(String medium) {
        // A substring test: with media set to "CD-R/RW DVD-RW", both "DVD-RW" and "CD-R" match,
        // the latter as part of "CD-R/RW".
        return settings.getProperty("media", "").indexOf(medium) >= 0;
    }

    static boolean isNetscapeVM() {
        return System.getProperty("java.vendor", "").indexOf("Netscape") >= 0;
    }

    /**
     * The page is loaded after the dialog is packed, so its pane gets a size of its own.
     */
    static Component getHelp(String name) {
        JScrollPane help = new JScrollPane(page(CDcreator.class.getResource("help/" + name
                                                                            + ".html")));
        help.setPreferredSize(new Dimension(400, 200));
        return help;
    }

    private static JEditorPane page(URL url) {
        JEditorPane pane = new JEditorPane();
        pane.setEditable(false);
        try {
            // A page that fails to load shows the exception's text instead, so the caller still
            // gets a component.
            pane.setPage(url);
        } catch (IOException e) {
            pane.setText(e.toString());
        }
        return pane;
    }

    static void showServerDocument(String doc) {
        try {
            JFrame frame = new JFrame(i18n("serverDocument"));
            // Excluded from modality, so the document can be read while a modal SequenceDialog is
            // open.
            frame.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
            // docBase and doc are joined with no separator added; a malformed result throws
            // MalformedURLException, an IOException caught below.
            frame.getContentPane().add(new JScrollPane(page(new URL(settings.getProperty("docBase")
                                                                    + doc))));
            frame.setSize(500, 400);
            frame.setLocationRelativeTo(mainWin);
            frame.setVisible(true);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(mainWin, e.toString(), i18n("error"),
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    static void closeMainWin() {
        mainWin.dispose();
        try {
            // A failing close is ignored, since the program exits next anyway.
            socket.close();
        } catch (IOException e) {
        }
        System.exit(0);
    }
}
