/*
 * A modal dialog over the main window that leads through a sequence of steps, numbered by state.
 * Subclasses fill the step in enterState and its help in enterHelpState. The buttons below are
 * Help (where hasHelp), Back, Next (where hasMore), OK, which closes when apply returns true, and
 * Cancel; wasOK tells the caller which of the two closed it.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

abstract class SequenceDialog extends JDialog {
    /**
     * A Box that static methods can create.
     */
    static class MyBox extends Box {
        MyBox(int axis) {
            super(axis);
        }
    }

    protected int state = 0;
    protected JButton OKButton;
    /**
     * True after OK closed the dialog.
     */
    boolean wasOK = false;
    private boolean showingHelp = false;
    private JButton helpButton, backButton, nextButton;

    SequenceDialog(String titleKey) {
        super(CDcreator.mainWin, true);
        setTitle(i18n(titleKey));
        // NewProjectDialog keeps the width of its first step, so the dialog starts wide enough
        // for the widest step.
        setMinimumSize(new Dimension(500, 0));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        helpButton = createButton(buttons, "help");
        backButton = createButton(buttons, "MainWin.back");
        nextButton = createButton(buttons, "next");
        OKButton = createButton(buttons, "OK");
        JButton cancelButton = createButton(buttons, "cancel");
        helpButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showingHelp = ! showingHelp;
                    if (showingHelp)
                        enterHelpState(state);
                    else
                        enterState(state);
                    stepChanged();
                }
            });
        backButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    enterStep(state - 1);
                }
            });
        nextButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    enterStep(state + 1);
                }
            });
        OKButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    OKPressed();
                }
            });
        cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancelPressed();
                }
            });
        getContentPane().add(buttons, BorderLayout.SOUTH);
        stepChanged();
    }

    private JButton createButton(JPanel panel, String key) {
        JButton button = new JButton(i18n(key));
        panel.add(button);
        return button;
    }

    private void enterStep(int s) {
        state = s;
        showingHelp = false;
        enterState(state);
        stepChanged();
    }

    private void stepChanged() {
        helpButton.setEnabled(hasHelp(state));
        backButton.setEnabled(state > 0);
        nextButton.setEnabled(hasMore());
        pack();
    }

    /**
     * Packs and centres the dialog over the main window.
     */
    public void pack() {
        super.pack();
        setLocationRelativeTo(getOwner());
    }

    protected void OKPressed() {
        if (apply()) {
            wasOK = true;
            setVisible(false);
        }
    }

    protected void cancelPressed() {
        setVisible(false);
    }

    /**
     * A key starting with "." belongs to the dialog: ".title" in NewProjectDialog is
     * "NewProjectDialog.title".
     */
    String i18n(String key) {
        if (key.startsWith("."))
            key = getClass().getName() + key;
        return CDcreator.i18n(key);
    }

    protected JLabel createHeader(String key) {
        JLabel label = new JLabel(i18n(key));
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        return label;
    }

    protected abstract void enterState(int state);

    protected abstract void enterHelpState(int state);

    protected abstract boolean hasHelp(int state);

    protected abstract boolean hasMore();

    protected abstract boolean apply();
}
