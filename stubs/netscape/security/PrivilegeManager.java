// Stand-in for Netscape's VM class, which no registry serves: there is no privilege to ask for outside that VM.
package netscape.security;

public class PrivilegeManager {
    public static void enablePrivilege(String privilege) {
    }
}
