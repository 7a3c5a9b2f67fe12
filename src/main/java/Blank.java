/**
 * Blanks a medium: it sends the reject, accept-key, DVD medium and speed settings that apply, then
 * sends "blank all" when built with true or "blank fast" otherwise. It shows no result dialog
 * afterwards.
 */
public class Blank extends Burn {
    private boolean all;

    public Blank(boolean all) {
	this.all = all;
    }

    protected void execBurnCommand() {
	if (Options.rejectEmptyCD)
	    execCommand("setRejectEmptyCD");
	if (Options.rejectUnprotectedCD)
	    execCommand("setRejectUnprotectedCD");
	if (Options.acceptKey.length() > 0)
	    execCommand("setAcceptKey " + spaceToEsc(Options.
						     acceptKey));
	if (Mode.isMediumDVD())
	    execCommand("setMedium " + Mode.medium);
	if (Options.speed > 0)
	    execCommand("setSpeed " + Options.speed);
	String command = "blank ";
	if (all)
	    command += "all";
	else
	    command += "fast";
	execCommand(command);
    }

    void showResult() {
    }
}
