/*
 * Part of the platform-server stand-in (see PlatformServer): performance monitoring.
 */
package platformserver;

public class ApmMids {

    static ApmMids register(final PlatformServer server) {
        final ApmMids mids = new ApmMids();
        return mids;
    }
}
