/*
 * Tests XiaomiMessageReceiver by sending it broadcasts that carry MiPushMessage extras. Its
 * effects are checked through its private fields and through the calls the local RingServer logs.
 * A clicked message with a "3" id makes the app fetch that message, send feedback and open either
 * the pages screen or a web page. A "pmid" message sends push feedback, and arrived and
 * pass-through messages are stored on the receiver. kept reads a field of the registered receiver
 * by reflection, and awaitCall polls the server log for a call starting with a prefix.
 */
package org.galdalin.kwjzew.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.lang.reflect.Field;
import java.util.List;

import org.galdalin.kwjzew.AppRun;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.activity.ForwardPagesActivity;
import org.galdalin.kwjzew.activity.WebViewActivity;
import org.galdalin.kwjzew.data.entity.Page;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import server.RingServer;

@RunWith(RobolectricTestRunner.class)
public class XiaomiMessageReceiverTest {
    @Before
    public void server() throws Exception {
        AppRun.startServer();
    }

    /** The push stand-in's delivery: a broadcast to the app's receiver naming the callback. */
    static void push(String action, String content, String topic, String alias) {
        Application app = RuntimeEnvironment.getApplication();
        // setClassName addresses the receiver explicitly, so the broadcast needs no matching
        // intent filter.
        Intent intent = new Intent(action).setClassName(app, XiaomiMessageReceiver.class.getName());
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage(content, topic, alias));
        app.sendBroadcast(intent);
    }

    static Object kept(String name) throws Exception {
        // Looks among receivers registered at runtime. It returns null when none is an
        // XiaomiMessageReceiver and throws if the named field does not exist.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof XiaomiMessageReceiver) {
                Field f = XiaomiMessageReceiver.class.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(w.getBroadcastReceiver());
            }
        }
        return null;
    }

    static String awaitCall(String prefix) {
        // Up to 100 rounds of 100 ms, about ten seconds, before the test fails with the missing
        // prefix.
        for (int i = 0; i < 100; i++) {
            // Iterates a copy of the log made on each pass, so calls recorded while it runs do not
            // disturb the loop.
            for (String call : RingServer.calls().toArray(new String[0])) {
                if (call.startsWith(prefix)) return call;
            }
            AppRun.settle(100);
        }
        throw new AssertionError("no call " + prefix);
    }

    @Test
    public void registrationSendsItsIdToPushServer() throws Exception {
        // Gives registration time to finish before the id is read from the receiver.
        AppRun.settle(200);
        String regId = (String) kept("mRegId");
        assertNotNull(regId);
        // The registration call must carry the receiver's own id; only the start of the call, up
        // to the app name, is matched.
        awaitCall("GET push.ringbox.example/apiv2/register?regid=" + regId + "&appname=");
    }

    @Test
    public void clickedMessageFetchesItsLinkOpensItAndSendsFeedback() throws Exception {
        AppRun.launchToRest(300);
        // Each row holds a message id, the sort that the opened screen's first category must have,
        // and the title the screen must get.
        String[][] links = {{"1003", "new", "流行新歌"}, {"1001", "hot", "流行"}, {"1004", "random", "随便听听"}, {"1002", "new", "钢琴时光"}};
        for (String[] link : links) {
            push(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, "{\"3\":\"" + link[0] + "\"}", null, null);
            awaitCall("GET msgcenter.ringbox.example/apiv1/msg?msgid=" + link[0] + "&type=3&");
            awaitCall("GET links.example/feedback?id=" + link[0] + "&type=1&op=5&");
            // The pages screen's tabs and lists are tested in ForwardPagesFragmentTest; here only its pages and title.
            Intent forward = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ForwardPagesActivity.class.getName(), forward.getComponent().getClassName());
            assertEquals(link[2], forward.getStringExtra("ActivityTitle"));
            // The pages for the new screen come through the application's runtime storage, not
            // through the intent.
            List<Page> pages = (List<Page>) RingtonesBoxApplication.runtimeStorage.get("RKPagesNameForActivity");
            assertEquals(link[1], pages.get(0).getSuperPageItems().get(0).getCategory().getSort());
        }
        // Message 1001 also logs monitor calls in and out; only their shape is checked.
        assertTrue(awaitCall("GET links.example/monitor/in?ida=").contains("&op=5&id=1001&appname="));
        assertTrue(awaitCall("GET links.example/monitor/out?id=1001").endsWith("&op=5&mac="));

        push(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, "{\"3\":\"1005\"}", null, null);
        awaitCall("GET links.example/feedback?id=1005&type=1&op=5&");
        awaitCall("GET links.example/monitor/in?id=1005&op=5");
        // Message 1005 opens a web page, which must load and show its help text.
        Activity web = AppRun.next();
        assertTrue(web instanceof WebViewActivity);
        assertEquals("http://links.example/help.html", web.getIntent().getStringExtra("WebViewUrl"));
        assertTrue(AppRun.visibleTexts(web).contains("铃声帮助"));

        // A message with no link opens nothing; a web link with no name opens with no title.
        push(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, "{\"3\":\"1006\"}", null, null);
        awaitCall("GET links.example/feedback?id=1006&type=1&op=5&");
        push(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, "{\"3\":\"1007\"}", null, null);
        awaitCall("GET links.example/feedback?id=1007&type=1&op=5&");
        // Message 1006 started nothing, so the next started activity is the web page for message
        // 1007.
        Intent titleless = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), titleless.getComponent().getClassName());
        assertNull(titleless.getStringExtra("ActivityTitle"));
    }

    @Test
    public void pmidSendsPushFeedback() throws Exception {
        push(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, "{\"pmid\":\"pm77\"}", null, null);
        awaitCall("GET messages.example/apiv1/feedback?fullname=pm77&op=1&");
    }

    @Test
    public void arrivedAndPassThroughMessagesAreKept() throws Exception {
        // An arrived message stores its content and topic on the receiver; a pass-through message
        // then overwrites the content and stores its alias.
        push(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, "arrived", "news", null);
        AppRun.settle(100);
        assertEquals("arrived", kept("mMessage"));
        assertEquals("news", kept("mTopic"));
        push(PushMessageReceiver.ACTION_PASS_THROUGH, "through", null, "me");
        AppRun.settle(100);
        assertEquals("through", kept("mMessage"));
        assertEquals("me", kept("mAlias"));
    }
}
