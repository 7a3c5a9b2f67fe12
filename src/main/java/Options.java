/**
 * <code>Options</code> contains many kinds of data.
 */
class Options {

    /**
     * Static fields shared across the program and read and written directly, with no instance.
     */
    static boolean blankTOC;
    static boolean closeCD;
    static boolean DAO;
    static boolean DVDVideo;
    static boolean format;
    static boolean HFS;
    static boolean hideContents;
    static boolean joliet;
    static boolean linkedMultisession;

    /**
     * reset restores MD5File but never touches overburn.
     */
    static boolean MD5File = true;
    static boolean overburn = false;

    static boolean rejectEmptyCD;
    static boolean rejectUnprotectedCD;
    
    static boolean rockRidge;
    static boolean simulate;
    static boolean verbose;
    static boolean verify;
    static boolean waitForEmptyCD;

    /**
     * The new-project dialog replaces an empty key with the user name.
     */
    static String acceptKey = "";
    
    static String bootImage;
    static String volumeID = "";
    static String writeProtection = "";

    /**
     * Stays 0 until reset sets it to 1.
     */
    static int copies;

    /**
     * Set from the blank speed list in NewProjectDialog.apply.
     */
    static int speed = 4;

    /**
     * NewProjectDialog.apply calls this before applying its choices. acceptKey, volumeID,
     * writeProtection, speed and overburn keep their values.
     */
    public static void reset() {
        blankTOC = false;
        bootImage = null;
        closeCD = false;
        copies = 1;
        DAO = false;
        DVDVideo = false;
        format = false;
        HFS = false;
        hideContents = false;
        joliet = true;
        linkedMultisession = true;
        MD5File = true;
        rejectEmptyCD = false;
        rejectUnprotectedCD = false;
        rockRidge = true;
        simulate = false;
        verbose = false;
        verify = false;
        waitForEmptyCD = false;
    }

}
