/*
 * Exercises the SDK's picture flows end to end under native graphics: cropping a picked or taken
 * head icon to several sizes, sending a chat or photo-wall picture through an upload window,
 * compressing an album picture for Unity, and saving a downloaded picture to the album. Each test
 * starts the game, calls an SDK entry point, then either answers the picker intent the SDK started
 * through ExampleDriver.answer or feeds a result straight into Xinyd.onActivityResult. It then
 * drives the SDK's windows by searching WindowManagerGlobal's root views. Listener callbacks
 * append strings to the shared heard list, and compression answers are read back from
 * unityMessages as JSON. mountStorage runs before each test so storage is mounted and FileProvider
 * rebuilds its roots.
 */
package com.bravalio.platform.android.headicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;

import androidx.core.content.FileProvider;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SdkTestCase;
import com.bravalio.platform.android.UnityCallBack;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageSendButton;
import com.bravalio.platform.android.utils.XinydUtils;
import com.bravalio.platform.example.ExampleDriver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import xyd.platform.android.uianalysis.UIViewIdUtils;

/** Head icon, chat picture, compressed picture and album saving, from the pick to the result. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureJobsTest extends SdkTestCase {

    /**
     * Several tests poll this list with waitFor while the SDK's callbacks fill it, so it is a
     * synchronized list.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    /**
     * Each outcome is recorded as a fixed word, and onComplete drops the path, so the icon files
     * themselves are checked through saved.
     */
    private final XinydInterface.onGetHeadIconListener headIcon = new XinydInterface.onGetHeadIconListener() {
        @Override
        public void onComplete(String path) {
            heard.add("complete");
        }

        @Override
        public void onFailed() {
            heard.add("failed");
        }

        @Override
        public void onNoSDCard() {
            heard.add("noSDCard");
        }
    };

    /**
     * Records "WIDTHxHEIGHT PATH", which the tests split on the space: index 0 is the size and
     * index 1 the file path, so a path containing a space would break the split.
     */
    private final XinydInterface.onSelectChatImageListener chatImage = new XinydInterface.onSelectChatImageListener() {
        @Override
        public void onSuccess(int width, int height, String path) {
            heard.add(width + "x" + height + " " + path);
        }

        @Override
        public void onFailed() {
            heard.add("failed");
        }
    };

    /** As UnityInterface.compressorImageFromAlbum answers Unity. */
    private final XinydInterface.onCompressorImageFromAlbumListener toUnity = new XinydInterface.onCompressorImageFromAlbumListener() {
        @Override
        public void onSuccess(int width, int height, String path) {
            UnityCallBack.compressorImageFromAlbumCallback(width, height, path, false, "");
        }

        @Override
        public void onExceedsMaxValue() {
            // The test that refuses a too-large picture expects this answer to reach Unity with
            // status 0 and greaterMaxSize 1.
            UnityCallBack.compressorImageFromAlbumCallback(0, 0, "", true, "");
        }

        @Override
        public void onFailed(String msg) {
            UnityCallBack.compressorImageFromAlbumCallback(0, 0, "", false, msg);
        }
    };

    @Before
    public void mountStorage() throws Exception {
        // Every test sees external storage as mounted, including the camera test that expects
        // noSDCard only for the missing permission.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // each test is a fresh install in a folder of its own: FileProvider forgets the last one's
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static field, so it is opened by reflection and read with a null
        // receiver; clearing it makes FileProvider resolve its paths again for this test's files
        // directory.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** The gallery or camera answers the picker the SDK just started. */
    private void answerPicker() throws Exception {
        // ExampleDriver.answer returns false when it cannot answer the started intent, which fails
        // the test; idle then runs the posted work that shows the crop or upload window.
        assertTrue(ExampleDriver.answer(activity, shadowOf(activity).getNextStartedActivity()));
        idle();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The views of the given type in the SDK's windows over the game. */
    private static <T extends View> List<T> inWindows(Class<T> type) {
        List<T> found = new ArrayList<>();
        // Only attached windows are searched, so windows the SDK has already closed add nothing to
        // the count.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.isAttachedToWindow()) {
                collect(window, type, found);
            }
        }
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // Depth-first and parent before children, so the list keeps tree order; unlike
        // HelpScreens' collect, hidden views are included.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    private static void press(String text) {
        for (Button button : inWindows(Button.class)) {
            // contentEquals compares the String with the button's CharSequence text, and only the
            // first match across all windows is clicked.
            if (text.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The view the upload layout names, in a window shown, or null. */
    private static View laidOut(String name) {
        // The id comes from the view's name through UIViewIdUtils; windows are searched in
        // WindowManagerGlobal's order and attachment is not checked, so the first window holding
        // that id wins.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            View view = window.findViewById(UIViewIdUtils.getViewIdByName(name));
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static Bitmap saved(String name) {
        File dir = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // decodeFile gives null for a file that is not there, so a missing icon fails the caller
        // at its getWidth or getHeight call.
        return BitmapFactory.decodeFile(new File(dir, name).getPath());
    }

    @Test
    public void headIconPickedOrTakenIsCroppedAndSavedAtEachSize() throws Exception {
        startGame(1);
        // Two sizes are asked for, and each one gets its own file named cached_icon_ plus the size
        // plus .png, as the checks below read.
        LocalPictureHelper.pickupGalleryToClip(new int[]{128, 64}, headIcon);
        answerPicker();
        // Exactly one crop view must be on screen before saving.
        assertEquals(1, inWindows(MyCropView.class).size());
        // The button is found by its localized text, so press matches whatever XinydUtils returns
        // for cut_save.
        press(XinydUtils.getMessage("cut_save"));
        idle();
        assertEquals(Arrays.asList("complete"), heard);
        assertEquals(128, saved("cached_icon_128.png").getWidth());
        assertEquals(64, saved("cached_icon_64.png").getHeight());
        // the crop is the square middle of the 480x360 picture: its green frame fills the icon's middle
        assertEquals(0xFF3CC85A, saved("cached_icon_128.png").getPixel(64, 64));

        // without the camera permission the player hears there is no camera to use
        heard.clear();
        LocalPictureHelper.takePhotoToClip(new int[]{96}, headIcon);
        // heard was cleared just before this call, so the assertion sees only this call's outcome.
        assertEquals(Arrays.asList("noSDCard"), heard);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        heard.clear();
        // After the grant, the same call reaches the camera picker, and one 96-pixel icon is
        // saved.
        LocalPictureHelper.takePhotoToClip(new int[]{96}, headIcon);
        answerPicker();
        press(XinydUtils.getMessage("cut_save"));
        idle();
        assertEquals(Arrays.asList("complete"), heard);
        assertEquals(96, saved("cached_icon_96.png").getWidth());
    }

    @Test
    public void photoForThePhotoWallGoesThroughTheLaidOutUploadWindow() throws Exception {
        startGame(1);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Xinyd.getImageFromCameraToPhotoWall(chatImage);
        // The photo-wall flag is already set when the call returns, before any picker answer.
        assertTrue(Constant.isPhotoWall);
        answerPicker();
        // The send view is kept so it can be checked as detached once the upload window closes.
        View send = laidOut("sendBtn");
        // The original checkbox is tapped before sending, and the picture sent is then expected at
        // the full 480x360.
        laidOut("originalCheckBox").performClick();
        send.performClick();
        idle();
        assertEquals(1, heard.size());
        String[] result = heard.get(0).split(" ");
        assertEquals("480x360", result[0]);
        // the file reported is written
        Bitmap sent = BitmapFactory.decodeFile(result[1]);
        assertEquals(480, sent.getWidth());
        assertFalse(send.isAttachedToWindow());
    }

    @Test
    public void albumPictureGoesThroughTheWidgetWindowWhereNoLayoutShips() throws Exception {
        // In this game setup the upload window is built from widgets, so the send button is found
        // by its widget class rather than by a laid-out id.
        startGame(93);
        Xinyd.getImageFromAlbum(chatImage);
        answerPicker();
        assertEquals(1, inWindows(GameImageSendButton.class).size());
        inWindows(GameImageSendButton.class).get(0).performClick();
        // The send completes later, so the test waits for the callback instead of just idling the
        // main looper.
        waitFor(() -> !heard.isEmpty());
        String[] result = heard.get(0).split(" ");
        assertEquals("480x360", result[0]);
        assertEquals(360, BitmapFactory.decodeFile(result[1]).getHeight());
    }

    @Test
    public void unreadableChatPictureFailsToTheChatListener() throws Exception {
        startGame(1);
        // A head icon pick is started and its picker intent taken without answering it, so two
        // listeners are registered when the chat pick starts.
        LocalPictureHelper.pickupGalleryToClip(new int[]{64}, headIcon);
        shadowOf(activity).getNextStartedActivity();
        Xinyd.getImageFromAlbum(chatImage);
        // No picture was stored under this media URI in this test, so reading it fails, and
        // exactly one failure must be heard.
        Xinyd.onActivityResult(1006, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/99")));
        assertEquals(Arrays.asList("failed"), heard);
    }

    @Test
    public void compressedAlbumPictureReachesUnity() throws Exception {
        startGame(1);
        // The arguments are the target and maximum size in megabytes, as the later test's checks
        // show: a 1 MB target and a 10 MB maximum.
        LocalPictureHelper.compressorImageFromAlbum(1, 10, toUnity);
        answerPicker();
        // Each unityMessages entry is an array whose third element is the JSON sent; the wait ends
        // on the last message carrying the compressor's opCode.
        waitFor(() -> !unityMessages.isEmpty() && unityMessages.get(unityMessages.size() - 1)[2].contains("\"opCode\":69"));
        JSONObject answer = new JSONObject(unityMessages.get(unityMessages.size() - 1)[2]);
        assertEquals(1, answer.getInt("status"));
        // The 480x360 picker picture comes back decodable at its full width.
        assertEquals(480, BitmapFactory.decodeFile(answer.getString("path")).getWidth());
    }

    /** A picture of random pixels saved to the gallery, about width x height x 4 bytes as a PNG. */
    private Uri noisyPicture(int width, int height) throws Exception {
        int[] pixels = new int[width * height];
        // The fixed seed makes the same noise, and so the same file size, on every run; the OR
        // with 0xFF000000 makes every pixel opaque.
        java.util.Random random = new java.util.Random(7);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = random.nextInt() | 0xFF000000;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // An empty row is inserted into the images table, and its returned URI is then opened to
        // write the PNG.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new android.content.ContentValues());
        try (java.io.OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    @Test
    public void pictureOverTheTargetIsCompressedAndOneOverTheMaximumRefused() throws Exception {
        startGame(1);
        // 1000x1000 noise is about 4,000,000 bytes, over the 1 MB target but under the 10 MB
        // maximum.
        Uri big = noisyPicture(1000, 1000);
        LocalPictureHelper.compressorImageFromAlbum(1, 10, toUnity);
        // The picked URI is delivered straight to onActivityResult under request code 1021 instead
        // of answering the picker.
        Xinyd.onActivityResult(1021, Activity.RESULT_OK, new Intent().setData(big));
        waitFor(() -> unityMessages.size() > 0 && unityMessages.get(unityMessages.size() - 1)[2].contains("\"opCode\":69"));
        JSONObject answer = new JSONObject(unityMessages.get(unityMessages.size() - 1)[2]);
        assertEquals(1, answer.getInt("status"));
        // 1024 * 1024 = 1,048,576 bytes, the 1 MB target as bytes.
        assertTrue(new File(answer.getString("path")).length() <= 1024 * 1024);

        // maxSize 2 MB: the 4 MB picture is refused as too large
        unityMessages.clear();
        // A 2 MB maximum is 2,097,152 bytes, well under the picture's roughly 4,000,000.
        LocalPictureHelper.compressorImageFromAlbum(1, 2, toUnity);
        Xinyd.onActivityResult(1021, Activity.RESULT_OK, new Intent().setData(big));
        waitFor(() -> unityMessages.size() > 0);
        // The list was cleared before this call, so entry 0 is this call's answer.
        answer = new JSONObject(unityMessages.get(0)[2]);
        assertEquals(0, answer.getInt("status"));
        assertEquals(1, answer.getInt("greaterMaxSize"));
    }

    @Test
    public void chatPictureOver4MiBIsSentCompressed() throws Exception {
        startGame(1);
        // 1100x1100x4 = 4,840,000 bytes, above the 4 MiB (4,194,304 bytes) limit, so the picture
        // must be compressed before sending.
        Uri big = noisyPicture(1100, 1100);
        Xinyd.getImageFromAlbum(chatImage);
        Xinyd.onActivityResult(1006, Activity.RESULT_OK, new Intent().setData(big));
        // Idling shows the upload window, so the send button can be found by its laid-out name.
        idle();
        laidOut("sendBtn").performClick();
        waitFor(() -> !heard.isEmpty());
        String[] result = heard.get(0).split(" ");
        File sent = new File(result[1]);
        assertTrue(sent.length() <= 4 * 1024 * 1024);
        // the size reported is the compressed picture's
        Bitmap picture = BitmapFactory.decodeFile(sent.getPath());
        assertEquals(picture.getWidth() + "x" + picture.getHeight(), result[0]);
    }

    @Test
    public void downloadedPictureIsSavedToTheAlbum() throws Exception {
        startGame(1);
        // The picture comes from the test server's res/photo.png.
        Xinyd.downloadImageToAlbum(server.baseUrl() + "res/photo.png", new XinydInterface.onSaveImageToAlbumListener() {
            @Override
            public void onSuccess() {
                heard.add("saved");
            }

            @Override
            public void onFailed() {
                heard.add("failed");
            }
        });
        waitFor(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("saved"), heard);
        // the album holds it as a JPEG
        Uri saved = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        assertNotNull(BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(saved)));
        // Exactly one request reaches the server for the picture.
        assertEquals(1, server.requestsTo("res/photo.png").size());
    }
}
