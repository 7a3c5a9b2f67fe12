/*
 * The main window: the list of the files put into the project, and the buttons that start a new
 * project, add files, burn the session and show the log. Adding files sends each to the burn server
 * with put while a PutDialog shows the progress. Closing the window ends the program.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

class MainWin extends JFrame {
    /**
     * Longest file name put; a longer one is shortened.
     */
    static final int maxNameLength = 64;
    DefaultListModel<String> files = new DefaultListModel<String>();

    MainWin() {
        super(CDcreator.i18n("MainWin.title"));
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    CDcreator.closeMainWin();
                }
            });
        getContentPane().add(new JScrollPane(new JList<String>(files)), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout());
        addButton(buttons, "MainWin.newProject").addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    new NewProjectDialog(true).setVisible(true);
                }
            });
        addButton(buttons, "MainWin.addFiles").addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    addFiles();
                }
            });
        addButton(buttons, "MainWin.burn").addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    burn();
                }
            });
        addButton(buttons, "MainWin.log").addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    new LogWin().show();
                }
            });
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(600, 400);
        setLocationRelativeTo(null);
    }

    private JButton addButton(JPanel panel, String key) {
        JButton button = new JButton(CDcreator.i18n(key));
        panel.add(button);
        return button;
    }

    static ImageIcon getIcon(String name) {
        return new ImageIcon(MainWin.class.getResource(name));
    }

    void burnCopy() {
        Mode.type = 2;
        burn();
    }

    /**
     * Shows the burn options and, on Continue, burns the session.
     */
    void burn() {
        OptionsDialog dialog = new OptionsDialog();
        dialog.setVisible(true);
        if (dialog.wasOK) {
            try {
                new BurnSession().exec();
            } catch (CommandError e) {
                JOptionPane.showMessageDialog(this, e.getMessage(), CDcreator.i18n("error"),
                                              JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    void addFiles() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setMultiSelectionEnabled(true);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            putFiles(chooser.getSelectedFiles(), new PutDialog());
    }

    /**
     * Puts the files, and the files in the folders, on a thread of its own while the dialog shows
     * the progress; returns when the dialog is closed. Called on the event thread, so that the
     * thread's closing of the dialog comes after the dialog shows.
     */
    void putFiles(final File[] selected, final PutDialog dialog) {
        new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < selected.length && put(selected[i], "", dialog); i++);
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                dialog.setVisible(false);
                            }
                        });
                }
            }
        }.start();
        dialog.setVisible(true);
    }

    /**
     * Puts file as folder + its name; false when the user cancelled.
     */
    private boolean put(File file, String folder, PutDialog dialog) {
        if (dialog.wasButtonPressed())
            return false;
        String name = file.getName();
        if (name.length() > maxNameLength) {
            if (! dialog.shortenAllBox.isSelected() && ! ask(dialog, "PutDialog.tooLong",
                                                             "PutDialog.shorten", name))
                return false;
            name = name.substring(0, maxNameLength);
        }
        String path = folder + name;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length; i++)
                if (! put(children[i], path + "/", dialog))
                    return false;
            return true;
        }
        InputStream stream;
        try {
            stream = new FileInputStream(file);
        } catch (IOException e) {
            return dialog.ignoreAllUnreadableBox.isSelected()
                || ask(dialog, "PutDialog.unreadable", "PutDialog.ignore", file.getPath());
        }
        dialog.setMessage(file.getPath());
        long length = file.length();
        dialog.setRange(0, (int) (length / 1024));
        Command command = new Command() {};
        try {
            command.writeCommand("put " + Command.spaceToEsc(path) + " " + length);
            byte[] buffer = new byte[8192];
            long sent = 0;
            synchronized (CDcreator.out) {
                for (int n; sent < length && (n = stream.read(buffer, 0, (int) Math.min(
                         buffer.length, length - sent))) > 0; sent += n) {
                    CDcreator.out.write(buffer, 0, n);
                    dialog.setProgress((int) (sent / 1024));
                }
                CDcreator.out.flush();
            }
            stream.close();
            command.readResult();
        } catch (IOException e) {
            command.lastResult = "error " + e.getMessage();
        }
        if (! command.lastResultOK()) {
            JOptionPane.showMessageDialog(dialog, command.lastResult, CDcreator.i18n("error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        files.addElement(path);
        return true;
    }

    /**
     * Asks whether to go on with the given choice or cancel; true to go on.
     */
    private boolean ask(PutDialog dialog, String question, String choice, String name) {
        Object[] options = {CDcreator.i18n(choice), CDcreator.i18n("cancel")};
        return JOptionPane.showOptionDialog(dialog, CDcreator.i18n(question) + "\n" + name,
                                            CDcreator.i18n("question"),
                                            JOptionPane.DEFAULT_OPTION,
                                            JOptionPane.QUESTION_MESSAGE, null, options,
                                            options[0]) == 0;
    }
}
