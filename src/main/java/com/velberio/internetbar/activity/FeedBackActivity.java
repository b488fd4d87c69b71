/*
 * Feedback form: a description, an optional contact and optional images picked from the device.
 * Without images it is posted as a form, with images as a multipart upload.
 */
package com.velberio.internetbar.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velberio.internetbar.R;
import com.velberio.internetbar.activity.base.BaseActivity;
import com.velberio.internetbar.adapter.PhotoAdapter;
import com.velberio.internetbar.bean.User;
import com.velberio.internetbar.constant.ResponseItem;
import com.velberio.internetbar.http.InternetBarApi;
import com.velberio.internetbar.manager.LoginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The picked images are kept in paths, which the photo adapter and submit share. Each entry is the
 * absolute path of a cache copy made by copyToCache.
 */
public class FeedBackActivity extends BaseActivity {
    /**
     * Request code that onActivityResult checks to recognise the picker's result.
     */
    static final int PICK_IMAGE = 1;
    private EditText mDescription;
    private EditText mContact;
    /**
     * Backing list of the photo row. Any addition must be followed by notifyDataSetChanged on
     * adapter, as onActivityResult does.
     */
    private final List<String> paths = new ArrayList<>();
    private PhotoAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedBackActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.nav_title)).setText(getResources().getString(R.string.app_feedback));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDescription = (EditText) findViewById(R.id.description);
        mContact = (EditText) findViewById(R.id.contact);
        RecyclerView photos = (RecyclerView) findViewById(R.id.photo_rv);
        photos.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new PhotoAdapter(R.layout.photo_item_view, paths);
        photos.setAdapter(adapter);
        findViewById(R.id.add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
            }
        });
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skips other request codes, a cancelled pick and a result that carries no URI.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = copyToCache(data.getData());
            // A failed copy returns null, so nothing is added; the error toast has already been
            // shown by copyToCache.
            if (path != null) {
                paths.add(path);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /** The upload takes file paths, so a picked image is first copied into the cache. */
    private String copyToCache(Uri uri) {
        // The name joins the current time with the number of images already picked, so the third
        // pick ends in _2. Two picks in the same millisecond therefore still get distinct files.
        File file = new File(getCacheDir(), "feedback_" + System.currentTimeMillis() + "_" + paths.size() + ".img");
        // try-with-resources closes both streams whether the copy succeeds or fails.
        // RuntimeException is caught as well, so any unchecked failure while reading the URI also
        // ends in the toast and a null result.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks. read returns -1 at the end and may fill less than the buffer,
            // so only n bytes are written each time.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            showToast(getResources().getString(R.string.service_error));
            return null;
        }
    }

    private void submit() {
        String description = mDescription.getText().toString().trim();
        if (TextUtils.isEmpty(description)) {
            showToast(getResources().getString(R.string.app_feedback_hint));
            return;
        }
        // Nobody logged in gives a null uid, and the feedback is still sent with it.
        User user = LoginManager.getInstance(this).getUser();
        String uid = user == null ? null : user.getUid();
        String contact = mContact.getText().toString().trim();
        // Without images the plain form request is used. With images the upload gets a copy of
        // paths, so picks made while it runs do not change what is sent.
        if (paths.isEmpty()) {
            InternetBarApi.postFeedback(this, uid, description, contact);
        } else {
            InternetBarApi.submitFeedback(this, uid, description, contact, new ArrayList<>(paths));
        }
    }

    /**
     * Success closes the screen. A failure shows the server's message and keeps the form filled in
     * for another try.
     */
    public void onSubmitResult(ResponseItem<JsonObject> response) {
        if (response.isSuccess()) {
            showToast(getResources().getString(R.string.app_feedback_success));
            finish();
        } else {
            showToast(response.getMessage());
        }
    }
}
