/*
 * Runs one burn job as a series of text commands and turns the replies and hints into dialogs. run
 * shows a reserve dialog, then sends resetOptions, the subclass options, format and speed, and
 * finally the subclass burn command, saving its result for showResult. While commands run,
 * processHint reads progress and capacity hints and swaps dialogs as the job moves from waiting
 * for a writer to burning, fixating and verifying. optionPane, activeDialog and subPane are shared
 * between these steps and nextDialog, which handles the go-offline confirmation.
 */
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class Burn extends Command {
    final static String hintPercentDone = "percentDone";
    final static String hintCDdetected = "CD detected";
    final static String hintBlankingTOC = "blanking TOC";
    final static String hintDVDFormatStarted = "dvd-format started";
    final static String hintMakingImage = "making image";
    final static String hintCDrecordStarted = "cdrecord started";
    final static String hintGrowisofsStarted = "growisofs started";
    final static String hintFixating = "fixating";
    final static String hintImageReady = "image ready";
    final static String hintVerifying = "verifying";
    final static String hintCDwasClosed = "CD was closed";
    final static String hintWriterReserved = "writer reserved";
    protected JDialog activeDialog;
    protected JOptionPane optionPane = null;
    protected JOptionPane subPane = null;
    BurnDialog burnDialog;
    /**
     * parseCapacityHint fills these, and the cdrecord progress line can set oldFreeKB as a
     * fallback; createSuccessDialog turns them into MB figures.
     */
    int totalKB, oldFreeKB, newFreeKB;
    /**
     * Set by the "CD was closed" hint; it picks the success message pattern.
     */
    boolean CDwasClosed = false;
    final String backButton = i18n("MainWin.back");
    final String offlineButton = i18n("burnOffline");
    /**
     * Index 0 is the details button and index 1 is OK; showResult keeps redisplaying the dialog
     * while details is chosen.
     */
    Object[] options = {i18n("details"), okButton};
    String burnSessionResult;
    boolean burnSessionResultOK;

    Burn() {
	burnDialog = new BurnDialog();
    }

    /**
     * Cancels by writing a noop command; a write failure is only printed.
     */
    void cancelCommand() {
	try {
	    writeCommand("noop");
	} catch (IOException e) {
	    System.out.println("cancelCommand: IOException");
	}
    }

    /**
     * Shows burnSessionResult, the reply text that run saved from the burn command.
     */
    private JDialog createErrorDialog() {
	optionPane = new JOptionPane(burnSessionResult, JOptionPane.
				     ERROR_MESSAGE, JOptionPane.
				     DEFAULT_OPTION, null, options);
	return (optionPane.
		createDialog(CDcreator.mainWin, i18n("error")));
    }

    private JDialog createSuccessDialog() {
	MessageFormat form = new MessageFormat("");
	form.setLocale(CDcreator.locale);
	if (CDwasClosed)
	    form.applyPattern(i18n("burnSuccessCDwasClosed"));
	else
	    form.applyPattern(i18n("burnSuccess"));
	// Example: totalKB = oldFreeKB = 716800 and newFreeKB = 500000 give 216800, minus 13500 and
	// 9000 = 194300, reported as 189 MB.
	int usedKB = oldFreeKB - newFreeKB;
	// The fixed deductions apply only below 1024*1024 KB; the second one applies only when the
	// medium was fully free before, and the result is clamped at zero.
	if (totalKB < 1024 * 1024) {
	    usedKB -= 13500;
	    if (oldFreeKB == totalKB)
		usedKB -= 9000;
	    if (usedKB < 0)
		usedKB = 0;
	}
	// Integer division truncates each figure to whole MB.
	Object[] arguments = {new Integer(usedKB / 1024),
			      new Integer(newFreeKB / 1024),
			      new Integer(totalKB / 1024)};
	optionPane = new JOptionPane(form.format(arguments),
				     JOptionPane.INFORMATION_MESSAGE,
				     JOptionPane.DEFAULT_OPTION, null,
				     options);
	return optionPane.
	    createDialog(CDcreator.mainWin, i18n("titleBurnResult"));
    }

    protected abstract void execBurnCommand();

    protected void execOptions() {
    }

    /**
     * Returns null when no pane exists. If the exit confirmation is showing, OK sends
     * setBurnOffline (errors ignored), closes the main window and returns null, while Back returns
     * activeDialog so it is shown again. Pressing offline on the main pane builds that
     * confirmation.
     */
    protected JDialog nextDialog() {
	if (optionPane == null)
	    return null;
	if (subPane != null) {
	    if (subPane.getValue() == okButton) {
		try {
		    writeCommand("setBurnOffline");
		} catch (Exception e) {
		}
		CDcreator.closeMainWin();
		subPane = null;
		return null;
	    }
	    subPane = null;
	    return activeDialog;
	} else if (optionPane.getValue() == offlineButton) {
	    String[] options = new String[2];
	    options[0] = backButton;
	    options[1] = okButton;
	    subPane = new JOptionPane(i18n("willNowExit"),
				      JOptionPane.INFORMATION_MESSAGE,
				      JOptionPane.DEFAULT_OPTION, null,
				      options);
	    return (subPane.
		    createDialog(CDcreator.mainWin, i18n("burnOffline")));
	} else
	    return null;
    }

    /**
     * Expects "capacity <total> <oldFree> <newFree>"; it stops at the first non-number, so later
     * fields keep their previous values.
     */
    void parseCapacityHint(String hint) throws IOException {
	StreamTokenizer tok =
	    new StreamTokenizer(new StringReader(hint));
	tok.nextToken();		// "capacity"
	if (tok.sval.equals("capacity")) {
	    if (tok.nextToken() != StreamTokenizer.TT_NUMBER)
		return;
	    totalKB = (int) tok.nval;
	} else
	    return;
	if (tok.nextToken() != StreamTokenizer.TT_NUMBER)
	    return;
	oldFreeKB = (int) tok.nval;
	if (tok.nextToken() != StreamTokenizer.TT_NUMBER)
	    return;
	newFreeKB = (int) tok.nval;
    }

    // cdrecord: Track 01: 155 of 120015 MB written (fifo 0%) [buf 100%] 0,4x
    void parseCDrecordLine(String hint) throws IOException {
	StreamTokenizer tok =
	    new StreamTokenizer(new StringReader(hint));
	// Makes ':' a word token so it can be matched. "Track 01: 155 of 120015 MB" gives track 1, 155
	// MB and a maximum of 120015 MB.
	tok.wordChars(':', ':');
	tok.nextToken();		// Track
	if (tok.sval.equals("Track")) {
	    if (tok.nextToken() != StreamTokenizer.TT_NUMBER)
		return;
	} else
	    return;
	int currentTrack = (int) tok.nval;
	if (tok.nextToken() != StreamTokenizer.TT_WORD)
	    return;
	if (tok.sval.equals(":")) {
	    if (tok.nextToken() != StreamTokenizer.TT_NUMBER)
		return;
	} else
	    return;
	int currentMB = (int) tok.nval;
	if (tok.nextToken() != StreamTokenizer.TT_WORD)
	    return;
	if (tok.sval.equals("of")) {
	    if (tok.nextToken() != StreamTokenizer.TT_NUMBER)
		return;
	} else
	    return;
	int maxMB = (int) tok.nval;
	// The bar counts MB here, replacing any 0..100 range.
	burnDialog.setRange(0, maxMB);
	burnDialog.setProgress(currentMB);
	// Without a capacity hint, the track size stands in as the free space before burning.
	if (oldFreeKB == 0)
	    oldFreeKB = maxMB * 1024;
    }

    // "percentDone 32"
    void parsePercentDoneHint(String hint) throws IOException {
	StreamTokenizer tok =
	    new StreamTokenizer(new StringReader(hint));
	tok.nextToken();		// "percentDone"
	if (tok.sval.equals("percentDone")) {
	    if (tok.nextToken() != StreamTokenizer.TT_NUMBER)
		return;
	} else
	    return;
	// Taken as a percentage; the 0..100 range is set by the medium-detected, fixating and
	// verifying hints.
	int percent = (int) tok.nval;
	burnDialog.setProgress(percent);
    }

    /**
     * Replaces the reserve dialog's message with the queue position and a status button. This
     * needs optionPane and activeDialog, which run creates before any command.
     */
    void parseRankHint(String hint) throws IOException {
	StreamTokenizer tok =
	    new StreamTokenizer(new StringReader(hint));
	tok.nextToken();		// "rank"
	if (tok.sval.equals("rank")) {
	    if (tok.nextToken() != StreamTokenizer.TT_NUMBER)
		return;
	} else
	    return;
	int rank = (int) tok.nval;
	JPanel queuePanel = new JPanel();
	queuePanel.setBorder(BorderFactory.
			     createEmptyBorder(5, 0, 5, 0));
	queuePanel.setLayout(new BoxLayout(queuePanel,
					   BoxLayout.X_AXIS));
	queuePanel.add(new JLabel(CDcreator.i18n("queue") + " " + rank));
	queuePanel.add(Box.createHorizontalStrut(10));
	JButton button = new JButton(CDcreator.i18n("showStatus"));
	button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    CDcreator.showServerDocument("");
		}
	    });
	queuePanel.add(button);
	optionPane.setMessage(queuePanel);
	activeDialog.pack();
    }

    /**
     * Prefix-matched hints are parsed first, with parse errors swallowed; the exact-match hints
     * below then switch dialogs or texts.
     */
    void processHint(String hint) {
	try {
	    if (hint.startsWith("rank"))
		parseRankHint(hint);
	    else if (hint.startsWith("Track"))
		parseCDrecordLine(hint);
	    else if (hint.startsWith("capacity"))
		parseCapacityHint(hint);
	    else if (hint.startsWith("percentDone"))
		parsePercentDoneHint(hint);
	} catch (IOException e) {
	}
	// Replaces the reserve dialog with an insert-medium dialog that shows the accumulated info
	// text and offers cancel or offline.
	if (hint.equals(hintWriterReserved)) {
	    hideDialog();
	    JPanel mainPanel = new JPanel();
	    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
	    mainPanel.add(Box.createVerticalStrut(10));
	    int startPos = 0;
	    int endPos;
	    while (true) {
		// One label per newline-terminated line: "a\nb\nc" shows a and b, and the trailing c
		// without a newline is dropped.
		endPos = infoStr.indexOf('\n', startPos);
		if (endPos < 0)
		    break;
		JLabel label = new JLabel(infoStr.substring(startPos, endPos));
		label.setAlignmentX(0.0f);
		mainPanel.add(label);
		mainPanel.add(Box.createVerticalStrut(5));
		startPos = endPos + 1;
	    }
	    mainPanel.add(Box.createVerticalStrut(5));
	    String[] options = new String[2];
	    options[0] = cancelButton;
	    options[1] = offlineButton;
	    optionPane = new JOptionPane(mainPanel,
					 JOptionPane.INFORMATION_MESSAGE,
					 JOptionPane.DEFAULT_OPTION, null,
					 options);
	    activeDialog = (optionPane.
			    createDialog(CDcreator.mainWin, i18n("titleInsertCD")));
	    showDialog(activeDialog);
	    // Cleared so that processInfo starts collecting afresh.
	    infoStr = "";
	} else if (hint.equals(hintCDdetected)) {
	    Log.put("Medium detected");
	    // A fresh progress dialog each time, on the percent range, shown in place of the current
	    // dialog.
	    burnDialog = new BurnDialog();
	    burnDialog.setTitle(i18n("titleBurnSessionControl"));
	    burnDialog.setRange(0, 100);
	    replaceDialog(burnDialog);
	} else if (hint.equals(hintBlankingTOC)) {
	    Log.put("");
	    Log.put("cdrecord blank=fast started ==>");
	    burnDialog.setMessage(i18n("blankingTOC"));
	} else if (hint.equals(hintDVDFormatStarted)) {
	    Log.put("");
	    Log.put("dvd+rw-format started ==>");
	    burnDialog.setMessage(i18n("BurnDialog.formatting"));
	} else if (hint.equals(hintMakingImage)) {
	    Log.put("");
	    Log.put("mkisofs started ==>");
	    burnDialog.setTitle(i18n("titleCreateImage"));
	    burnDialog.setMessage(i18n("createImage"));
	} else if (hint.equals(hintCDrecordStarted)) {
	    Log.put("");
	    Log.put("cdrecord started ==>");
	    burnDialog.setTitle(i18n("titleBurn"));
	    burnDialog.setMessage(i18n("burn"));
	    // Only the value is reset; cdrecord Track lines then set an MB range.
	    burnDialog.setProgress(0);
	} else if (hint.equals(hintGrowisofsStarted)) {
	    Log.put("");
	    Log.put("growisofs started ==>");
	    burnDialog.setTitle(i18n("titleBurn"));
	    burnDialog.setMessage(i18n("burn"));
	    burnDialog.setProgress(0);
	} else if (hint.equals(hintFixating)) {
	    burnDialog.setMessage(i18n("fixating"));
	    burnDialog.setProgress(0);
	    // Returns from an MB range to a percent range for fixating progress.
	    burnDialog.setRange(0, 100);
	} else if (hint.equals(hintCDwasClosed))
	    CDwasClosed = true;
	else if (hint.equals(hintVerifying)) {
	    Log.put("");
	    Log.put("CDWverify started ==>");
	    burnDialog.setTitle(i18n("titleVerifying"));
	    burnDialog.setMessage(i18n("verifying"));
	    burnDialog.setProgress(0);
	    burnDialog.setRange(0, 100);
	} else if (hint.startsWith("Medium ") || hint.indexOf("-> eject") >= 0) {
	    Log.put(hint);
	    Object msg = optionPane.getMessage();
	    if (msg instanceof JPanel &&
		Log.getView().getParent() != msg) {
		try {
		    SwingUtilities.invokeAndWait(new Runnable() {
			    public void run() {
				Log.getView().
				    setAlignmentX(0.0f);
				((JPanel) msg).
				    add(Log.getView());
				Dimension size =
				    activeDialog.getSize();
				size.height += 100;
				activeDialog.setSize(size);
			    }
			});
		} catch (Exception exception) {
		}
	    }
	}
    }

    void processInfo(String info) {
	super.processInfo(info);
	// Mirrors the collected info text into the open pane.
	if (optionPane != null) {
	    optionPane.setMessage(infoStr);
	}
    }

    public void run() {
	if (activeDialog != null)
	    System.out.println("activeDialog != null");
	String[] options = new String[2];
	options[0] = cancelButton;
	options[1] = offlineButton;
	optionPane = new JOptionPane(i18n("reserve"),
				     JOptionPane.INFORMATION_MESSAGE,
				     JOptionPane.DEFAULT_OPTION,
				     MainWin.getIcon("burn.png"), options,
				     options[1]);
	activeDialog = (optionPane.
			createDialog(CDcreator.mainWin, i18n("titleReserve")));
	showDialog(activeDialog);
	// Order: reset, subclass options, common format and speed, then the burn command itself.
	execCommand("resetOptions");
	execOptions();
	if (Options.format)
	    execCommand("setFormat");
	if (Options.speed > 0)
	    execCommand("setSpeed " + Options.speed);
	execBurnCommand();
	// Saved right after the burn command, before the cancel branch reads another reply; showResult
	// uses these copies.
	burnSessionResult = lastResult;
	burnSessionResultOK = lastResultOK();
	hideDialog();
	try {
	    if (cancel)
		readResult();
	} catch (IOException e) {
	    System.out.println("BurnSession: IOException");
	}
	super.run();
    }

    void showResult() {
	// A cancelled job shows no result.
	if (cancel)
	    return;
	java.awt.Dialog dialog;
	if (burnSessionResultOK)
	    dialog = createSuccessDialog();
	else
	    dialog = createErrorDialog();
	while (true) {
	    // Reset on each pass so the value read afterwards is the button pressed in that pass;
	    // details opens the log window and loops, and anything else ends.
	    optionPane.setInitialValue(options[1]);
	    optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
	    dialog.show();
	    if (optionPane.getValue() == options[0])
		new LogWin().show();
	    else
		break;
	}
    }
}
