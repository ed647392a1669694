/*
 * Part of the platform-server stand-in (see PlatformServer): orders and payment.
 */
package platformserver;

public class PayMids {

    static PayMids register(final PlatformServer server) {
        final PayMids mids = new PayMids();
        return mids;
    }
}
