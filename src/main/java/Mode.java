/**
 * The kind of the current project and the medium it goes on, shared by the dialogs and the jobs.
 */
class Mode {
    /**
     * 0 audio, 1 data, 2 copy.
     */
    static int type = 1;
    static boolean makeImage = true;
    static String medium = "CD-R/RW";
    static int mediumSize = 700;

    /**
     * "CD-R/RW 74" gives medium "CD-R/RW" and 650 MB, 80 gives 700 MB and 90 gives 800 MB; a name
     * without a size, a DVD's, is the medium itself with 4482 MB.
     */
    static void setMedium(String s) {
        int space = s.indexOf(' ');
        if (space < 0) {
            medium = s;
            mediumSize = 4482;
            return;
        }
        medium = s.substring(0, space);
        String minutes = s.substring(space + 1);
        if (minutes.equals("74"))
            mediumSize = 650;
        else if (minutes.equals("90"))
            mediumSize = 800;
        else
            mediumSize = 700;
    }

    static boolean isMediumDVD() {
        return medium.startsWith("DVD");
    }

    static boolean isMediumDVDRW() {
        return medium.equals("DVD-RW") || medium.equals("DVD+RW");
    }

    static boolean makeISOImage() {
        return type == 1 && makeImage;
    }

    static boolean audioCD() {
        return type == 0;
    }

    static boolean copyCD() {
        return type == 2;
    }
}
