/*
 * Part of the platform-server stand-in (see PlatformServer): age verification and the anti-spam report.
 */
package platformserver;

public class AgeMids {

    static AgeMids register(final PlatformServer server) {
        final AgeMids mids = new AgeMids();
        return mids;
    }
}
