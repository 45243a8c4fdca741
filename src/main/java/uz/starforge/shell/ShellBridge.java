package uz.starforge.shell;

import com.getcapacitor.Bridge;

/** What the live bridge was built to cover. */
final class ShellBridge {

    private ShellBridge() {}

    /** Its own host or one of its config's allowNavigation hosts, without case. */
    static boolean covers(Bridge bridge, String host) {
        for (String allowed : bridge.getConfig().getAllowNavigation()) {
            if (host.equalsIgnoreCase(allowed)) {
                return true;
            }
        }
        return host.equalsIgnoreCase(bridge.getHost());
    }
}
