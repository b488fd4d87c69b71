/*
 * Submits feedback twice through FeedBackActivity and reads back what the content server recorded.
 * The server instance is shared across tests, so new entries are indexed from the count taken at
 * the start. An empty description is refused with a toast before any request is sent. The image
 * case answers the GET_CONTENT pick with a five-byte temporary file and expects exactly one
 * uploaded file.
 */
package com.velberio.internetbar.activity;

import static com.velberio.internetbar.AppTestSupport.await;
import static com.velberio.internetbar.AppTestSupport.click;
import static com.velberio.internetbar.AppTestSupport.saveUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.velberio.internetbar.AppTestSupport;
import com.velberio.internetbar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import stubserver.ContentServer;

/** Job 8 (feedback): sent as a form without images, as a multipart upload with a picked image. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    @Test
    public void sendsFeedbackWithAndWithoutImages() throws Exception {
        ContentServer server = AppTestSupport.server();
        saveUser("{\"uid\":\"10042\",\"passport\":\"p42\"}");
        int before = server.feedbacks().size();
        FeedBackActivity activity = Robolectric.setupActivity(FeedBackActivity.class);
        click(activity.findViewById(R.id.submit));
        // Read straight after the click, because the refusal comes before any request.
        assertEquals("Describe the problem", AppTestSupport.toast());
        ((EditText) activity.findViewById(R.id.description)).setText("Game stutters");
        ((EditText) activity.findViewById(R.id.contact)).setText("ann@example.com");
        click(activity.findViewById(R.id.submit));
        await(activity::isFinishing);
        // The first new entry sits at the count taken before this test submitted anything.
        Map<String, Object> plain = server.feedbacks().get(before);
        assertEquals("Game stutters", plain.get("description"));
        assertEquals("ann@example.com", plain.get("contact"));
        // uid comes from the saved user, not from any field typed here.
        assertEquals("10042", plain.get("uid"));
        assertTrue(((Map<?, ?>) plain.get("files")).isEmpty());

        FeedBackActivity withImage = Robolectric.setupActivity(FeedBackActivity.class);
        click(withImage.findViewById(R.id.add_image));
        // The pick must be started for a result; receiveResult below routes the answer back by
        // this same Intent.
        Intent pick = shadowOf(withImage).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File image = File.createTempFile("shot", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4, 5});
        shadowOf(withImage).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        ((EditText) withImage.findViewById(R.id.description)).setText("Screen is black");
        click(withImage.findViewById(R.id.submit));
        await(withImage::isFinishing);
        Map<?, ?> files = (Map<?, ?>) server.feedbacks().get(before + 1).get("files");
        assertEquals(1, files.size());
        // The single recorded file has value 5, matching the five bytes written to the temporary
        // image.
        assertEquals(5L, files.values().iterator().next());
    }
}
