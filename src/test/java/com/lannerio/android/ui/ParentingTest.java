/*
 * Walks the parenting area opened from the album tab's button: articles, homework, audio courses
 * and the question tabs, each a fragment under the TabHost of MainTabsFragmentActivity, with the
 * whole class run on a 1200dp-tall screen. tab reaches a fragment by index, because the area tags
 * each tab's fragment with its index as a string. The question tabs sit one level down, in the
 * child fragment manager of tab 3, and qaTab reaches them by tag. Every list is a
 * PullToRefreshListView whose adapter adds a pull row at each end, so items subtracts two and
 * clickItem adds one to each position. Lists fill from the test server and are polled with waitFor
 * until they reach the expected size, and writes are checked in server.store.
 */
package com.lannerio.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lannerio.android.AppTest;
import com.lannerio.android.R;
import com.lannerio.android.db.jz.Qa;
import com.lannerio.android.manager.MediaPlayManager;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.fragment.HomeWorkTabsFragment;
import com.lannerio.android.ui.fragment.ParentingInfoFragment;
import com.lannerio.android.ui.fragment.ProfessionalClassFragment;
import com.lannerio.android.ui.fragment.QaFragment;
import com.lannerio.android.ui.fragment.QaSearchFragment;
import com.lannerio.android.ui.fragment.QaTabsFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The parenting area's jobs, from a tab's jingzhun button after the login. */
@Config(qualifiers = "h1200dp")
public class ParentingTest extends AppTest {

    /** Logs in, and opens the parenting area from the album tab's jingzhun button. */
    private MainTabsFragmentActivity openArea() {
        // The button sits on the album tab's activity inside the ActivityGroup, and its click
        // starts the parenting area.
        loginAs("13800000001", "123456");
        ((ActivityGroup) current()).getLocalActivityManager().getActivity(MainTabsActivity.TAB_ALBUMWALL)
                .findViewById(R.id.jingzhun).performClick();
        waitFor(() -> current() instanceof MainTabsFragmentActivity);
        return (MainTabsFragmentActivity) current();
    }

    private Fragment tab(MainTabsFragmentActivity area, int index) {
        TabHost host = area.findViewById(android.R.id.tabhost);
        // Switching the TabHost makes the area add that tab's fragment under the index tag, which
        // the wait then looks for.
        host.setCurrentTab(index);
        waitFor(() -> area.getSupportFragmentManager().findFragmentByTag(String.valueOf(index)) != null);
        return area.getSupportFragmentManager().findFragmentByTag(String.valueOf(index));
    }

