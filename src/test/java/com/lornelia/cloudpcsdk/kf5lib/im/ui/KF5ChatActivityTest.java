/*
 * Runs a visitor's chat through KF5ChatActivity and MessageService with HelpDeskStub running,
 * while a second socket.io client plays the agent. Robolectric creates the service and its binder
 * is registered for bindService, so the activity and the test share one instance and the test can
 * read isConnected. Messages from the visitor side arrive as data events on the agent socket, and
 * a blocking queue collects them for take, while await polls views and toasts on the main looper.
 * The tests cover a full chat with a group choice, text and an image, failures shown on screen,
 * and a refused user.
 */
package com.lornelia.cloudpcsdk.kf5lib.im.ui;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lornelia.cloudpcsdk.R;
import com.lornelia.cloudpcsdk.kf5lib.im.service.MessageService;
import com.lornelia.cloudpcsdk.kf5lib.system.b.HelpDeskInitializer;
import com.lornelia.cloudpcsdk.kf5lib.system.e.HelpDeskUser;
import com.lornelia.cloudpcsdk.kf5lib.system.ui.ImageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.socket.client.IO;
import io.socket.client.Socket;
import stubserver.HelpDeskStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KF5ChatActivityTest {
    private Application app;
    private HelpDeskStub stub;
    private MessageService service;
    /**
     * This is the agent-side socket. Only chatWithAnAgent sets it, which is why tearDown checks it
     * for null.
     */
    private Socket agent;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        stub = HelpDeskStub.start();
        HelpDeskInitializer.init(app);
        HelpDeskUser.setUserToken("t-13800000001");
        HelpDeskUser.setUserId(1);
        // The same service instance is handed to every bindService call for MessageService, so the
        // activity binds to the object that the test inspects and disconnects.
        service = Robolectric.buildService(MessageService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // Closes the service's connection so that one test's socket does not outlive that test.
        service.disconnect();
        if (agent != null) {
            agent.disconnect();
        }
    }

    /**
     * Polls for up to 20 seconds, running queued main looper work between 20 ms sleeps. fail ends
     * the wait with the name it was given.
     */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String text(KF5ChatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits up to 20 seconds for the next agent-bound message of the given type, idling the main
     * looper between 20 ms polls so that the activity can keep sending. Messages of other types
     * are taken off the queue and dropped, so a later take cannot find them.
     */
    private static JSONObject take(BlockingQueue<JSONObject> queue, String type) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            JSONObject data = queue.poll(20, TimeUnit.MILLISECONDS);
            if (data != null && type.equals(data.optString("type"))) {
                return data;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("agent got no " + type);
    }

    @Test
    public void chatWithAnAgent() throws Exception {
        // The socket.io event thread fills this queue and the test thread drains it, hence a
        // blocking, thread-safe queue.
        final BlockingQueue<JSONObject> toAgent = new LinkedBlockingQueue<>();
        IO.Options options = new IO.Options();
        // forceNew gives the agent its own connection instead of sharing a manager with another
        // socket to the same host.
        options.forceNew = true;
        // The query marks this client as the agent with id 1.
        options.query = "role=agent&agent_id=1";
        agent = IO.socket("https://support.example:9443", options);
        // Each data event carries one JSON string, which is parsed into an object for the queue.
        agent.on("data", args -> toAgent.add(com.lornelia.cloudpcsdk.kf5lib.system.e.JsonHelper.parse(String.valueOf(args[0]))));
        agent.connect();

        ActivityController<KF5ChatActivity> controller = Robolectric.buildActivity(KF5ChatActivity.class).setup();
        final KF5ChatActivity activity = controller.get();
        // The status line shows the connected text once the service's socket is up.
        await("connected", () -> text(activity, R.id.kf5_chat_status).equals(app.getString(R.string.kf5_chat_connected)));
        assertTrue(service.isConnected());

        // the server offers its agent groups: the first one is chosen on the group screen
        Intent[] chooser = new Intent[1];
        // getNextStartedActivity hands out each started intent only once, so the lambda stores it
        // in the array as soon as it appears.
        await("group chooser", () -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(AgentGroupChoseActivity.class.getName(), chooser[0].getComponent().getClassName());
        AgentGroupChoseActivity groups = Robolectric.buildActivity(AgentGroupChoseActivity.class, chooser[0]).setup().get();
        ListView groupList = (ListView) groups.findViewById(R.id.kf5_select_group_listview);
        // The group list has one row more than the two groups, and position 1 is the first group.
        assertEquals(2 + 1, groupList.getAdapter().getCount());
        groupList.performItemClick(null, 1, 1);
        await("agent assigned", () -> text(activity, R.id.kf5_chat_status).equals(app.getString(R.string.kf5_chat_agent, "Ann")));
        // Choosing a group tells the agent about the visitor, with the user id 1 that setUp set.
        assertEquals(1, take(toAgent, "visitor").getInt("user_id"));

        ((EditText) activity.findViewById(R.id.kf5_chat_input)).setText("My stream lags");
        activity.findViewById(R.id.kf5_chat_send).performClick();
        // The typed text reaches the agent as the content of a message.
        assertEquals("My stream lags", take(toAgent, "message").getJSONObject("message").getString("content"));

        // The agent asks the server to send a message to user 1. The chat shows it as the second
        // row, after the visitor's own message.
        agent.emit("execute", new JSONObject().put("action", "send_message").put("to", 1).put("content", "Please run the line test").toString());
        final ListView chat = (ListView) activity.findViewById(R.id.kf5_chat_list);
        await("agent reply", () -> chat.getAdapter().getCount() == 2);
        // getView with no view to reuse builds the row directly, so this check does not depend on
        // the list having been laid out.
        View row = chat.getAdapter().getView(1, null, chat);
        assertEquals("Ann: Please run the line test", ((TextView) row.findViewById(R.id.kf5_message_text)).getText().toString());

        // an image: picked, uploaded, sent, and opened from the chat in the image viewer
        File picture = File.createTempFile("lag", ".png");
        // A short temporary file with a .png name serves as the picked picture.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        activity.findViewById(R.id.kf5_chat_image_btn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Hands the file's uri back as the result of the pick request, as a picker would.
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The image goes to the agent as a message of type image, and its content is the address
        // the viewer later receives.
        JSONObject image = take(toAgent, "message").getJSONObject("message");
        assertEquals("image", image.getString("type"));
        await("image shown", () -> chat.getAdapter().getCount() == 3);
        // Tapping the image in the third row starts ImageActivity, with the sent content as the
        // first address in its list.
        chat.getAdapter().getView(2, null, chat).findViewById(R.id.kf5_message_image).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(image.getString("content"), viewer.getStringArrayListExtra("image_urls").get(0));

        // leaving the screen disconnects
        controller.pause().stop().destroy();
        await("disconnected", () -> !service.isConnected());
    }

    @Test
    public void failuresReachTheScreen() throws Exception {
        ActivityController<KF5ChatActivity> controller = Robolectric.buildActivity(KF5ChatActivity.class).setup();
        KF5ChatActivity activity = controller.get();
        // not connected yet: the text is not sent
        ((EditText) activity.findViewById(R.id.kf5_chat_input)).setText("hello");
        // Before the service connects, sending shows the not-connected toast and leaves the typed
        // text in place.
        activity.findViewById(R.id.kf5_chat_send).performClick();
        assertEquals(app.getString(R.string.kf5_chat_not_connected), ShadowToast.getTextOfLatestToast());
        assertEquals("hello", text(activity, R.id.kf5_chat_input));

        // an operation the server refuses (a group without agents): the failure is said on screen
        await("connected", () -> service.isConnected());
        // An empty group list in the broadcast asks for a group with no agents. The server
        // refuses, and its reason comes back in the kf5_send_failed toast.
        activity.sendBroadcast(new Intent(KF5ChatActivity.ACTION_SELECT_AGENT_GROUP).putExtra("data_key", "[]"));
        String refused = app.getString(R.string.kf5_send_failed, "no agent in this group");
        await("refusal shown", () -> refused.equals(ShadowToast.getTextOfLatestToast()));

        // a chat server that cannot be reached: the service's failure reaches the screen
        Bundle options = new Bundle();
        // Restarting the service with an address that cannot be reached makes its connect fail.
        options.putString("url", "https://support.example:9");
        service.start(options);
        service.connect();
        // The failed text is formatted with an empty reason and compared as a prefix of the
        // status.
        String failed = app.getString(R.string.kf5_chat_failed, "");
        await("failure shown", () -> text(activity, R.id.kf5_chat_status).startsWith(failed));
        assertFalse(service.isConnected());
        controller.pause().stop().destroy();
    }

    @Test
    public void unknownUserGetsNoChat() throws Exception {
        // The server does not know this token, so the status shows "invalid userToken" and the
        // service stays unconnected.
        HelpDeskUser.setUserToken("t-nobody");
        KF5ChatActivity activity = Robolectric.buildActivity(KF5ChatActivity.class).setup().get();
        await("refused", () -> text(activity, R.id.kf5_chat_status).equals(app.getString(R.string.kf5_chat_failed, "invalid userToken")));
        assertFalse(service.isConnected());
        assertNotNull(activity);
    }
}
