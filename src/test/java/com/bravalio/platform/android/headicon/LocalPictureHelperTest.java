/*
 * Checks, through commands sent to UnityHost and the JSON messages it records, how the SDK hands
 * pictures to Unity. A camera photo goes through a preview window whose send button yields a
 * resized image, and an album pick is compressed, copied or flagged depending on its size. Each
 * test launches the host, sends a UnityInterface command, feeds a picked file back as an activity
 * result with its path, and then reads the answer message. jpeg builds the input files, answer
 * waits for the reply and parses it, and find locates a button by its exact text.
 */
package com.bravalio.platform.android.headicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravalio.platform.android.utils.XinydUtils;
import com.unity3d.player.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class LocalPictureHelperTest {

    /** A JPEG of random pixels, so that it compresses badly. */
    private static File jpeg(int width, int height, int quality) throws Exception {
        // Every pixel is opaque, with the alpha byte forced to ff, and has random RGB. The
        // generator is seeded by width, so a given size always produces the same image. Noise
        // defeats JPEG's compression, which is what lets a 2400x1600 file at quality 90 pass 1 MB.
        int[] pixels = new int[width * height];
        Random random = new Random(width);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        File file = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return file;
    }

    private static JSONObject answer(String text) throws Exception {
        // The wait lasts up to 10000 ms. On a timeout the failure lists every message recorded so
        // far.
        String message = UnityHost.waitForMessage(text, 10000);
        assertNotNull("no answer with " + text + " in " + UnityHost.messages, message);
        // Messages carry text before their JSON, so parsing starts at the first brace.
        return new JSONObject(message.substring(message.indexOf('{')));
    }

    private static View find(View view, String text) {
        // The match is on the whole text, not a substring. The search is depth-first in child
        // order, so the first match wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test in the loop condition skips the loop for views that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // U13: without the camera permission the photo fails at once; with it, the photo taken is
    // previewed, sent at 720 px wide and handed to Unity.
    @Test
    public void cameraPhotoReachesUnityThroughThePreview() throws Exception {
        UnityHost.launch();
        UnityHost.command("UnityInterface.getImageFromCameraToPhotoWall {}");
        assertEquals(0, answer("\"opCode\":27").getInt("status"));

        UnityHost.command("grant android.permission.CAMERA");
        UnityHost.command("UnityInterface.getImageFromCameraToPhotoWall {}");
        // The path of a 640x480 photo is fed back as the camera's activity result.
        UnityHost.command("result 1002 -1 " + jpeg(640, 480, 90));
        // The label comes from XinydUtils.getMessage, so the button is found in whatever language
        // that string resolves to.
        View send = find(UnityHost.topWindow(), XinydUtils.getMessage("send_image"));
        assertNotNull("no preview with a send button", send);
        send.performClick();
        JSONObject photo = answer("\"status\":1");
        // The width is scaled to 720 and the height follows the ratio: 480 * 720 / 640 = 540.
        assertEquals(720, photo.getInt("width"));
        assertEquals(540, photo.getInt("height"));
        assertEquals(720, BitmapFactory.decodeFile(photo.getString("path")).getWidth());
    }

    // U14: an album picture above the compress size is scaled and re-encoded under it.
    @Test
    public void albumImageIsCompressedUnderTheSize() throws Exception {
        UnityHost.launch();
        File picked = jpeg(2400, 1600, 90);
        // This precondition makes sure the compression path runs; with compressorSize 1 the test
        // expects the result at or under 1024 * 1024 bytes.
        assertTrue(picked.length() > 1024 * 1024);
        UnityHost.command("UnityInterface.compressorImageFromAlbum {\"compressorSize\":1,\"maxSize\":10}");
        UnityHost.command("result 1021 -1 " + picked);
        JSONObject params = answer("compressorImageFromAlbumCallback").getJSONObject("params");
        File compressed = new File(params.getString("path"));
        assertTrue(compressed.length() <= 1024 * 1024);
        assertTrue(params.getInt("width") < 2400);
        assertEquals(params.getInt("width"), BitmapFactory.decodeFile(compressed.getPath()).getWidth());
    }

    // U14: a picture under the compress size is copied as it is; one at the maximum is refused.
    @Test
    public void albumImageIsCopiedWhenSmallAndRefusedWhenTooLarge() throws Exception {
        UnityHost.launch();
        File small = jpeg(300, 200, 90);
        UnityHost.command("UnityInterface.compressorImageFromAlbum {\"compressorSize\":1,\"maxSize\":10}");
        UnityHost.command("result 1021 -1 " + small);
        JSONObject params = answer("compressorImageFromAlbumCallback").getJSONObject("params");
        assertEquals(300, params.getInt("width"));
        // Equal byte lengths show that the small file was passed on unchanged.
        assertEquals(small.length(), new File(params.getString("path")).length());

        // The list is cleared so that the answer below cannot match the first callback.
        UnityHost.messages.clear();
        UnityHost.command("UnityInterface.compressorImageFromAlbum {\"compressorSize\":1,\"maxSize\":2}");
        UnityHost.command("result 1021 -1 " + jpeg(2400, 1600, 90));
        // The same kind of 2400x1600 noise picture is expected to be flagged against maxSize 2
        // rather than compressed.
        assertTrue(answer("compressorImageFromAlbumCallback").getJSONObject("params").getBoolean("exceedsMaxValue"));
    }
}