    private Fragment qaTab(MainTabsFragmentActivity area, String tag) {
        // The question tabs live inside fragment 3: their TabHost is in its view and their
        // fragments are in its child manager; the wait also needs the child's view, because
        // callers search it at once.
        Fragment qaTabs = tab(area, 3);
        TabHost host = qaTabs.getView().findViewById(R.id.tabhost);
        host.setCurrentTabByTag(tag);
        waitFor(() -> qaTabs.getChildFragmentManager().findFragmentByTag(tag) != null
                && qaTabs.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return qaTabs.getChildFragmentManager().findFragmentByTag(tag);
    }

    private ListView list(View root, int id) {
        // The id finds the pull wrapper, and the ListView inside it is the one that holds the
        // adapter.
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** Items of the list's adapter, less the pull rows at either end. */
    private int items(ListView list) {
        // A null adapter counts as zero, so a wait can start before any data arrives; an adapter
        // count of 7 gives 5 items.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
    }

    /** A drag up over the list, as a finger pulls for the next page. */
    private void pullUp(View pull) {
        // Down at y 400 and up at y 40 fifty milliseconds later makes a 360 px upward drag in one
        // step, with no move events between.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 40, 0));
    }

    private void clickItem(ListView list, int item) {
        ListAdapter adapter = list.getAdapter();
        // the first row is the pull header
        list.performItemClick(adapter.getView(item + 1, null, list), item + 1, adapter.getItemId(item + 1));
    }

    @Test
    public void opensFromTheTabsSwitchesItsFourTabsAndGoesBackHome() {
        MainTabsFragmentActivity area = openArea();
        assertTrue(tab(area, 0) instanceof ParentingInfoFragment);
        assertTrue(tab(area, 1) instanceof HomeWorkTabsFragment);
        assertTrue(tab(area, 2) instanceof ProfessionalClassFragment);
        Fragment qa = tab(area, 3);
        assertTrue(qa instanceof QaTabsFragment);

        // The logo in the question tabs leads back to the main tabs screen.
        qa.getView().findViewById(R.id.jz_go_caihong_logo).performClick();
        waitFor(() -> current() instanceof MainTabsActivity);
    }

    @Test
    public void showsArticlesByIssueAndAnArticleOpensItsPage() {
        MainTabsFragmentActivity area = openArea();
        View info = tab(area, 0).getView();
        ListView list = list(info, R.id.jz_lv_content);
        waitFor(() -> items(list) == 2);
        // newest issue first: its first article is the large one
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("和孩子一起读绘本", ((TextView) row.findViewById(R.id.jz_tv_hot_article_title)).getText().toString());

        // Opening the large article loads its page, served from the test server's files, into the
        // detail WebView.
        row.findViewById(R.id.jz_fl_hot_article).performClick();
        waitFor(() -> current() instanceof ArticleDetailActivity);
        WebView page = current().findViewById(R.id.wv_article);
        assertEquals(server.baseUrl() + "/files/article-121.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void listsHomeworkByCategoryAndCountsTheOneOpened() {
        MainTabsFragmentActivity area = openArea();
        View homework = tab(area, 1).getView();
        ListView list = list(homework, R.id.jz_lv_content);
        // Two homework items show under the default category, and choosing outdoor narrows the
        // list to one.
        waitFor(() -> items(list) == 2);

        homework.findViewById(R.id.jz_rb_outdoor).performClick();
        waitFor(() -> items(list) == 1);
        // Opening that item raises its pv field on the server to 1 before its page is shown.
        clickItem(list, 0);
        waitFor(() -> server.store.find("cp_homeworks", "cp_esr_homework_id", 23).get("pv").getAsInt() == 1);
        waitFor(() -> current() instanceof ArticleDetailActivity);
        assertEquals(server.baseUrl() + "/files/homework-231.html",
                shadowOf((WebView) current().findViewById(R.id.wv_article)).getLastLoadedUrl());
    }

    @Test
    public void playsATrackOfAnAlbumShowsThePanelAndPausesAndResumes() {
        MainTabsFragmentActivity area = openArea();
        ListView list = list(tab(area, 2).getView(), R.id.jz_lv_content);
        waitFor(() -> items(list) == 2);
        // Registers media info for the track URL so that the shadow player can prepare it: a
        // duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/files/track-312.wav"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));

        // Clicking the second album opens a dialog of its tracks; picking position 1 plays that
        // track and shows the panel with the album and track titles.
        clickItem(list, 1);
        AlertDialog tracks = ShadowAlertDialog.getLatestAlertDialog();
        tracks.getListView().performItemClick(null, 1, 1);
        View panel = area.findViewById(R.id.audio_panel);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertTrue(MediaPlayManager.getInstance().isPlaying());
        assertEquals("睡前故事", ((TextView) area.findViewById(R.id.mediaalbum_title)).getText().toString());
        assertEquals("月亮船", ((TextView) area.findViewById(R.id.mediatrack_title)).getText().toString());

        // The play button toggles: the first click pauses and the second resumes, as the
        // MediaPlayManager singleton reports.
        area.findViewById(R.id.audio_play).performClick();
        assertFalse(MediaPlayManager.getInstance().isPlaying());
        area.findViewById(R.id.audio_play).performClick();
        assertTrue(MediaPlayManager.getInstance().isPlaying());
    }

    @Test
    public void listsNewAndMineQuestionsByPages() {
        MainTabsFragmentActivity area = openArea();
        QaFragment news = (QaFragment) qaTab(area, QaTabsFragment.TAG_TAb_NEW);
        ListView list = list(news.getView(), R.id.jz_lv_qa_content);
        // The first page of new questions gives five items with id 48 first, and a pull up appends
        // the next page, making eight.
        waitFor(() -> items(list) == 5);
        assertEquals(48L, ((Qa) list.getAdapter().getItem(1)).getQa_post_id().longValue());
        pullUp(news.getView().findViewById(R.id.jz_lv_qa_content));
        waitFor(() -> items(list) == 8);

        // Selecting the mine tab loads this user's questions, a single one with id 44.
        QaFragment mine = (QaFragment) qaTab(area, QaTabsFragment.TAG_TAb_MINE);
        ListView mineList = list(mine.getView(), R.id.jz_lv_qa_content);
        waitFor(() -> items(mineList) == 1);
        assertEquals(44L, ((Qa) mineList.getAdapter().getItem(1)).getQa_post_id().longValue());
    }

    @Test
    public void searchesByKeyAndPagesOnAndAnEmptyKeySendsNothing() {
        MainTabsFragmentActivity area = openArea();
        View search = qaTab(area, QaTabsFragment.TAG_TAb_SEARCH).getView();
        EditText key = search.findViewById(R.id.jz_et_search_key);
        View button = search.findViewById(R.id.jz_bt_search);
        // A key of spaces only leaves the search button disabled, so no search is sent.
        key.setText("   ");
        assertFalse(button.isEnabled());

        key.setText("睡觉");
        button.performClick();
        ListView list = list(search, R.id.jz_lv_qa_content);
        // The first page gives five hits, and pulling up adds one more from the next page.
        waitFor(() -> items(list) == 5);
        pullUp(search.findViewById(R.id.jz_lv_qa_content));
        waitFor(() -> items(list) == 6);
    }

    /** Opens the first question of the new tab, the one with a reply. */
    private QaDetailActivity openQuestion() {
        // This key matches exactly one question, which clickItem opens at item 0.
        MainTabsFragmentActivity area = openArea();
        View search = qaTab(area, QaTabsFragment.TAG_TAb_SEARCH).getView();
        ((EditText) search.findViewById(R.id.jz_et_search_key)).setText("不肯睡觉");
        search.findViewById(R.id.jz_bt_search).performClick();
        ListView list = list(search, R.id.jz_lv_qa_content);
        waitFor(() -> items(list) == 1);
        clickItem(list, 0);
        waitFor(() -> current() instanceof QaDetailActivity);
        return (QaDetailActivity) current();
    }

    @Test
    public void showsAQuestionWithItsRepliesAndPostsAReply() {
        QaDetailActivity detail = openQuestion();
        ListView list = list(detail.getWindow().getDecorView(), R.id.jz_lv_qadetail);
        // Item 1 is the question itself and item 2 its one reply; sending adds the new reply as
        // item 3, and the server then holds two replies to question 41.
        waitFor(() -> items(list) == 2);
        assertEquals("孩子晚上不肯睡觉怎么办", ((Qa) list.getAdapter().getItem(1)).getTitle());

        ((EditText) detail.findViewById(R.id.et_sendmessage)).setText("早睡早起");
        detail.findViewById(R.id.btn_send).performClick();
        waitFor(() -> items(list) == 3);
        assertEquals("早睡早起", ((Qa) list.getAdapter().getItem(3)).getText());
        assertEquals(2, server.store.all("qa_replies", "question_id", 41).size());
    }

    @Test
    public void reportsAReplyAfterAskingFirst() {
        QaDetailActivity detail = openQuestion();
        ListView list = list(detail.getWindow().getDecorView(), R.id.jz_lv_qadetail);
        waitFor(() -> items(list) == 2);

        // The reply row's report button asks for confirmation first: nothing is stored until the
        // positive button is clicked, and after that a report for post 51 exists.
        list.getAdapter().getView(2, null, list).findViewById(R.id.jz_bt_report).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(server.store.table("qa_reports").isEmpty());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.store.find("qa_reports", "qa_post_id", 51) != null);
    }

    @Test
    public void asksAQuestionThatIsThenListedUnderMine() {
        MainTabsFragmentActivity area = openArea();
        ListView mine = list(qaTab(area, QaTabsFragment.TAG_TAb_MINE).getView(), R.id.jz_lv_qa_content);
        waitFor(() -> items(mine) == 1);
        // The ask button is on tab 3's own fragment, the question tabs, not on one of its child
        // fragments.
        area.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.jz_ask).performClick();
        waitFor(() -> current() instanceof ParentAskActivity);
        Activity ask = current();
        // Publishing with an empty title and text only raises the cannot-be-empty toast and keeps
        // the screen open.
        ask.findViewById(R.id.jz_ask_public).performClick();
        waitFor(() -> ask.getString(R.string.jz_tips_qatab_cannot_null).equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) ask.findViewById(R.id.et_ask_title)).setText("孩子不爱喝水");
        ((EditText) ask.findViewById(R.id.et_ask_text)).setText("怎么引导");
        ask.findViewById(R.id.jz_ask_public).performClick();
        // With both fields filled in, publishing stores the post and finishes the screen.
        waitFor(ask::isFinishing);
        assertNotNull(server.store.find("qa_posts", "title", "孩子不爱喝水"));
        // back on the area, the mine tab shows the stored question beside the earlier one
        assertEquals(area, back());
        // Leaving the mine tab and selecting it again makes it list the new question first, ahead
        // of the earlier one.
        qaTab(area, QaTabsFragment.TAG_TAb_NEW);
        ListView again = list(qaTab(area, QaTabsFragment.TAG_TAb_MINE).getView(), R.id.jz_lv_qa_content);
        waitFor(() -> items(again) == 2);
        assertEquals("孩子不爱喝水", ((Qa) again.getAdapter().getItem(1)).getTitle());
    }
}
