/*
 * Builds a two-page burn-options dialog and, in apply, copies the chosen settings into the static
 * Options fields. The constructor first creates the acceptance and write-protection controls in
 * initState2, then enterState(0) fills panel0 with the writing, copies, steps and (for ISO images)
 * filesystem groups. Which controls exist depends on Mode and CDcreator flags, so several checkbox
 * fields stay null and apply tests them before reading. The static helpers (label rows,
 * width-limited text fields, speed box, user name) share sizing rules based on a sample JLabel's
 * height plus 6 pixels.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.StreamTokenizer;
import java.io.StringReader;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import netscape.security.PrivilegeManager;

public class OptionsDialog extends SequenceDialog {
    protected JPanel panel0;
    /**
     * Each checkbox starts from the matching Options value; formatBox, blankTOCBox, closeCDBox,
     * overburnBox and DVDVideoBox are created only under certain modes, so they may be null.
     */
    private JCheckBox offlineBox,
                      acceptEmptyCDBox,
                      acceptKeyBox,
                      acceptUnprotectedCDBox,
                      blankTOCBox,
                      closeCDBox,
                      DAOBox,
                      DVDVideoBox,
                      formatBox,
                      HFSBox,
                      jolietBox,
                      MD5FileBox,
		      overburnBox,
                      protectionBox,
		      rockRidgeBox,
		      simulateBox,
		      verifyBox;
    /**
     * Holds the three acceptance controls so addState2 can indent them together under their
     * header.
     */
    private MyBox waitForSubBox;
    private JButton defaultButton;
    private JComboBox speedBox;
    /**
     * Built anew by createCopiesGroup each time page 0 is entered; apply reads it unconditionally,
     * so page 0 must have been built at least once.
     */
    private MySpinner copiesSpinner;
    /**
     * acceptField and protectionField are built once in initState2 and keep their text across page
     * switches; volumeIDField is rebuilt with the filesystem group.
     */
    private JTextField acceptField,
                       protectionField,
                       volumeIDField;

    public OptionsDialog() {
        super("titleOptions");

        addWindowListener(new WindowAdapter() {
                              public void windowOpened(WindowEvent event) {
                                  OKButton.requestFocus();
                              }
                          });

        panel0 = new JPanel();
        panel0.setLayout(new BoxLayout(panel0, BoxLayout.Y_AXIS));
        panel0.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        getContentPane().add(panel0, BorderLayout.CENTER);

        OKButton.setText(i18n("MainWin.continue"));
        // Must run before enterState, because addState2 and apply use the controls created here.
        initState2();

        enterState(0);
        pack();
    }

    /**
     * Lays out page 0: the steps group on the left beside a column holding the writing and copies
     * groups, with the filesystem group below only when an ISO image is made. Every call creates
     * new controls initialised from Options, so unapplied edits on this page are not carried over
     * when it is rebuilt.
     */
    void addState1() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.setAlignmentX(0);
        panel.add(createStepsGroup());
        panel.add(Box.createVerticalStrut(5));
        JPanel column = new JPanel();
        column.setLayout(new BoxLayout(column, BoxLayout.Y_AXIS));
        column.add(createWritingGroup());
        column.add(createCopiesGroup());
        panel.add(column);
        panel0.add(panel);

        if (Mode.makeISOImage()) {
	    panel0.add(Box.createVerticalStrut(5));
	    panel0.add(createFilesystemGroup());
        }
    }

    /**
     * Lays out page 1 from the controls made once in initState2; only they are re-added here, so
     * their state persists between page switches. The write-protection section appears only when
     * an ISO image is made.
     */
    void addState2() {
        panel0.add(createHeader(".accept"));
        waitForSubBox = createVBox(new JComponent[] {
	    acceptEmptyCDBox,
	    acceptUnprotectedCDBox,
	    createLabelItemBox(acceptKeyBox, acceptField)
        });
        panel0.add(createLabelItemBox(Box.createHorizontalStrut(20),
	                              waitForSubBox));
        panel0.add(new JLabel(i18n(".acceptNote")));
        panel0.add(Box.createVerticalGlue());

	if (Mode.makeISOImage()) {
            panel0.add(createHeader(".writeProtection"));
            panel0.add(createLabelItemBox(Box.createHorizontalStrut(20),
		createLabelItemBox(protectionBox, protectionField)));
            panel0.add(new JLabel(i18n(".writeProtectionNote")));
        }
        panel0.add(Box.createVerticalGlue());
    }

    /**
     * Copies every control into Options and always returns true. Keys are stored only when
     * CDcreator.writeProtection is set and the related field or box is enabled or selected;
     * otherwise an empty string is stored. The checkboxes read as "accept" are stored inverted as
     * the reject flags.
     */
    public boolean apply() {
        if (CDcreator.writeProtection && acceptField.isEnabled()) {
	    Options.acceptKey = acceptField.getText();
        } else {
	    Options.acceptKey = "";
        }
	if (blankTOCBox != null) {
	    Options.blankTOC = blankTOCBox.isSelected();
        }
        Options.rejectEmptyCD = ! acceptEmptyCDBox.isSelected();
        Options.rejectUnprotectedCD = ! acceptUnprotectedCDBox.isSelected();
	if (closeCDBox != null) {
	    Options.closeCD = closeCDBox.isSelected();
        }
        if (CDcreator.writeProtection && protectionBox.isSelected()) {
	    Options.writeProtection = protectionField.getText();
        } else {
	    Options.writeProtection = "";
        }

	Options.copies = ((Integer) copiesSpinner.getValue()).intValue();
	Options.DAO = DAOBox.isSelected();
	if (formatBox != null) {
	    Options.format = formatBox.isSelected();
        }
	if (overburnBox != null) {
	    Options.overburn = overburnBox.isSelected();
        }
	Options.simulate = simulateBox.isSelected();
        Options.speed = getSpeed();

	Options.verify = verifyBox.isSelected();

	// Filesystem controls exist only for ISO images; without one, MD5File is forced off and the
	// other filesystem options keep their previous values.
	if (Mode.makeISOImage()) {
  	    if (DVDVideoBox != null) {
	        Options.DVDVideo = DVDVideoBox.isSelected();
            }
	    Options.HFS = HFSBox.isSelected();
	    Options.joliet = jolietBox.isSelected();
	    Options.MD5File = MD5FileBox.isSelected();
	    Options.rockRidge = rockRidgeBox.isSelected();
	    Options.volumeID = volumeIDField.getText();
	} else {
	    Options.MD5File = false;
        }

	return true;
    }


    /**
     * Builds the Cancel and Continue row and records the Continue button as defaultButton.
     */
    private JPanel createControlPanel() {
	JPanel panel = new JPanel();
	panel.setLayout(new FlowLayout());

 	AbstractButton button = new JButton(i18n("cancel"));
	button.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
		cancelPressed();
            }
	});

	panel.add(button);

        button = new JButton(i18n("continue"));
	button.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
	        OKPressed(); 
            }
	});
	panel.add(button);
	defaultButton = (JButton) button;

	return panel;
    }

    private JPanel createCopiesGroup() {
	JPanel panel = new JPanel();
	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	// Titled black line border with 5 pixels of inner padding, the same frame the other groups
	// use.
	panel.setBorder(BorderFactory.createCompoundBorder(
  	    BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.black),
                i18n(".copiesGroup")),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));

	/* Copies spinner with height same as label.
	   TODO: Are there better ways to set height? */
	copiesSpinner = new MySpinner(1, 1, CDcreator.maxCopies, 1);
	copiesSpinner.setValue(new Integer(Options.copies));
	// Caps the spinner's height at one text line plus 6 pixels while keeping its own maximum
	// width, so the vertical BoxLayout does not stretch it.
	Dimension d = new JLabel("A").getMaximumSize();
	d.width = copiesSpinner.getComponent().getMaximumSize().width;
	d.height += 6;
	copiesSpinner.getComponent().setMaximumSize(d);

	panel.add(createLabelItemBox(new JLabel(i18n(".copies")),
	    			     copiesSpinner.getComponent()));
	panel.add(Box.createHorizontalStrut(0));

	return panel;
    }

    private JPanel createFilesystemGroup() {
	JPanel panel = new JPanel();
	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	panel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.black),
		i18n("filesystemGroup")),
	    BorderFactory.createEmptyBorder(5, 5, 5, 5)));

	volumeIDField = createTextField(Options.volumeID, 32);
	panel.add(createLabelItemBox(new JLabel(i18n("volumeID")),
				     volumeIDField));

	MyBox box = new MyBox(BoxLayout.X_AXIS);
	Container col = Box.createVerticalBox();

	jolietBox = new JCheckBox(i18n("jolietOption"), Options.joliet);
	col.add(jolietBox);
	rockRidgeBox = new JCheckBox(i18n("rockRidgeOption"), Options.rockRidge);
	col.add(rockRidgeBox);
	HFSBox = new JCheckBox(i18n("HFSOption"), Options.HFS);
	col.add(HFSBox);
	box.add(col);
	box.add(Box.createHorizontalGlue());

	col = Box.createVerticalBox();

        if (Mode.isMediumDVD()) {
	    DVDVideoBox = new JCheckBox("DVD Video", Options.DVDVideo);
	    col.add(DVDVideoBox);
        }
	MD5FileBox = new JCheckBox(i18n(".MD5File"), Options.MD5File);
        MD5FileBox.setToolTipText(i18n(".MD5FileTip"));
        if (CDcreator.isNetscapeVM()) {
	    MD5FileBox.setEnabled(false);
	    MD5FileBox.setSelected(false);
        }
	col.add(MD5FileBox);

	box.add(col);
	box.setAlignmentX(0);
	panel.add(box);

	return panel;
    }

    /**
     * Returns a left-aligned horizontal row: label, 10-pixel gap, item, then glue that absorbs
     * spare width. A JLabel is also linked to the item for accessibility and mnemonics.
     */
    static MyBox createLabelItemBox(Component label, Component item) {
	if (label instanceof JLabel) {
            ((JLabel) label).setLabelFor(item);
        }
        MyBox box = new MyBox(BoxLayout.X_AXIS);
	box.setAlignmentX(0);
	box.add(label);
	box.add(Box.createHorizontalStrut(10));
	box.add(item);
	box.add(Box.createHorizontalGlue());

	return box;
    }

    /**
     * CD speeds run 1x and then every even speed up to CDcreator.maxSpeed; for maxSpeed 8 the
     * array has 5 slots: 1x, 2x, 4x, 6x, 8x. DVD media use the fixed list instead.
     */
    static JComboBox createSpeedBox() {
	String[] DVDspeeds = { "auto", "1x", "2.4x", "4x" },
	         speeds = new String[CDcreator.maxSpeed/2 + 1];

	speeds[0] = "1x";
	for (int s = 2; s <= CDcreator.maxSpeed; s += 2)
	    speeds[s/2] = "" + s + "x";
	if (Mode.isMediumDVD()) {
	    speeds = DVDspeeds;
        }

	JComboBox box = new JComboBox(speeds);
	// Index is speed/2, matching the array layout: speed 1 selects index 0 (1x) and speed 4
	// selects index 2 (4x). A speed above maxSpeed, or any DVD, leaves the first entry selected.
	if ( (! Mode.isMediumDVD()) && Options.speed <= CDcreator.maxSpeed) {
	    box.setSelectedIndex(Options.speed / 2);
        }
	box.setToolTipText(CDcreator.i18n("TTspeedBox"));

	Dimension d = new JLabel("A").getMaximumSize();
	// With a sample letter 8 wide and 16 high, the box is capped at 80+16+6 = 102 pixels wide and
	// 22 high.
	d.width = 10*d.width + d.height + 6;
	d.height += 6;
	box.setMaximumSize(d);

	return box;
    }

    private JPanel createStepsGroup() {
	JPanel panel = new JPanel();
	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	panel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.black),
                i18n("stepsGroup")),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));

	// Formatting is offered only for DVD-RW media.
	if (Mode.isMediumDVDRW()) {
	    formatBox = new JCheckBox(i18n(".format"),
	 			      Options.format);
            formatBox.setToolTipText(i18n(".formatTip"));
	    panel.add(formatBox);
        }
	blankTOCBox = new JCheckBox(i18n(".blankTOC"), Options.blankTOC);
	blankTOCBox.setToolTipText(i18n(".blankTOCTip"));
	panel.add(blankTOCBox);

	panel.add(new JLabel(i18n(".writeData")));

	// The close-CD box exists only for media whose name starts with "CD-R", and not when a copy is
	// made while CDcreator.cdrdao is set.
	if ((! Mode.copyCD())
             || (! CDcreator.cdrdao)) {
	    if (Mode.medium.startsWith("CD-R")) {
		closeCDBox = new JCheckBox(i18n("closeCD"), Options.closeCD);
		closeCDBox.setToolTipText(i18n("TTcloseCDBox"));
		panel.add(closeCDBox);
            }
        }

        // Always created because apply reads it, but shown only for non-audio discs and enabled
        // only with verify support.
        verifyBox = new JCheckBox(i18n("verifyOption"), Options.verify);
	verifyBox.setToolTipText(i18n("TTverifyOption"));
	verifyBox.setEnabled(CDcreator.verifySupport);
	if (! Mode.audioCD()) {
	    panel.add(verifyBox);
        }
        panel.add(Box.createVerticalGlue());

	return panel;
    }

    /**
     * Returns a field that accepts at most length characters in total. insertString trims each
     * insertion to the space left: with length 20 and 18 characters present, pasting "abcde"
     * inserts only "ab"; with no room left nothing is inserted.
     */
    static JTextField createTextField(String text, final int length) {
        JTextField field = new JTextField(
            new PlainDocument() {
                public void insertString(int pos, String str, AttributeSet attributes)
                                         throws BadLocationException
                {
	            int free = length - getLength();

		    if (free < 0)
                        return;
		    else if (free < str.length())
                        str = str.substring(0, free);
		    super.insertString(pos, str, attributes);
	        }
            },
            text,
	    length);
        field.setColumns(length);
        // Width scales a 10-character sample label by length/10, so a 32-character field is 3.2
        // sample widths wide; height is one line plus 6.
        Dimension d = new JLabel("012345mimi").getMaximumSize();
	d.width = length*d.width/10;
	d.height += 6;
	field.setMaximumSize(d);

	return field;
    }

    /**
     * Stacks the items vertically in a left-aligned box.
     */
    static MyBox createVBox(JComponent[] items) {
	MyBox box = new MyBox(BoxLayout.Y_AXIS);
	for (int i = 0; i < items.length; ++i) {
	    box.setAlignmentX(0);
	    box.add(items[i]);
	}

	return box;
    }

    private JPanel createWritingGroup() {
	JPanel panel = new JPanel();
	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	panel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.black),
                i18n("burnGroup")),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));

	speedBox = createSpeedBox();
	panel.add(createLabelItemBox(new JLabel(i18n("speed")), speedBox));

	simulateBox = new JCheckBox(i18n("optionSimulate"), Options.simulate);
	simulateBox.setToolTipText(i18n("optionSimulateTip"));
        panel.add(simulateBox);

	// Always created because apply reads it, but shown only for audio CDs.
	DAOBox = new JCheckBox(i18n("optionDAO"), Options.DAO);
	DAOBox.setToolTipText(i18n("optionDAOTip"));
	if (Mode.audioCD()) {
    	    panel.add(DAOBox);
        }

	// Overburn is offered only when supported and the medium is exactly "CD-R".
	if (CDcreator.overburnSupport
	     && Mode.medium.equals("CD-R")) {
	    overburnBox = new JCheckBox(i18n(".overburn"), Options.overburn);
	    overburnBox.setToolTipText(i18n(".overburnTip"));
	    panel.add(overburnBox);
        }

	panel.add(Box.createHorizontalStrut(0));

	return panel;
    }

    /**
     * Replaces the page contents with help text for page 0 or page 1; any other state leaves the
     * panel empty.
     */
    protected void enterHelpState(int state) {
	panel0.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	panel0.removeAll();

        if (state == 0)
	    panel0.add(CDcreator.getHelp("BurnOptions"));
   	else if (state == 1)
            panel0.add(CDcreator.getHelp("BurnProtection"));

	validate();
    }

    /**
     * Clears panel0 and rebuilds it; state 0 gives the options page and any other value gives the
     * acceptance page.
     */
    protected void enterState(int state) {
	panel0.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	panel0.removeAll();

        if (state == 0) {
	    addState1();
        } else {
            addState2();
        }

	validate();
    }

    /**
     * Parses the leading number of the selected entry with StreamTokenizer: "4x" gives 4, and
     * "2.4x" gives 2.4, truncated to 2. A non-numeric entry such as "auto" gives 0 on DVD media
     * and 1 otherwise; any exception gives 1.
     */
    private int getSpeed() {
	try {
	    StreamTokenizer tokens = new StreamTokenizer(new StringReader(
	     				(String) speedBox.getSelectedItem()));
	    if (tokens.nextToken() == StreamTokenizer.TT_NUMBER)
		return (int) tokens.nval;
	    else
		return Mode.isMediumDVD() ? 0 : 1;

	} catch (Exception e) {
	    return 1;
        }
    }

    /**
     * Under the Netscape VM, reading the property first needs the UniversalPropertyRead privilege;
     * a failure to obtain it is ignored. The name is cut to 20 characters, the width of the key
     * fields built in initState2.
     */
    static String getUserName() {
        if (CDcreator.isNetscapeVM()) {
	    try {
		PrivilegeManager.enablePrivilege("UniversalPropertyRead");
	    } catch (Exception e) {
	    }
        }

        String name = System.getProperty("user.name");
	if (name.length() > 20)
            name = name.substring(0, 20);

	return name;
    }

    protected boolean hasHelp(int state) {
	return true;
    }

    /**
     * A second page exists only from page 0 and only when CDcreator.writeProtection is set.
     */
    protected boolean hasMore() {
	return state < 1 && CDcreator.writeProtection;
    }

    void initState2() {
	acceptEmptyCDBox = new JCheckBox(i18n(".acceptEmptyCD"),
					      ! Options.rejectEmptyCD);

	acceptUnprotectedCDBox = new JCheckBox(i18n(".acceptUnprotectedCD"),
						    ! Options.rejectUnprotectedCD);

	// The listeners below keep each text field enabled exactly while its checkbox is selected; the
	// explicit setEnabled calls set the initial state, since the listener fires only on changes.
	acceptKeyBox = new JCheckBox(i18n(".acceptKey"), true);
	acceptKeyBox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
 	        acceptField.setEnabled(acceptKeyBox.isSelected());
            }
        });
	// An empty stored key defaults to the user name, and that default is written back into Options
	// immediately.
	if (Options.acceptKey.length() == 0)
            Options.acceptKey = getUserName();
	acceptField = createTextField(Options.acceptKey, 20);
	acceptField.setEnabled(acceptKeyBox.isSelected());

	// Write protection starts selected only when an ISO image is made.
	protectionBox = new JCheckBox(i18n(".writeProtectionBy"),
	 				   Mode.makeISOImage());
	protectionBox.addChangeListener(new ChangeListener() {
	    public void stateChanged(ChangeEvent event) {
		protectionField.setEnabled(protectionBox.isSelected());
	    }
        });
	if (Options.writeProtection.length() == 0)
            Options.writeProtection = getUserName();
	protectionField = createTextField(Options.writeProtection, 20);
	protectionField.setEnabled(protectionBox.isSelected());
    }

}
