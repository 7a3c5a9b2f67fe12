/**
 * Burns a session: Burn.run calls execOptions before execBurnCommand, which sends burnSession.
 * execOptions sends one set command per enabled option, file-system settings only when Mode
 * reports an ISO image is made, copies only above one, and medium only when Mode.mediumSize
 * exceeds 700; text values pass through spaceToEsc.
 */
public class BurnSession extends Burn {
    protected void execBurnCommand() {
	execCommand("burnSession");
    }

    protected void execFileSystemOptions() {
	if (Options.volumeID.length() > 0)
	    execCommand("setVolumeID " + spaceToEsc(Options.
						    volumeID));
	if (Options.joliet)
	    execCommand("setJoliet");
	if (Options.rockRidge)
	    execCommand("setRockRidge");
	if (Options.HFS)
	    execCommand("setHFS");
	if (Options.bootImage != null)
	    execCommand("setBootImage " + spaceToEsc(Options.
						     bootImage));
    }

    protected void execOptions() {
	if (Mode.makeISOImage())
	    execFileSystemOptions();
	if (Options.simulate)
	    execCommand("setLaserOff");
	if (Options.acceptKey.length() > 0)
	    execCommand("setAcceptKey " + spaceToEsc(Options.
						     acceptKey));
	if (Options.blankTOC)
	    execCommand("setBlankTOC");
	if (Options.closeCD)
	    execCommand("setCloseCD");
	if (Options.copies > 1)
	    execCommand("setCopies " + Options.copies);
	if (Options.DAO)
	    execCommand("setDAO");
	if (Options.DVDVideo)
	    execCommand("setDVDVideo");
	if (Options.hideContents)
	    execCommand("setHideContents");
	if (Mode.mediumSize > 700)
	    execCommand("setMedium " + Mode.medium);
	if (Options.overburn)
	    execCommand("setOverburn");
	if (Options.rejectEmptyCD)
	    execCommand("setRejectEmptyCD");
	if (Options.rejectUnprotectedCD)
	    execCommand("setRejectUnprotectedCD");
	if (Options.verify)
	    execCommand("setVerify");
	if (Options.writeProtection.length() > 0)
	    execCommand("setWriteProtection " + spaceToEsc(Options.
							   writeProtection));
    }
}
