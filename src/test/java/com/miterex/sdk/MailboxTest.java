/*
 * Drives the mailbox screen end to end: openMailbox logs in, opens the mailbox event and takes its
 * MailBoxFragment, then list and tab reach into the category pages and the tab strip so tests can
 * count rows, read titles and check the red unread dots. The tests rely on the default server data
 * having News and Events categories, three unread News messages and more than one page of Events.
 * They also rely on requests returning what the server received.
 */
package com.miterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.local.event.BaseEvent;
import com.miterex.sdk.model.local.event.OpenMailNotificationEvent;
import com.miterex.sdk.model.local.mailbox.Message;
import com.miterex.sdk.uisdk.mailbox.MailBoxFragment;

import com.miterex.stub.MiteRexServer;

import org.json.JSONObject;
import org.junit.Test;

public class MailboxTest extends SdkTestCase {
    /**
     * Kept so readingMessagesClearsTheirDots can reach the message detail that clicking a row puts
     * on top of this screen.
     */
    private LoginActivity screen;

    private MailBoxFragment openMailbox() {
        quickLogin();
        screen = openScreen(new BaseEvent(Constant.EVENT.EVENT_MAIL_BOX));
        // The mailbox must be the first fragment of the opened screen; any other fragment ahead of
        // it makes this cast fail.
        return (MailBoxFragment) screen.getSupportFragmentManager().getFragments().get(0);
    }

    private static ListView list(MailBoxFragment mailbox, int category) {
        // Pages are taken by their position in the child fragment manager, so index 0 is News and
        // 1 is Events only while both pages exist in that order.
        Fragment page = mailbox.getChildFragmentManager().getFragments().get(category);
        return page.getView().findViewById(R.id.listViewGiftCode);
    }

    private static View tab(MailBoxFragment mailbox, int index) {
        // The sliding tab view holds the tab strip as its first child, and each tab is a child of
        // that strip in category order.
        return ((ViewGroup) ((ViewGroup) mailbox.getView().findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(index);
    }

    @Test
    public void categoriesAndTheActiveMessages() {
        MailBoxFragment mailbox = openMailbox();
        assertEquals("News", ((TextView) tab(mailbox, 0).findViewById(R.id.tabTitle)).getText().toString());
        assertEquals("Events", ((TextView) tab(mailbox, 1).findViewById(R.id.tabTitle)).getText().toString());
        assertEquals(View.VISIBLE, tab(mailbox, 1).findViewById(R.id.redDot).getVisibility());
        ListView news = list(mailbox, 0);
        // When footers are present, ListView wraps its adapter so that getCount includes them;
        // subtracting the footer count leaves only message rows.
        assertEquals(3, news.getAdapter().getCount() - news.getFooterViewsCount());
        assertEquals("New season", ((TextView) news.getChildAt(0).findViewById(R.id.messageTitle)).getText().toString());
        click(tab(mailbox, 1));
        assertEquals(1, ((android.support.v4.view.ViewPager) mailbox.getView().findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextPage() {
        MailBoxFragment mailbox = openMailbox();
        ListView events = list(mailbox, 1);
        assertEquals(40, events.getAdapter().getCount() - events.getFooterViewsCount());
        // Selecting the last position, footer included, scrolls to the end; idle lets the page
        // request and refresh finish, and 40 rows plus 2 from the next page give 42.
        events.setSelection(events.getCount() - 1);
        idle();
        assertEquals(42, events.getAdapter().getCount() - events.getFooterViewsCount());
        // Only checks that some message.getList request carried order "1003", not which one.
        assertTrue(requests("message.getList").stream().anyMatch(request -> "1003".equals(request.get("order"))));
    }

    @Test
    public void readingMessagesClearsTheirDots() {
        MailBoxFragment mailbox = openMailbox();
        ListView news = list(mailbox, 0);
        for (int i = 0; i < 3; i++) {
            // Checked before each read, so the tab dot must stay until the last of the three
            // unread messages has been read.
            assertEquals(View.VISIBLE, tab(mailbox, 0).findViewById(R.id.redDot).getVisibility());
            clickItem(news, i);
            assertEquals(((Message) news.getItemAtPosition(i)).title, ((TextView) top(screen).findViewById(R.id.messageTitle)).getText().toString());
            // getView with no recycled view builds a fresh row from the adapter's current data, so
            // it shows whether this message is now marked read.
            assertEquals(View.GONE, news.getAdapter().getView(i, null, news).findViewById(R.id.readDot).getVisibility());
        }
        assertEquals(3, requests("message.read").size());
        assertEquals(View.GONE, tab(mailbox, 0).findViewById(R.id.redDot).getVisibility());
    }

    @Test
    public void readingAfterAPauseStillClearsTheDot() {
        MailBoxFragment mailbox = openMailbox();
        // A pause and resume before reading checks that the dot still updates after that lifecycle
        // round trip.
        screenController.pause().resume();
        for (int i = 0; i < 3; i++) {
            clickItem(list(mailbox, 0), i);
        }
        assertEquals(View.GONE, tab(mailbox, 0).findViewById(R.id.redDot).getVisibility());
    }

    @Test
    public void categoryWithoutAnIdGetsNoTab() throws Exception {
        JSONObject data = defaultData();
        // Adds a third category with an empty id and no messages; the strip must still hold two
        // tabs, and page 1 must still be Events with its 40 rows.
        data.getJSONObject("mailbox").getJSONArray("categories").put(new JSONObject("{\"id\":\"\",\"name\":\"Other\",\"messages\":[]}"));
        useServer(MiteRexServer.start(0, data.toString()));
        MailBoxFragment mailbox = openMailbox();
        assertEquals(2, ((ViewGroup) tab(mailbox, 0).getParent()).getChildCount());
        assertEquals(40, list(mailbox, 1).getAdapter().getCount() - list(mailbox, 1).getFooterViewsCount());
    }

    @Test
    public void mailFromANotificationShowsItsDetail() {
        quickLogin();
        OpenMailNotificationEvent event = new OpenMailNotificationEvent();
        event.setData("mail/2/e05");
        LoginActivity detail = openScreen(event);
        // Only the event's data string selects the message; both the detail title and the
        // messageId sent to message.detail come from it.
        assertEquals("Event reward 5", text(detail, R.id.messageTitle));
        assertEquals("e05", requests("message.detail").get(0).get("messageId"));
    }
}
