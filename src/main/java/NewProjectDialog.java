/*
 * Runs a three-step wizard for starting a new disc project, tracked by the inherited state field.
 * Step 0 picks a mode. Step 1 picks the disc type, size and what to do with a non-empty disc, or,
 * for blanking, the type, blank mode and speed. Step 2 shows closing text or blanking options. The
 * constructor builds every panel up front, and enterState swaps the current one into contentPanel.
 * All radio buttons share one listener that keeps enabled and selected buttons consistent. apply
 * copies the choices into the static Mode and Options fields and, for copy or blank, hides the
 * dialog and starts that job at once.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog to select the type of a new CD.
 */
public class NewProjectDialog extends SequenceDialog {

    /**
     * The single panel whose children are removed and replaced on each step change, so only one
     * step's box is visible at a time.
     */
    protected JPanel contentPanel;
    /**
     * Shared by every button built through createButton, so it must exist before the init methods
     * run.
     */
    protected ActionListener eventHandler;

    protected JComponent modesBox;
    protected JRadioButton dataButton;
    protected JRadioButton imageButton;
    protected JRadioButton audioButton;
    protected JRadioButton copyButton;
    protected JRadioButton blankButton;

    /**
     * Holds the disc type, size and non-empty-disc groups that step 1 shows for every mode except
     * blanking.
     */
    protected JComponent mediumBox;
    protected JRadioButton CDRButton;
    protected JRadioButton CDRWButton;
    protected JRadioButton DVDMinusRButton;
    protected JRadioButton DVDMinusRWButton;
    protected JRadioButton DVDPlusRButton;
    protected JRadioButton DVDPlusRWButton;
    protected JRadioButton MB650Button;
    protected JRadioButton MB700Button;
    protected JRadioButton MB800Button;
    protected JRadioButton MB4482Button;
    protected JRadioButton warnButton;
    protected JRadioButton overwriteButton;
    protected JRadioButton hideButton;
    protected JRadioButton addButton;

    /**
     * The step-1 panel used instead of mediumBox when blanking is chosen.
     */
    protected JComponent blankBox;
    protected JRadioButton CDRWBlankButton;
    protected JRadioButton DVDMinusRWBlankButton;
    protected JRadioButton DVDPlusRWBlankButton;
    protected JRadioButton blankFastButton;
    protected JRadioButton blankAllButton;
    /**
     * apply parses the selected item as a number followed by 'x'.
     */
    protected JComboBox speedBox;
    protected JCheckBox acceptEmptyCDBox;
    protected JCheckBox acceptKeyBox;
    protected JCheckBox acceptUnprotectedCDBox;
    /**
     * Read in apply only when write protection is on and acceptKeyBox is checked, because that box
     * controls whether the field is enabled.
     */
    protected JTextField acceptField;


