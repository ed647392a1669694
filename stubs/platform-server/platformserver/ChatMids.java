/*
 * Part of the platform-server stand-in (see PlatformServer): the files the in-game chat loads by URL
 * (avatars, emoji, stickers, bubbles, banners) under chat_res/. Each is a placeholder PNG, one solid
 * square whose colour is taken from the file's name, so different images look different.
 */
package platformserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public class ChatMids {
    /** The side of every placeholder, in pixels. */
    static final int SIZE = 64;

    static ChatMids register(final PlatformServer server) {
        final ChatMids mids = new ChatMids();
        server.content("chat_res/", route -> mids.placeholder(route.substring(route.lastIndexOf('/') + 1)));
        return mids;
    }

    byte[] placeholder(String name) throws Exception {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        int colour = 0xFF000000 | (name.hashCode() & 0x7F7F7F) + 0x404040;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
