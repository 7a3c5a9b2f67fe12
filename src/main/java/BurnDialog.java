/*
 * Modal progress dialog centred on the main window, showing a message, a progress bar and a
 * details button. Burn drives it through setMessage, setRange and setProgress. Pressing details
 * removes that button for good and embeds the shared log view, with up and down buttons that hide
 * and show it again.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class BurnDialog extends JDialog {
    JPanel panel;
    JLabel label;
    JProgressBar bar;
    Component space;
    JPanel buttons;
    JPanel hideBar, showBar;

    BurnDialog() {
	super(CDcreator.mainWin, "burnDialog", true);
	// Closing the window does not dismiss it; the burn flow replaces or hides it.
	setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	panel = new JPanel() {
		public Insets getInsets() {
		    return new Insets(10, 10, 10, 10);
		}
	    };
	panel.setLayout (new BoxLayout (panel, BoxLayout.Y_AXIS));
	label = new JLabel();
	label.setAlignmentX(0.5f);
	label.setPreferredSize(new Dimension(400, 30));
	panel.add(label);
	panel.add(Box.createRigidArea(new Dimension(300, 10)));
	bar = new JProgressBar();
	bar.setStringPainted(true);
	panel.add(bar);
	space = Box.createRigidArea(new Dimension(300, 15));
	panel.add(space);
	final JButton button = new JButton(CDcreator.i18n("details"));
	button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // The button and its spacer are removed, so details can be opened only once per
		    // dialog.
		    panel.remove(buttons);
		    panel.remove(space);
		    showDetails();
		}
	    });
	buttons = new JPanel();
	buttons.setLayout(new FlowLayout());
	buttons.add(button);
	panel.add(buttons);
	getContentPane().add(panel);
	pack();
	center();
    }

    /**
     * Example: parent at 0,0 sized 800x600 and dialog 400x200 give location 200,200.
     */
    void center() {
	Rectangle parentBounds = getParent().getBounds();
	Rectangle bounds = getBounds();
	setLocation(parentBounds.x + (parentBounds.width - bounds.width) / 2,
		    parentBounds.y + (parentBounds.height - bounds.height) / 2);
    }

    public void setMessage(String message) {
	label.setText(message);
	// Repacked so the dialog resizes to fit the new text.
	pack();
    }

    public void setRange(int min, int max) {
	bar.setMinimum(min);
	bar.setMaximum(max);
    }

    public void setProgress(int progress) {
	bar.setValue(progress);
    }

    void showDetails() {
	final JButton up = new JButton(MainWin.getIcon("up.png"));
	up.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Collapsing swaps hideBar and the log for showBar, adding glue to take up the freed
		    // height.
		    panel.remove(Log.getView());
		    panel.remove(hideBar);
		    panel.add(showBar);
		    panel.add(Box.createVerticalGlue());
		    pack();
		}
	    });
	up.setPreferredSize(new Dimension(25, 25));
	hideBar = new JPanel();
	hideBar.setLayout(new BoxLayout(hideBar, BoxLayout.X_AXIS));
	hideBar.add(Box.createHorizontalGlue());
	hideBar.add(up);
	panel.add(hideBar);
	Log.getView().setAlignmentX(0.5f);
	Log.getView().setPreferredSize(new Dimension(300, 160));
	panel.add(Log.getView());
	pack();
	final JButton down = new JButton(MainWin.getIcon("down.png"));
	down.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    panel.remove(showBar);
		    panel.add(hideBar);
		    panel.add(Log.getView());
		    pack();
		}
	    });
	down.setPreferredSize(new Dimension(25, 25));
	// Built after the first pack but before any up press, which needs it.
	showBar = new JPanel();
	showBar.setLayout(new BoxLayout(showBar, BoxLayout.X_AXIS));
	showBar.add(Box.createHorizontalGlue());
	showBar.add(down);
    }
}