    /**
     * Creates a dialog box to choose a CD mode. 
     */
    public NewProjectDialog(boolean closable) { 
        super(".title");

        // A dialog that is not closable ignores the window's close control, so closing the window
        // has no effect.
        if (! closable) {
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        }

        eventHandler = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Choosing any DVD type preselects 4482 MB, the only size validateMediumBox
                    // enables for DVDs. Validation runs only in step 1, where these groups are
                    // shown; entering step 1 validates anyway.
                    if (e.getSource() == DVDMinusRButton ||
                        e.getSource() == DVDMinusRWButton ||
                        e.getSource() == DVDPlusRButton ||
                        e.getSource() == DVDPlusRWButton) {
                        MB4482Button.setSelected(true);
                    }
                    if (state == 1) {
                        validateMediumBox();
                    }
                }
            };

        initModesBox();
        initMediumBox();
        initBlankBox();
        initBlankBox2();

        // Fires the handler once with the dialog as source, so the DVD branch is skipped and only
        // the step-1 check can apply to the initial state.
        eventHandler.actionPerformed
            (new ActionEvent(this, 0, ""));

        // Before the first layout the height is 0, and the normal preferred size is returned.
        // After that the width is pinned to the current width, so a wider or narrower step box
        // does not resize the dialog sideways; the height still follows the content.
        contentPanel = new JPanel() {
                public Dimension getPreferredSize() {
                    Dimension d1 = getSize();
                    Dimension d2 = super.getPreferredSize();
                    if (d1.height == 0) {
                        return d2;
                    } else {
                        d2.width = d1.width;
                    }
                    return d2;
                }
                public Dimension getMinimumSize() {
                    return getPreferredSize();
                }
            };
        contentPanel.setLayout(new BoxLayout(contentPanel,BoxLayout.Y_AXIS));
        this.getContentPane().add(contentPanel, BorderLayout.CENTER);

        // Showing step 0 before pack sizes the dialog to the mode panel.
        this.enterState(0);

        pack();
    }


    /**
     * Data and image both set type 1 and differ only in makeImage. Audio sets type 0, and copy and
     * blank leave the type as it was. This method always returns true.
     */
    protected boolean apply() {
        if (dataButton.isSelected()) {
            Mode.type = 1;
            Mode.makeImage = true; 
        } else if (imageButton.isSelected()) {
            Mode.type = 1;
            Mode.makeImage = false; 
        } else if (audioButton.isSelected()) { 
            Mode.type = 0;
        }

        // With a CD type, the size button picks the medium string; for example, CD-RW with 80/700
        // MB gives "CD-R/RW 80". A CD type left on 4482 MB sets no medium here.
        if (CDRButton.isSelected() || CDRWButton.isSelected()) {
            if (MB650Button.isSelected()) {
                Mode.setMedium("CD-R/RW 74");
            } else if (MB700Button.isSelected()) {
                Mode.setMedium("CD-R/RW 80");
            } else if (MB800Button.isSelected()) {
                Mode.setMedium("CD-R 90");
            }
        }

        // A DVD type choice overrides any CD medium set just above.
        if (DVDMinusRButton.isSelected()) {
            Mode.setMedium("DVD-R");
        } else if (DVDMinusRWButton.isSelected()) {
            Mode.setMedium("DVD-RW");
        } else if (DVDPlusRButton.isSelected()) {
            Mode.setMedium("DVD+R");
        } else if (DVDPlusRWButton.isSelected()) {
            Mode.setMedium("DVD+RW");
        }

        // reset the Options
        Options.reset();
        // Because of the reset just above, only these choices and the blank ones below differ from
        // the defaults.
        Options.waitForEmptyCD = warnButton.isSelected();
        Options.rejectUnprotectedCD = warnButton.isSelected();
        Options.blankTOC = overwriteButton.isSelected();
        Options.hideContents = hideButton.isSelected();
        
        // Copy and blank hide the dialog and start their job at once. Other modes just return with
        // Mode and Options set.
        if (copyButton.isSelected()) {
            setVisible(false);
            CDcreator.mainWin.burnCopy();
        } else if (blankButton.isSelected()) {
            setVisible(false);
            // The key is taken only with write protection on and the key box checked; otherwise it
            // is cleared to an empty string.
            if (CDcreator.writeProtection && acceptField.isEnabled()) {
                Options.acceptKey = acceptField.getText();
            } else {
                Options.acceptKey = "";
            }
            // The dialog's accept boxes are the inverse of the reject flags they set.
            Options.rejectEmptyCD = ! acceptEmptyCDBox.isSelected();
            Options.rejectUnprotectedCD = ! acceptUnprotectedCDBox.isSelected();
            // Blanking uses its own type group, in which CD-RW maps to the "CD-R/RW 74" medium.
            if (CDRWBlankButton.isSelected()) {
                Mode.setMedium("CD-R/RW 74");
            } else if (DVDMinusRWBlankButton.isSelected()) {
                Mode.setMedium("DVD-RW");
            } else if (DVDPlusRWBlankButton.isSelected()) {
                Mode.setMedium("DVD+RW");
            }
            String s = (String) speedBox.getSelectedItem();
            // Takes the number before the first 'x', so "16x" gives 16 and "2.4x" gives 2; an item
            // with no 'x', such as "auto", gives no set speed (0), as OptionsDialog.getSpeed does.
            Options.speed = s.indexOf('x') < 0 ? 0
                : (int) Double.parseDouble(s.substring(0,s.indexOf('x')));
            try {
                // A CommandError from the blank job is caught here, so apply still returns true.
                new Blank(blankAllButton.isSelected()).exec();
            } catch (CommandError e) { }
        }
        return true;
    }


    /**
     * Translates the label, attaches the shared handler, and adds the button to the container for
     * layout and to the group so only one button in it is selected.
     */
    private JRadioButton createButton(JComponent c, ButtonGroup g, String s) {
        s = i18n(s);
        JRadioButton b = new JRadioButton(s);
        b.addActionListener(eventHandler);
        c.add(b);
        g.add(b);
        return b;
    }

    // returns a Box containing the translated text as a label
    protected JComponent createText(String text) {
        text = i18n(text);
        MyBox b = new MyBox(BoxLayout.Y_AXIS);
        b.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Glue above and below centres the label vertically in the space the step gives it.
        b.add(Box.createVerticalGlue());
        b.add(new JLabel(text));
        b.add(Box.createVerticalGlue());
        return b;
    }

    /**
     * Shows the help page for step 0 or 1, the steps hasHelp reports help for; any other state
     * leaves the panel empty.
     */
    protected void enterHelpState(int state) {
        contentPanel
            .setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        contentPanel.removeAll();
        if (state == 0) {
            contentPanel.add(CDcreator.getHelp("NewProjectModes"));
        } else if (state == 1) {
            contentPanel.add(CDcreator.getHelp("NewProjectMedium"));
        }
        validate();
    }

    /**
     * Each call clears the panel and fills it for step s; validate then lays out the new children.
     */
    protected void enterState(int s) {
        contentPanel
            .setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        contentPanel.removeAll();
        if (s == 0) {
            contentPanel.add(modesBox);
        } else if (s == 1) {
            // A DVD type is offered only when the drive supports it and the mode is neither audio
            // nor copy.
            DVDMinusRButton.setEnabled
                (CDcreator.supports("DVD-R ") && 
                 ! audioButton.isSelected() &&
                 ! copyButton.isSelected());
            DVDMinusRWButton.setEnabled
                (CDcreator.supports("DVD-RW") && 
                 ! audioButton.isSelected() &&
                 ! copyButton.isSelected());
            DVDPlusRButton.setEnabled
                (CDcreator.supports("DVD+R ") && 
                 ! audioButton.isSelected() &&
                 ! copyButton.isSelected());
            DVDPlusRWButton.setEnabled
                (CDcreator.supports("DVD+RW") && 
                 ! audioButton.isSelected() &&
                 ! copyButton.isSelected());
            // Data mode enables and preselects adding to a non-empty disc. Other modes disable
            // that choice, and validateMediumBox then moves a selection left on it to warn.
            if (dataButton.isSelected()) {
                addButton.setEnabled(true);
                addButton.setSelected(true);
            } else {
                addButton.setEnabled(false);
            }
            validateMediumBox();
            // The blank panel offers only the DVD rewritable types the drive supports; CD-RW stays
            // enabled.
            if (blankButton.isSelected()) {
                DVDMinusRWBlankButton.setEnabled
                    (CDcreator.supports("DVD-RW"));
                DVDPlusRWBlankButton.setEnabled
                    (CDcreator.supports("DVD+RW"));
                contentPanel.add(blankBox);
            } else {
                contentPanel.add(mediumBox);
            }
        } else if (s == 2) { 
            // Copy and the normal modes get text only. Blanking adds the accept options when write
            // protection is on, followed by the warning.
            if (copyButton.isSelected()) {
                contentPanel.add(createText(".pressOK"));
            } else if (blankButton.isSelected()) {
                if (CDcreator.writeProtection) {
                    contentPanel.add(createHeader("OptionsDialog.accept"));
                    JComponent[] c = { acceptEmptyCDBox, acceptUnprotectedCDBox,
                                     OptionsDialog.createLabelItemBox
                                     (acceptKeyBox, acceptField)
                    };
                    contentPanel.add(OptionsDialog.createVBox(c));
                    contentPanel.add(Box.createVerticalGlue());
                }
                contentPanel.add(createText(".blankWarning"));
            } else {
                contentPanel.add(createText(".instructions"));
            }
        } else {
            // Any state above 2 gets a placeholder label; hasMore keeps the sequence within 0 to
            // 2.
            contentPanel.add(new JLabel("state " + s));
        }
        validate();
    }


    protected boolean hasHelp(int state) {
        return state < 2;
    }

    /**
     * Steps 0 and 1 have a following step; step 2 is the last.
     */
    protected boolean hasMore() {
        return state < 2;
    }


    protected void initBlankBox() {
        MyBox b = new MyBox(BoxLayout.Y_AXIS);
        b.add(createHeader(".typeLabel"));
        {
            JComponent b2 = new MyBox(BoxLayout.X_AXIS);
            b2.setAlignmentX(Component.LEFT_ALIGNMENT);
            ButtonGroup g = new ButtonGroup();
            CDRWBlankButton = createButton(b2,g,"CD-RW");
            // CD-RW is selected first so one type is always chosen. A current medium of DVD-RW or
            // DVD+RW then takes the selection, because the group keeps only the last button set to
            // true.
            CDRWBlankButton.setSelected(true);
            DVDMinusRWBlankButton = createButton(b2,g,"DVD-RW");
            DVDMinusRWBlankButton.setSelected(Mode.medium.equals("DVD-RW"));
            DVDPlusRWBlankButton = createButton(b2,g,"DVD+RW");
            DVDPlusRWBlankButton.setSelected(Mode.medium.equals("DVD+RW"));
            b.add(b2);
        }
        b.add(Box.createVerticalStrut(10));
        b.add(createHeader(".blankModeLabel"));
        {
            ButtonGroup g = new ButtonGroup();
            blankFastButton = createButton(b,g,i18n("ODfast"));
            // Fast blanking is the default mode.
            blankFastButton.setSelected(true);
            blankAllButton = createButton(b,g,i18n("ODall"));
        }
        b.add(Box.createVerticalStrut(10));

        b.add(createHeader(i18n("speed")));
        // validateMediumBox replaces this box's model whenever the medium switches between CD and
        // DVD.
        speedBox = OptionsDialog.createSpeedBox();
        speedBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        b.add(speedBox);
        b.add(Box.createVerticalGlue());
        blankBox = b;
    }

    protected void initBlankBox2() {
        // Builds the accept controls that step 2 shows when blanking. Each box starts as the
        // inverse of its current reject flag.
        acceptEmptyCDBox = new JCheckBox(i18n("OptionsDialog.acceptEmptyCD"),
                                         ! Options.rejectEmptyCD);
        acceptUnprotectedCDBox = new JCheckBox(i18n("OptionsDialog.acceptUnprotectedCD"),
                                       ! Options.rejectUnprotectedCD);
        acceptKeyBox = new JCheckBox( i18n("OptionsDialog.acceptKey"),
                                      true);
        // The listener fires only on later changes, which is why acceptField's enabled state is
        // also set once after the field is created.
        acceptKeyBox.addChangeListener(new ChangeListener() {
                // This method is called whenever acceptKeyBox's state changes:
                // it sets the enabled attribute of the textfield.
                public void stateChanged(ChangeEvent e) {
                    acceptField.setEnabled(acceptKeyBox.isSelected());
                }
            });
        // An empty stored key is replaced by the user name, and this default is written back into
        // Options.acceptKey.
        if (Options.acceptKey.length() == 0) {
            Options.acceptKey = OptionsDialog.getUserName();
        }
        acceptField = OptionsDialog.createTextField(Options.acceptKey,20);
        acceptField.setEnabled(acceptKeyBox.isSelected());
    }


    protected void initMediumBox() {
        MyBox b = new MyBox(BoxLayout.Y_AXIS);
        b.add(createHeader(".typeLabel"));
        {
            JComponent b2 = new MyBox(BoxLayout.X_AXIS);
            b2.setAlignmentX(Component.LEFT_ALIGNMENT);
            ButtonGroup g = new ButtonGroup();
            CDRButton = createButton(b2,g,"CD-R");
            // Each type and size button starts selected when it matches Mode.medium or
            // Mode.mediumSize; if nothing matches, the group starts with no selection.
            CDRButton.setSelected(Mode.medium.equals("CD-R"));
            CDRWButton = createButton(b2,g,"CD-RW");
            CDRWButton.setSelected(Mode.medium.equals("CD-RW"));
            // Without DVD-R support, the DVD-R and DVD-RW buttons are bare radio buttons that are
            // never added to the panel or a group. The rest of the class can still query and
            // enable them without null checks, and they stay unselected.
            if (CDcreator.supports("DVD-R")) {
                DVDMinusRButton = createButton(b2,g,i18n("DVD-R"));
                DVDMinusRButton.setSelected(Mode.medium.equals("DVD-R"));
                DVDMinusRWButton = createButton(b2,g,i18n("DVD-RW"));
                DVDMinusRWButton.setSelected(Mode.medium.equals("DVD-RW"));
            } else {
                DVDMinusRButton = new JRadioButton();
                DVDMinusRWButton = new JRadioButton();
            }
            DVDPlusRButton = createButton(b2,g,i18n("DVD+R"));
            DVDPlusRButton.setSelected(Mode.medium.equals("DVD+R"));
            DVDPlusRWButton = createButton(b2,g,i18n("DVD+RW"));
            DVDPlusRWButton.setSelected(Mode.medium.equals("DVD+RW"));
            b.add(b2);
        }
        b.add(Box.createVerticalStrut(10));
        b.add(createHeader(".mediumSize"));
        {
            JComponent b2 = new MyBox(BoxLayout.X_AXIS);
            b2.setAlignmentX(Component.LEFT_ALIGNMENT);
            ButtonGroup g = new ButtonGroup();
            MB650Button = createButton(b2,g,"74/650 MB");
            MB650Button.setSelected(Mode.mediumSize == 650);
            MB700Button = createButton(b2,g,"80/700 MB");
            MB700Button.setSelected(Mode.mediumSize == 700);
            MB800Button = createButton(b2,g,"90/800 MB");
            MB800Button.setSelected(Mode.mediumSize == 800);
            MB4482Button = createButton(b2,g,"4482 MB");
            MB4482Button.setSelected(Mode.mediumSize == 4482);
            b.add(b2);
        }
        b.add(Box.createVerticalStrut(10));
        b.add(createHeader(".ifNotEmpty"));
        {
            JComponent b2 = new MyBox(BoxLayout.Y_AXIS);
            b2.setAlignmentX(Component.LEFT_ALIGNMENT);
            ButtonGroup g = new ButtonGroup();
            warnButton = createButton(b2,g,".warnIfNotEmpty");
            // Warn starts selected when waiting for an empty disc is on, and add otherwise;
            // overwrite and hide start unselected.
            warnButton.setSelected(Options.waitForEmptyCD);
            overwriteButton = createButton(b2,g,".overwrite");
            hideButton = createButton(b2,g,".hide");
            addButton = createButton(b2,g,".add");
            addButton.setSelected(! Options.waitForEmptyCD);
            b.add(b2);
        }
        b.add(Box.createVerticalGlue());
        mediumBox = b;
    }

    protected void initModesBox() {
        JPanel b = new JPanel();
        b.setLayout(new BoxLayout(b, BoxLayout.Y_AXIS));
        ButtonGroup g = new ButtonGroup();
        b.add(createHeader(".selectMode"));
        dataButton = createButton(b,g,".storeFiles");
        // Data storage is the default mode. Audio and copy are greyed out unless the program
        // reports support for them.
        dataButton.setSelected(true);
        imageButton = createButton(b,g,".imageCD");
        audioButton = createButton(b,g,".audioCD");
        audioButton.setEnabled(CDcreator.audioCDSupport);
        copyButton = createButton(b,g,".copyCD");
        copyButton.setEnabled(CDcreator.copySupport);
        blankButton = createButton(b,g,".blank");
        b.add(Box.createVerticalGlue());
        modesBox = b;
    }

    /**
     * Returns true when any of the four DVD type buttons is selected; this switches the size group
     * to 4482 MB only.
     */
    protected boolean isDVDButtonSelected() {
        return (DVDMinusRButton.isSelected() ||
                DVDMinusRWButton.isSelected() ||
                DVDPlusRButton.isSelected() ||
                DVDPlusRWButton.isSelected());
    }

    protected void validateMediumBox() {
        // Each pass first enables buttons from the current selection, then moves any selection
        // left on a disabled button. setSelected fires no action events, so three passes let one
        // correction feed the next check. For example, a selected but disabled DVD+RW becomes CD-R
        // in pass one, which disables 4482 MB, and pass two then moves the size to 650 MB.
        for (int i = 0; i < 3; i++) {
            MB650Button.setEnabled(! isDVDButtonSelected());
            MB700Button.setEnabled(! isDVDButtonSelected());
            // The 90/800 MB size also needs overburn support.
            MB800Button.setEnabled(CDcreator.overburnSupport &&
                                   ! isDVDButtonSelected());
            MB4482Button.setEnabled(isDVDButtonSelected());
            // Overwriting is disabled for the write-once types CD-R, DVD-R and DVD+R.
            overwriteButton.setEnabled(! CDRButton.isSelected() &&
                                       ! DVDMinusRButton.isSelected() &&
                                       ! DVDPlusRButton.isSelected());
            // Hiding needs data mode and a CD type.
            hideButton.setEnabled(dataButton.isSelected() &&
                                  ! isDVDButtonSelected());
            addButton.setEnabled(dataButton.isSelected());
            // validation of the blankBox:
            if (CDRWBlankButton.isSelected()) {
                if (Mode.isMediumDVD()) {
                    Mode.setMedium("CD-R/RW 74");
                    speedBox.setModel(OptionsDialog.createSpeedBox().getModel());
                }
            } else {
                if (! Mode.isMediumDVD()) {
                    Mode.setMedium("DVD+RW");
                    speedBox.setModel(OptionsDialog.createSpeedBox().getModel());
                }
            }
            
            // escape impossible selection
            if ((DVDMinusRButton.isSelected() && ! DVDMinusRButton.isEnabled()) ||
                (DVDMinusRWButton.isSelected() && ! DVDMinusRWButton.isEnabled()) ||
                (DVDPlusRButton.isSelected() && ! DVDPlusRButton.isEnabled()) ||
                (DVDPlusRWButton.isSelected() && ! DVDPlusRWButton.isEnabled())) {
                CDRButton.setSelected(true);
            }
            if (MB4482Button.isSelected() && ! MB4482Button.isEnabled()) {
                MB650Button.setSelected(true);
            }
            if (addButton.isSelected() && ! addButton.isEnabled()) {
                warnButton.setSelected(true);
            }
        }
    }

}
