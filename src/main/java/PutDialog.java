/*
 * Shows a modal progress dialog over CDcreator.mainWin while files are copied, with the current
 * file name, a progress bar, two "apply to all" option boxes and a Cancel button. The caller
 * drives it through setRange, setProgress and setMessage and polls wasButtonPressed; the caller
 * reads the two checkboxes directly. Cancel only hides the dialog and sets the flag, and every
 * pack re-centres the dialog over its parent.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/** Displays a progressbar, file name and a Cancel button.
 */
class PutDialog extends JDialog {
    JLabel label;
    JProgressBar bar;
    /**
     * Never reset once set, so a dialog instance reports cancellation for the rest of its life.
     */
    boolean buttonPressed = false; /* True after Cancel was pressed. */

    JCheckBox ignoreAllUnreadableBox,
              shortenAllBox;

    /** Create the dialog. */
    PutDialog() {
        super(CDcreator.mainWin, "PutDialog", true);
        // Repacks when shown so size and centring reflect the contents at that moment.
        addWindowListener(new WindowAdapter() {
                              public void windowOpened(WindowEvent event) {
                                  pack();
                              }
                          });

	/* Create panel with all components. */
        Container component = new JPanel() {
            public Insets getInsets() {
		return new Insets(10, 10, 0, 0);
            }
        };
        component.setLayout(new BoxLayout(component, BoxLayout.Y_AXIS));

        /* File name being copied. */
	JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
	panel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(CDcreator.i18n("file")),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        label = new JLabel("init");
        panel.add(label);
        panel.add(Box.createHorizontalGlue());
        component.add(panel);

	/* Progressbar. */
        component.add(Box.createRigidArea(new Dimension(500, 20)));
	bar = new JProgressBar();
	bar.setStringPainted(true);
	component.add(bar);
	component.add(Box.createVerticalStrut(20));

	/* Options. */
	panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
	panel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(CDcreator.i18n("PutDialog.options")),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));

	ignoreAllUnreadableBox
            = new JCheckBox(CDcreator.i18n("PutDialog.ignoreAllUnreadable"), false);
	panel.add(ignoreAllUnreadableBox);
	panel.add(Box.createHorizontalStrut(20));
	shortenAllBox = new JCheckBox(CDcreator.i18n("PutDialog.shortenAll"), false);
	panel.add(shortenAllBox);
	panel.add(Box.createHorizontalGlue());
	component.add(panel);

	getContentPane().add(component, BorderLayout.CENTER);
                    
	/* Cancel button. */
        component = new JPanel() {
            public Insets getInsets() {
	        return new Insets(10, 20, 10, 20);
            }
        };
        component.setLayout(new FlowLayout(FlowLayout.CENTER));
	AbstractButton button = new JButton(CDcreator.i18n("cancel"));
	button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                handleButton();
            }
        });
        component.add(button);
	getContentPane().add(component, BorderLayout.SOUTH);

        pack();
    }

    public void handleButton() {
        buttonPressed = true;
    	setVisible(false);
    }

    /**
     * Centres the dialog on its parent: a parent at x=100, 800 wide with a 500-wide dialog gives x
     * = 100 + 150 = 250.
     */
    public void pack() {
	super.pack();
	Rectangle rectangle = getParent().getBounds();
	Rectangle size = getBounds();
	setLocation(rectangle.x + (rectangle.width-size.width)/2,
	            rectangle.y + (rectangle.height-size.height)/2);
    }

    /**
     * Messages longer than 70 characters keep the head and everything from the last "/" on, joined
     * by "...". For an 80-character path whose last slash is at index 50, the 30-character tail
     * leaves keep = 38, giving 38 + 3 + 30 = 71 characters. Without a slash, or when the tail
     * alone exceeds 68 characters, the text is shown unchanged.
     */
    public void setMessage(String message) {
	/* Shorten too long path names. */
        if (message.length() > 70) {
	    final String prefix = "...";
	    int start = message.lastIndexOf("/");
	    int keep = 68 - (message.length() - start);
	    if (start >= 0 && keep >= 0) {
                message = message.substring(0, keep)
           	          + prefix
                          + message.substring(start);
            }
        }
	label.setText(message);
    }

    public void setRange(int min, int max) {
        bar.setMinimum(min);
        bar.setMaximum(max);
    }

    public void setProgress(int value) {
        bar.setValue(value);
    }

    public boolean wasButtonPressed() {
        return buttonPressed;
    }

}
