/*
 * Robolectric tests of the game's camera, album, crop, permission and sensor paths. Each test
 * drives a GYMainActivity and plays the system screens itself: it builds the started
 * PermissionActivity or CropImageActivity and feeds its result back through onActivityResult. It
 * then checks the files written and the messages the game received, as read through toGame and
 * lastToGame.
 */
package com.pelvero.jz3d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.pelvero.jz3d.permission.PermissionActivity;
import com.pelvero.jz3d.permission.PermissionParam;
import com.pelvero.jz3d.permission.api.IAction;
import com.pelvero.jz3d.utils.LanguageUtil;
import com.soundcloud.android.camera.CameraManager;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelvero.jz3d.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private ActivityController<GYMainActivity> controller;
    private GYMainActivity game;

    @Before
    public void setUp() {
        // The controller is kept so tests can pause, resume and save state; ShadowLog is cleared
        // so logs from earlier runs don't leak in.
        controller = Robolectric.buildActivity(GYMainActivity.class).setup();
        game = controller.get();
        ShadowLog.clear();
    }

    /** Plays the system's permission prompt for what PermissionActivity asks. */
    private String[] answerPermissions(boolean grant) {
        // The first plain start is the prompt. Its for-result record is drained and the rest
        // cleared, so the next getNextStartedActivityForResult sees what follows the prompt.
        Intent intent = shadowOf(game).getNextStartedActivity();
        PermissionActivity prompt = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).clearNextStartedActivities();
        // The prompt's own requestPermissions call shows which permissions were asked.
        String[] asked = shadowOf(prompt).getLastRequestedPermission().requestedPermissions;
        // Granting on the shadow application makes later checks see the permission as held.
        if (grant)
            shadowOf(game.getApplication()).grantPermissions(asked);
        // A denial is played as an interrupted prompt, which answers with empty arrays.
        prompt.onRequestPermissionsResult(1, grant ? asked : new String[0], new int[grant ? asked.length : 0]);
        return asked;
    }

    /** Writes a real JPEG of w x h to the file, through the Uri. */
    private void writeJpeg(Uri uri, File file, int w, int h) throws IOException {
        // The JPEG is written through the content resolver, so a FileProvider Uri works the same
        // way as a file Uri.
        try (OutputStream out = game.getContentResolver().openOutputStream(uri)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Runs the crop screen that the camera manager started and hands its result back. */
    private void crop() {
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, request.requestCode);
        // setup runs onCreate, where the crop screen does all its work and finishes, so its result
        // code and intent are ready right away.
        CropImageActivity screen = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        game.onActivityResult(Crop.REQUEST_CROP, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void cameraPhotoIsCroppedResizedAndSent() throws Exception {
        // With an empty path, the test expects the photo in this fixed file under the external
        // files folder.
        File photo = new File(game.getExternalFilesDir(null), "photo/temp_photo");
        GYBaseActivity.sdkApi.openCamera("", 100, 50);
        assertArrayEquals(new String[]{"android.permission.CAMERA"}, answerPermissions(true));
        ShadowActivity.IntentForResult capture = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output is a FileProvider Uri, not a file Uri.
        assertEquals("com.pelvero.jz3d.fileprovider", output.getAuthority());

        // The camera app's part is played by writing a 400 by 200 JPEG to the capture Uri.
        writeJpeg(output, photo, 400, 200);
        game.onActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        crop();

        // CropImageActivity takes the centred 200 by 200 square, and the photo is expected to end
        // up 50 by 50 at the same path.
        Bitmap result = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(50, result.getWidth());
        assertEquals(50, result.getHeight());
        assertEquals("OnOpenCameraResult(" + photo.getPath() + ")", lastToGame());
    }

    @Test
    public void deniedCameraStartsNoCaptureAndSaysWhy() {
        GYBaseActivity.sdkApi.openCamera(new File(game.getFilesDir(), "a.jpg").getPath(), 100, 100);
        answerPermissions(false);
        // After a denial no capture is started, the camera permission text shows as a toast and
        // nothing reaches the game.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(LanguageUtil.getString("permission_camera"), ShadowToast.getTextOfLatestToast());
        assertTrue(toGame().isEmpty());
    }

    @Test
    public void pickedAlbumImageIsCopiedThenCroppedOrSentAsItIs() throws Exception {
        Uri picked = Uri.parse("content://media/external/images/media/7");
        File original = new File(game.getCacheDir(), "original.jpg");
        // The 300 by 600 original crops to a 300 square, which is expected to end up 60 wide at
        // the target.
        writeJpeg(Uri.fromFile(original), original, 300, 600);
        File target = new File(game.getFilesDir(), "album/avatar.jpg");

        GYBaseActivity.sdkApi.openAlbum(target.getPath(), 60, 60);
        assertArrayEquals(new String[]{"android.permission.READ_MEDIA_IMAGES"}, answerPermissions(true));
        ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked content Uri only gets its stream here, after the prompt, so FileUtils.getPath
        // has to copy it before cropping.
        shadowOf(game.getContentResolver()).registerInputStream(picked, new FileInputStream(original));
        game.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
        crop();
        assertEquals(60, BitmapFactory.decodeFile(target.getPath()).getWidth());
        assertEquals("OnOpenAlbumResult(" + target.getPath() + ")", lastToGame());

        // With no size the picked file is sent as it is, uncropped.
        GYBaseActivity.sdkApi.openAlbum(target.getPath(), 0, 0);
        // Permission is already granted, so the picker starts with no prompt; this time a file Uri
        // comes back.
        pick = shadowOf(game).getNextStartedActivityForResult();
        game.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(original)));
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        // Height 600 shows the original was copied to the target without cropping.
        assertEquals(600, BitmapFactory.decodeFile(target.getPath()).getHeight());
        assertEquals(2, toGame().size());
    }

    @Test
    public void noPhotoLocationTellsTheGameAndCancelledResultsSendNothing() {
        // With permission granted beforehand, openAlbum starts the picker at once.
        shadowOf(game.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        GYBaseActivity.sdkApi.openAlbum("", 100, 100);
        int request = shadowOf(game).getNextStartedActivityForResult().requestCode;
        // A cancelled result sends the game nothing, while RESULT_OK with no data is expected to
        // report flag 1009 through OnExtraAPI.
        game.onActivityResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(toGame().isEmpty());
        game.onActivityResult(request, Activity.RESULT_OK, null);
        assertEquals("OnExtraAPI({\"flag\":1009})", lastToGame());
    }

    @Test
    public void photoPathSurvivesTheRecreationOfTheProcess() throws Exception {
        GYBaseActivity.sdkApi.openCamera("/sdcard/head.jpg", 10, 10);
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // mPhotoSrc is static and would outlive the activity within one process, so it is blanked
        // by reflection; only the saved Bundle can then bring the path back.
        Field path = CameraManager.class.getDeclaredField("mPhotoSrc");
        path.setAccessible(true);
        path.set(null, "");

        // Recreating from the saved state is expected to restore the path the camera call
        // recorded.
        Robolectric.buildActivity(GYMainActivity.class).setup(saved);
        assertEquals("/sdcard/head.jpg", path.get(null));
    }

    @Test
    public void deniedPermissionsAreSplitByNecessityAndExplained() {
        List<PermissionParam> necessary = new ArrayList<PermissionParam>();
        List<PermissionParam> unnecessary = new ArrayList<PermissionParam>();
        // The action collects denied permissions, split into necessary and unnecessary lists.
        IAction action = (result, n, u) -> {
            necessary.addAll(n);
            unnecessary.addAll(u);
        };
        PermissionParam storage = new PermissionParam();
        storage.setPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        storage.setNecessary(true);
        storage.setNecessaryText("storage is needed");
        // CAMERA, built with the two-argument constructor, is expected among the unnecessary
        // denials.
        GYPermissionHelper.requestPermission(action, game, new ArrayList<PermissionParam>(Arrays.asList(storage,
                new PermissionParam("android.permission.CAMERA", "camera is wanted"))));
        answerPermissions(false);
        assertEquals(Arrays.asList(storage), necessary);
        assertEquals("android.permission.CAMERA", unnecessary.get(0).getPermission());
        // The toast joins the texts of all denied permissions, one per line, in request order.
        assertEquals("storage is needed\ncamera is wanted", ShadowToast.getTextOfLatestToast());

        unnecessary.clear();
        shadowOf(game.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        // RECORD_AUDIO is already granted, so openAudio starts no prompt and reports no denial.
        GYPermissionHelper.openAudio(action, game);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(unnecessary.isEmpty());
    }

    @Test
    public void sensorReadingsReachTheGameWhileOpenAndResumed() {
        SensorManager manager = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(manager).addSensor(sensor);
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{1, 2, 3}).build();

        // The 4 in the expected JSON is the value of Sensor.TYPE_GYROSCOPE.
        GYBaseActivity.sdkApi.openSensor(Sensor.TYPE_GYROSCOPE);
        shadowOf(manager).sendSensorEventToListeners(event);
        assertEquals("OnSensorChanged({\"type\":4,\"values\":[1,2,3]})", lastToGame());
        // While paused the event is dropped; after resume it arrives again, which makes 2
        // messages.
        controller.pause();
        shadowOf(manager).sendSensorEventToListeners(event);
        controller.resume();
        shadowOf(manager).sendSensorEventToListeners(event);
        assertEquals(2, toGame().size());
        GYBaseActivity.sdkApi.closeSensor(Sensor.TYPE_GYROSCOPE);
        // After closeSensor the event no longer reaches the game, so the count stays at 2.
        shadowOf(manager).sendSensorEventToListeners(event);
        assertEquals(2, toGame().size());
    }
}
