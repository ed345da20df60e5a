/*
 * Tests FirebaseStorageItem uploads through an app registered as "s". It checks the progress
 * callbacks, the finished callback with a file URL, cancelling during an upload, an upload whose
 * stored object is gone, and the case of no bucket. Each test sets up an activity and resets
 * NativeSide; every FirebaseApp is deleted afterwards.
 */
package net.brineza.firebase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import net.brineza.example.NativeSide;
import net.brineza.helper.VPlayActivity;
import net.brineza.plugins.firebase.FirebaseConfigItem;
import net.brineza.plugins.firebase.FirebaseStorageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseStorageTest
{
    /**
     * These 19 bytes are the total that the progress callbacks must end at.
     */
    private final byte[] bytes = "some bytes to store".getBytes();

    @Before
    public void start() throws Exception
    {
        NativeSide.reset();
        Robolectric.buildActivity(VPlayActivity.class).setup();
    }

    @After
    public void deleteApps()
    {
        for (FirebaseApp app : FirebaseApp.getApps(RuntimeEnvironment.getApplication()))
            app.delete();
    }

    private FirebaseStorageItem.Upload upload(String bucket)
    {
        FirebaseConfigItem.initialize("key", "1:2:android:3", "https://db.example", "2", "p", bucket, "s");
        // Starts upload id 7 to "dir/name" and returns the Upload handle, whose task and cancel
        // the tests use.
        return new FirebaseStorageItem(1, "s").uploadFile(7, bytes, "dir/name");
    }

    private void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void uploadReportsRisingProgressThenTheUrlOfTheStoredBytes() throws Exception
    {
        upload("b.appspot.com");
        idle();
        long last = 0, total = bytes.length;
        List<List<Object>> progress = NativeSide.calls("uploadProgress");
        // There must be more than one progress call. Each must be (7, transferred, total) with
        // transferred strictly rising, and the last must equal the total.
        assertTrue(progress.size() > 1);
        for (List<Object> call : progress)
        {
            assertTrue((long) call.get(1) > last);
            last = (long) call.get(1);
            assertEquals(List.of(7L, last, total), call);
        }
        assertEquals(total, last);
        List<Object> finished = NativeSide.calls("uploadFinished").get(0);
        assertEquals(List.of(7L, true), finished.subList(0, 2));
        // The third argument of uploadFinished is a URL whose path is a local file holding exactly
        // the uploaded bytes.
        assertArrayEquals(bytes, Files.readAllBytes(Paths.get(Uri.parse((String) finished.get(2)).getPath())));
    }

    @Test
    public void cancelDuringTheUploadOrALostObjectFinishesItUnsuccessfully()
    {
        FirebaseStorageItem.Upload upload = upload("b.appspot.com");
        // Running a single task stops the upload part-way, so the cancel leaves exactly one
        // progress report.
        shadowOf(Looper.getMainLooper()).runOneTask();
        upload.cancel();
        idle();
        assertEquals(1, NativeSide.calls("uploadProgress").size());
        FirebaseStorageItem.Upload lost = new FirebaseStorageItem(1, "s").uploadFile(8, bytes, "dir/lost");
        // The lost upload's task is run to completion before its stored file is deleted, so the
        // callbacks still pending find no object and report failure with a null URL.
        while (!lost.task.isComplete())
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "b.appspot.com/dir/lost").delete());
        idle();
        assertEquals(List.of(Arrays.asList(7L, false, null), Arrays.asList(8L, false, null)), NativeSide.calls("uploadFinished"));
    }

    @Test
    public void withoutABucketTheUploadFailsAtOnceAndCancelOnlyLogs()
    {
        // With an empty bucket, no task is created and failure is reported at once; cancel then
        // only logs.
        FirebaseStorageItem.Upload upload = upload("");
        upload.cancel();
        idle();
        assertNull(upload.task);
        assertEquals(List.of(Arrays.asList(7L, false, null)), NativeSide.calls("uploadFinished"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("Upload.cancel() called but task == null")));
    }
}
