/*
 * The live chat with the help desk's agents. Binds MessageService and follows its connection through a
 * ConnectionCallBack; asks the platform (system/init) for the chat server, then starts and connects the
 * service with the user's token. Sends the user's text and images (an image is uploaded first, then its
 * address is sent), shows what arrives, offers the agent groups the server names through
 * AgentGroupChoseActivity (its choice comes back as the SELECT_AGENT_GROUP broadcast), and opens pictures in
 * ImageActivity. Leaving the screen disconnects.
 */
package com.lornelia.cloudpcsdk.kf5lib.im.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixveLor.endpoints.ApiUrls;
import com.lornelia.cloudpcsdk.ConnectionCallBack;
import com.lornelia.cloudpcsdk.IPCCallBack;
import com.lornelia.cloudpcsdk.MessageManager;
import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.kf5lib.im.entity.SelectAgentGroupItem;
import com.lornelia.cloudpcsdk.kf5lib.im.service.MessageService;
import com.lornelia.cloudpcsdk.kf5lib.system.b.HelpDeskRequester;
import com.lornelia.cloudpcsdk.kf5lib.system.base.BaseListAdapter;
import com.lornelia.cloudpcsdk.kf5lib.system.c.RequestCallback;
import com.lornelia.cloudpcsdk.kf5lib.system.e.HelpDeskUser;
import com.lornelia.cloudpcsdk.kf5lib.system.e.JsonHelper;
import com.lornelia.cloudpcsdk.kf5lib.system.swipeback.BaseSwipeBackActivity;
import com.lornelia.cloudpcsdk.kf5lib.system.ui.ImageActivity;
import com.lornelia.cloudpcsdk.kf5lib.system.utils.ToastHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The activity is its own ServiceConnection, so bindService and unbindService both pass this.
 */
public class KF5ChatActivity extends BaseSwipeBackActivity implements ServiceConnection {

    /**
     * Broadcast that carries the chosen group's agent-id JSON text in the extra "data_key".
     */
    public static final String ACTION_SELECT_AGENT_GROUP = "com.chosen.kf5sdk.SELECT_AGENT_GROUP";
    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    static final int PICK_IMAGE = 1;

    /**
     * Set in onServiceConnected and cleared when the service disconnects or the screen is
     * destroyed; every call either checks for null or catches the failure.
     */
    private MessageManager manager;
    private TextView statusView;
    private EditText input;
    private ChatAdapter adapter;

