/*
 * Part of the platform-server stand-in (see PlatformServer): sharing, push, notifications, app version, CDN and the other device jobs.
 */
package platformserver;

public class DeviceMids {

    static DeviceMids register(final PlatformServer server) {
        final DeviceMids mids = new DeviceMids();
        return mids;
    }
}
