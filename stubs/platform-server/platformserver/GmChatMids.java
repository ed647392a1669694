/*
 * Part of the platform-server stand-in (see PlatformServer): the customer-service chat: messages, notices, FAQ, feedback, uploads.
 */
package platformserver;

public class GmChatMids {

    static GmChatMids register(final PlatformServer server) {
        final GmChatMids mids = new GmChatMids();
        return mids;
    }
}