    /**
     * Service callbacks arrive off the main thread, so status() and onData hand their work to the
     * UI thread.
     */
    private final ConnectionCallBack.Stub connectionCallBack = new ConnectionCallBack.Stub() {
        @Override
        public void onReady() {
            status(getString(R.string.kf5_chat_connected));
        }

        @Override
        public void onStatus(String status) {
            status(status);
        }

        @Override
        public void onNotify(String msg) {
        }

        @Override
        public void onProgress(String msg) {
        }

        @Override
        public void onFailed(String msg) {
            status(getString(R.string.kf5_chat_failed, msg));
        }

        @Override
        public void onClosed(String msg) {
            status(getString(R.string.kf5_chat_closed));
        }

        @Override
        public void onData(final String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each arriving item is parsed as JSON and handled on the UI thread.
                    received(JsonHelper.parse(data));
                }
            });
        }

        @Override
        public void onState(String state) {
        }

        @Override
        public void onInfo(String data) {
        }

        @Override
        public void onWarning(String warning) {
        }

        @Override
        public void onTerminated(String msg) {
            status(getString(R.string.kf5_chat_closed));
        }
    };

    private final BroadcastReceiver groupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra is treated as "[]", an empty id list.
            String agentIds = intent.getStringExtra("data_key");
            try {
                // Asks the service to select the group; on success the result's agent name is
                // shown, or an empty name when the result has no agent.
                execute(new JSONObject().put("action", "select_group")
                        .put("agent_ids", new JSONArray(agentIds == null ? "[]" : agentIds)), new Result() {
                    @Override
                    void done(JSONObject result) {
                        JSONObject agent = JsonHelper.getObject(result, "agent");
                        status(getString(R.string.kf5_chat_agent, agent == null ? "" : agent.optString("name")));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.kf5_activity_anim_in, R.anim.kf5_anim_stay);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kf5_activity_chat);
        statusView = (TextView) findViewById(R.id.kf5_chat_status);
        input = (EditText) findViewById(R.id.kf5_chat_input);
        adapter = new ChatAdapter(this);
        ((ListView) findViewById(R.id.kf5_chat_list)).setAdapter(adapter);
        findViewById(R.id.kf5_return_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.kf5_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        findViewById(R.id.kf5_chat_image_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user pick any image; the Uri comes back through onActivityResult with
                // PICK_IMAGE.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
            }
        });
        // Registered before binding so that a group choice can arrive as soon as a chooser opens;
        // onDestroy unregisters it.
        registerReceiver(groupReceiver, new IntentFilter(ACTION_SELECT_AGENT_GROUP));
        // The bind returns at once; onServiceConnected runs later with the binder.
        bindService(new Intent(this, MessageService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.kf5_anim_stay, R.anim.kf5_activity_anim_out);
    }

    @Override
    protected void onDestroy() {
        // The callback is unregistered before disconnect, so events from the disconnect do not
        // reach a dying screen; manager is then cleared so that later execute() calls fail fast.
        unregisterReceiver(groupReceiver);
        if (manager != null) {
            try {
                manager.unregisterCallback(connectionCallBack);
                manager.disconnect();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            manager = null;
        }
        // Unbind comes after disconnect, while the proxy is still usable.
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Turns the binder into the MessageManager proxy used for every later call.
        manager = MessageManager.Stub.asInterface(service);
        try {
            // Registered before start and connect so that their status updates already reach this
            // screen.
            manager.registerCallback(connectionCallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("userToken", HelpDeskUser.getUserToken());
        // system/init tells which chat server to use; the service can only start once it answers.
        HelpDeskRequester.getInstance().post(ApiUrls.initUrl(HelpDeskUser.getPlatformUrl()), params, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject json = JsonHelper.parse(result);
                // The chat server address is taken from data.chat.url in the answer.
                String url = JsonHelper.getString(JsonHelper.getObject(JsonHelper.getObject(json, "data"), "chat"), "url");
                // A non-zero error or a missing url goes to onFailure, which shows the failure as
                // status.
                if (JsonHelper.getInt(json, "error") != 0 || url == null) {
                    onFailure(JsonHelper.getString(json, "message"));
                    return;
                }
                Bundle options = new Bundle();
                options.putString("url", url);
                // The user's token travels to the chat server as the query string
                // token=<userToken>.
                options.putString("query", "token=" + HelpDeskUser.getUserToken());
                try {
                    // start has to run with the options before connect.
                    manager.start(options);
                    manager.connect();
                } catch (RemoteException | NullPointerException e) {
                    onFailure(String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onFailure(String error) {
                status(getString(R.string.kf5_chat_failed, error));
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Runs when the service's process goes away; clearing manager makes later sends report
        // "not connected".
        manager = null;
        status(getString(R.string.kf5_chat_closed));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a Uri sends an image.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            sendImage(data.getData());
        }
    }

    /**
     * Callers include binder threads, so the view is updated through runOnUiThread.
     */
    private void status(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusView.setText(text);
            }
        });
    }

    /**
     * A null manager, a false isConnected or a RemoteException all count as not connected, and
     * each shows the same toast.
     */
    private boolean connected() {
        try {
            if (manager != null && manager.isConnected()) {
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        ToastHelper.show(this, getString(R.string.kf5_chat_not_connected));
        return false;
    }

    private void sendText() {
        // Trimmed text; when it is empty, or the service is not connected, nothing is sent.
        String text = input.getText().toString().trim();
        if (text.isEmpty() || !connected()) {
            return;
        }
        try {
            execute(new JSONObject().put("action", "send_message").put("type", "text").put("content", text), new Result() {
                @Override
                void done(JSONObject message) {
                    // The input is cleared only after the service confirms, so a failed send keeps
                    // the text for another try.
                    input.setText("");
                    // Adds the message object the service returns, not the local text.
                    adapter.add(message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendImage(Uri uri) {
        if (!connected()) {
            return;
        }
        byte[] file;
        // The whole image is read into memory in 8 KB chunks until read() returns -1.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            file = out.toByteArray();
        } catch (IOException | NullPointerException e) {
            ToastHelper.show(this, getString(R.string.kf5_send_failed, e.getMessage()));
            return;
        }
        // The Uri's last path segment is the uploaded file name, or "image" when there is none.
        String name = uri.getLastPathSegment() == null ? "image" : uri.getLastPathSegment();
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("userToken", HelpDeskUser.getUserToken());
        // Uploads the file first; the address from data.attachment.url is then sent as an image
        // message.
        HelpDeskRequester.getInstance().upload(ApiUrls.kchatUploadUrl(HelpDeskUser.getPlatformUrl()), params, name, file, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject json = JsonHelper.parse(result);
                String url = JsonHelper.getString(JsonHelper.getObject(JsonHelper.getObject(json, "data"), "attachment"), "url");
                if (JsonHelper.getInt(json, "error") != 0 || url == null) {
                    onFailure(JsonHelper.getString(json, "message"));
                    return;
                }
                try {
                    // An image message carries the uploaded address in "url", not the file itself.
                    execute(new JSONObject().put("action", "send_message").put("type", "image").put("url", url), new Result() {
                        @Override
                        void done(JSONObject message) {
                            adapter.add(message);
                        }
                    });
                } catch (JSONException e) {
                    onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                ToastHelper.show(KF5ChatActivity.this, getString(R.string.kf5_send_failed, error));
            }
        });
    }

    /** What arrives from the server: the agent groups to choose from, or a message. */
    private void received(JSONObject data) {
        // Handles two types; any other type is ignored.
        String type = data.optString("type");
        if ("agent_groups".equals(type)) {
            JSONArray groups = JsonHelper.getArray(data, "groups");
            ArrayList<SelectAgentGroupItem> items = new ArrayList<>();
            for (int i = 0; groups != null && i < groups.length(); i++) {
                JSONObject group = groups.optJSONObject(i);
                JSONArray ids = group.optJSONArray("agent_ids");
                // The ids are kept as JSON text so that the item can be parcelled and later sent
                // back in the select_group operation.
                items.add(new SelectAgentGroupItem(group.optString("title"), group.optString("description"),
                        ids == null ? null : ids.toString()));
            }
            // The chooser opens only when at least one group came; its choice returns through
            // groupReceiver.
            if (!items.isEmpty()) {
                startActivity(new Intent(this, AgentGroupChoseActivity.class).putParcelableArrayListExtra("options_list", items));
            }
        } else if ("message".equals(type) && JsonHelper.getObject(data, "message") != null) {
            adapter.add(JsonHelper.getObject(data, "message"));
        }
    }

    /** Result of an operation, on the main thread: done(result) on success, a toast on failure. */
    private abstract class Result extends IPCCallBack.Stub {
        abstract void done(JSONObject result);

        @Override
        public void onIpcMessage(final int code, final String msg) {
            // onIpcMessage is reached from binder threads and also directly from execute();
            // runOnUiThread covers both cases.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (code == 0) {
                        done(JsonHelper.parse(msg));
                    } else {
                        ToastHelper.show(KF5ChatActivity.this, getString(R.string.kf5_send_failed, msg));
                    }
                }
            });
        }
    }

    private void execute(JSONObject operation, Result result) {
        try {
            // With no service bound, the failure path runs at once with code -1 instead of a call.
            if (manager == null) {
                result.onIpcMessage(-1, getString(R.string.kf5_chat_not_connected));
            } else {
                manager.execute(operation.toString(), result);
            }
        } catch (RemoteException e) {
            // A failed remote call is reported through the same result as code -1.
            result.onIpcMessage(-1, String.valueOf(e.getMessage()));
        }
    }

    private class ChatAdapter extends BaseListAdapter<JSONObject> {

        ChatAdapter(Context context) {
            super(context, new ArrayList<JSONObject>());
        }

        /**
         * Messages are appended in arrival order, and the list is redrawn.
         */
        void add(JSONObject message) {
            data.add(message);
            notifyDataSetChanged();
        }

        /** The addresses of the images in the chat, in order. */
        ArrayList<String> imageUrls() {
            ArrayList<String> urls = new ArrayList<>();
            for (JSONObject message : data) {
                if ("image".equals(message.optString("type"))) {
                    urls.add(message.optString("content"));
                }
            }
            return urls;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflateView(R.layout.kf5_chat_message_item, parent);
            }
            final JSONObject message = data.get(position);
            // A row is the user's own when "from" is "visitor"; otherwise the sender is the
            // "agent" field.
            boolean mine = "visitor".equals(message.optString("from"));
            boolean image = "image".equals(message.optString("type"));
            TextView text = (TextView) convertView.findViewById(R.id.kf5_message_text);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.kf5_message_image);
            String sender = mine ? getString(R.string.kf5_me) : message.optString("agent");
            // Image rows show only the sender's name, while text rows show "sender: content".
            text.setText(image ? sender : sender + ": " + message.optString("content"));
            imageView.setVisibility(image ? View.VISIBLE : View.GONE);
            if (image) {
                Glide.with(KF5ChatActivity.this).load(message.optString("content")).into(imageView);
                // The listener is set on each bind, so a reused row opens its current message.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the viewer on all chat images at this one's index; an address not
                        // found (-1) becomes 0.
                        ArrayList<String> urls = imageUrls();
                        startActivity(new Intent(KF5ChatActivity.this, ImageActivity.class)
                                .putStringArrayListExtra("image_urls", urls)
                                .putExtra("image_index", Math.max(0, urls.indexOf(message.optString("content")))));
                    }
                });
            }
            return convertView;
        }
    }
}
