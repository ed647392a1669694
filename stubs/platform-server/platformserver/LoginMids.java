/*
 * Part of the platform-server stand-in (see PlatformServer): login, e-mail binding, links and Discord (UnityInterface's account jobs).
 */
package platformserver;

public class LoginMids {

    static LoginMids register(final PlatformServer server) {
        final LoginMids mids = new LoginMids();
        return mids;
    }
}
