/*
 * Part of the platform-server stand-in (see PlatformServer): privacy consent and experiments.
 */
package platformserver;

public class PrivacyMids {

    static PrivacyMids register(final PlatformServer server) {
        final PrivacyMids mids = new PrivacyMids();
        return mids;
    }
}
