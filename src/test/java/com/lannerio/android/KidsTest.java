/*
 * Drives the kids tab end to end against the in-test server. Each test logs in as the teacher,
 * opens the tab, waits for the list adapter to reach an expected row count, then clicks through
 * rows, dialogs, the details screen and the pickers. It checks the server store's rows and the
 * local kid, parent and contact databases. The helpers share one path: openKids and kidsTab reach
 * the tab inside the MainTabsActivity group, adapter and row read its ListView, clickTitle and
 * openDetails act on a row, and clickDialog presses a button on the latest alert dialog.
 */
package com.lannerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannerio.android.bean.ContactBean;
import com.lannerio.android.db.common.Contacts;
import com.lannerio.android.db.common.ContactsDbUtils;
import com.lannerio.android.db.common.KidRecordDbUtils;
import com.lannerio.android.db.common.ParentDbUtils;
import com.lannerio.android.ui.GroupsChatActivity;
import com.lannerio.android.ui.KidConfirmActivity;
import com.lannerio.android.ui.KidsRecordActivity;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.SelectClassActivity;
import com.lannerio.android.ui.SelectContactsActivity;
import com.lannerio.android.ui.SettingActivity;
import com.lannerio.android.ui.SmsPreviewActivity;
import com.lannerio.android.ui.adapter.KidsRecordAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The kids jobs: the class list, pending kids, a kid's details, removing, moving, avatar, invites. */
public class KidsTest extends AppTest {

    /** Logs in, opens the kids tab and waits for class/kids to fill it. */
    private KidsRecordActivity openKids(int rows) {
        loginAs("13800000001", "123456");
        // Clicking the tab button makes the group create the kids activity, so kidsTab can only
        // find it after this click.
        current().findViewById(R.id.babyrecord_tab).performClick();
        KidsRecordActivity kids = kidsTab();
        // The rows arrive from the server after the tab starts, so the count is waited on rather
        // than read once; with three kids the count is 4 because the last row is the invite row.
        waitFor(() -> adapter(kids).getCount() == rows);
        return kids;
    }

    private KidsRecordActivity kidsTab() {
        // current() must be the tab host here, and the tab is fetched by its tab id from the
        // LocalActivityManager; if another activity is current, the cast throws
        // ClassCastException.
        return (KidsRecordActivity) ((ActivityGroup) current()).getLocalActivityManager()
                .getActivity(MainTabsActivity.TAB_BABYRECORD);
    }

    private KidsRecordAdapter adapter(KidsRecordActivity kids) {
        return (KidsRecordAdapter) ((ListView) kids.findViewById(R.id.lv_content)).getAdapter();
    }

    private View row(KidsRecordActivity kids, int position) {
        ListView list = kids.findViewById(R.id.lv_content);
        // Passing no convertView makes the adapter build a fresh row that is not attached to the
        // ListView, so the result shows the adapter's state for that position at call time, not
        // what is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** A click on the row's title: a pending kid opens its confirmation, a kid of the class expands. */
    private View clickTitle(KidsRecordActivity kids, int position) {
        View row = row(kids, position);
        row.findViewById(R.id.expandablelistitem_card_title).performClick();
        return row;
    }

    private KidConfirmActivity openDetails(KidsRecordActivity kids, int position) {
        // The details screen shows the kid's parents from the local database, so the test waits
        // until some parent row is stored for this kid id before opening it.
        long id = adapter(kids).getItem(position).getId();
        waitFor(() -> new ParentDbUtils().queryAllParentsByKid(id).size() > 0);
        // The detail link sits in the row's expanding content, so the title is clicked first on
        // the same detached row view.
        clickTitle(kids, position).findViewById(R.id.tv_kidsrecord_detail).performClick();
        waitFor(() -> current() instanceof KidConfirmActivity);
        return (KidConfirmActivity) current();
    }

    private void clickDialog(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        // Idling the main looper runs the work the button's listener posted before the caller
        // makes its checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject kidRow(int id) {
        // Reads the server store's current kids row for this id, so callers see what the app's
        // requests changed.
        return server.store.find("kids", "id", id);
    }

    @Test
    public void listsPendingKidsFirstThenTheClassKidsStoredWithTheirParents() {
        // Three kids plus the trailing invite row, which is why row 3 shows add_contacts.
        KidsRecordActivity kids = openKids(4);
        KidsRecordAdapter adapter = adapter(kids);
        // The pending kid (confirmed false) comes ahead of the confirmed ones, and only its row
        // shows the status label.
        assertEquals("朵朵", adapter.getItem(0).getName());
        assertFalse(adapter.getItem(0).confirmed);
        assertEquals("小明", adapter.getItem(1).getName());
        assertTrue(adapter.getItem(1).confirmed);
        assertEquals("小红", adapter.getItem(2).getName());
        assertEquals(View.VISIBLE, row(kids, 0).findViewById(R.id.tv_kid_status).getVisibility());
        assertEquals(View.VISIBLE, row(kids, 3).findViewById(R.id.add_contacts).getVisibility());
        // Only the two confirmed kids are stored locally; the pending one is not stored until it
        // is accepted.
        waitFor(() -> new KidRecordDbUtils().queryAllDatas().size() == 2);
        assertEquals("13900000001", new ParentDbUtils().queryAllParentsByKid(3001L).get(0).getMobile());

        // On a confirmed kid the title toggles the content on the same view: the first click opens
        // it and the second closes it.
        View row = clickTitle(kids, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.expandablelistitem_card_content).getVisibility());
        row.findViewById(R.id.expandablelistitem_card_title).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.expandablelistitem_card_content).getVisibility());
    }

    @Test
    public void acceptsAPendingKidAndTheRefreshedListHasIt() {
        KidsRecordActivity kids = openKids(4);
        // Row 0 is the pending kid, whose title opens the confirm screen instead of expanding.
        clickTitle(kids, 0);
        waitFor(() -> current() instanceof KidConfirmActivity);
        KidConfirmActivity confirm = (KidConfirmActivity) current();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.bt_kidconfirm_sure).getVisibility());
        // The family list has one parent here: a name row at 0 and its mobile row at 1.
        waitFor(() -> familyRows(confirm) == 2);
        assertEquals("13900000004", familyValue(confirm, 1).getText().toString());

        confirm.findViewById(R.id.bt_kidconfirm_sure).performClick();
        waitFor(confirm::isFinishing);
        // Accepting removes the pending mark from the server row of kid 3004.
        assertFalse(kidRow(3004).has("pending"));
        back();
        // After going back the list reloads with the same 4 rows, but the first one is now
        // confirmed, and the local store grows from 2 kids to 3.
        waitFor(() -> adapter(kids).getCount() == 4 && adapter(kids).getItem(0).confirmed);
        waitFor(() -> new KidRecordDbUtils().queryAllDatas().size() == 3);
    }

    @Test
    public void refusesAPendingKidWhoLeavesTheList() {
        KidsRecordActivity kids = openKids(4);
        clickTitle(kids, 0);
        waitFor(() -> current() instanceof KidConfirmActivity);
        KidConfirmActivity confirm = (KidConfirmActivity) current();
        confirm.findViewById(R.id.bt_kidconfirm_deny).performClick();
        waitFor(confirm::isFinishing);
        // Refusing takes the kid out of the class: its class_id becomes 0, so the reloaded list
        // drops to 3 rows.
        assertEquals(0, kidRow(3004).get("class_id").getAsInt());
        back();
        waitFor(() -> adapter(kids).getCount() == 3);
    }

    private int familyRows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.lv_familyinfo_list)).getAdapter().getCount();
    }

    /** The value of a family row: the even rows name a parent, the odd ones its mobile. */
    private TextView familyValue(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.lv_familyinfo_list);
        // Like row, this builds a detached row view from the family adapter and reads its value
        // text.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.tv_kid_value);
    }

    @Test
    public void showsAKidsDetailsAndCallsAParentAfterAsking() {
        KidsRecordActivity kids = openKids(4);
        // Position 1 is a confirmed kid, so the screen offers remove and hides the accept button.
        KidConfirmActivity details = openDetails(kids, 1);
        assertEquals("明明", ((TextView) details.findViewById(R.id.tv_kid_nick)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.bt_kidconfirm_remove).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.bt_kidconfirm_sure).getVisibility());
        assertEquals("小明妈妈", familyValue(details, 0).getText().toString());

        // Tapping the mobile row only asks first; no activity starts until the positive button is
        // pressed, and then an ACTION_CALL with a tel: URI for that mobile starts.
        familyValue(details, 1).performClick();
        assertNull(shadowOf(app()).peekNextStartedActivity());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getData().toString());
    }

    @Test
    public void removesAKidFromTheClassAfterConfirming() {
        KidsRecordActivity kids = openKids(4);
        KidConfirmActivity details = openDetails(kids, 1);
        // Emptying teacher 1001's class_ids on the server removes its right to the class, so the
        // first removal is refused with the deny toast and the screen stays open; the saved array
        // is put back afterwards.
        JsonObject teacher = server.store.find("users", "id", 1001);
        JsonElement classIds = teacher.get("class_ids");
        teacher.add("class_ids", new JsonArray());
        details.findViewById(R.id.bt_kidconfirm_remove).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> details.getString(R.string.tips_remove_fail_deny).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(details.isFinishing());

        teacher.add("class_ids", classIds);
        details.findViewById(R.id.bt_kidconfirm_remove).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(details::isFinishing);
        assertEquals(details.getString(R.string.tips_remove_success), ShadowToast.getTextOfLatestToast());
        // A successful removal sets the kid's class_id to 0 and closes the screen with the success
        // toast.
        assertEquals(0, kidRow(3001).get("class_id").getAsInt());
        back();
        waitFor(() -> adapter(kids).getCount() == 3);
        // The kid that stood at position 2 moves up to 1 in the reloaded list.
        assertEquals("小红", adapter(kids).getItem(1).getName());
        // the row opened was the removed kid's: the kid now in its place shows closed
        assertEquals(View.GONE, row(kids, 1).findViewById(R.id.expandablelistitem_card_content).getVisibility());
        // the invite row, shown in the list's reused view of the kid row that stood there, opens nothing
        ListView list = kids.findViewById(R.id.lv_content);
        // Idling lays the ListView out, so getChildAt returns the attached, recycled row views
        // rather than detached ones.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only visible children, so adapter position 2 is offset by the first
        // visible position.
        View invite = list.getChildAt(2 - list.getFirstVisiblePosition());
        assertEquals(View.VISIBLE, invite.findViewById(R.id.add_contacts).getVisibility());
        // A click on the invite row's title must not expand it; its add_contacts button starts the
        // contacts picker.
        invite.findViewById(R.id.expandablelistitem_card_title).performClick();
        assertEquals(View.GONE, invite.findViewById(R.id.expandablelistitem_card_content).getVisibility());
        invite.findViewById(R.id.add_contacts).performClick();
        assertEquals(SelectContactsActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void movesAKidToAnotherClassOfTheTeacher() {
        KidsRecordActivity kids = openKids(4);
        KidConfirmActivity details = openDetails(kids, 1);
        details.findViewById(R.id.bt_kidconfirm_remove_other).performClick();
        waitFor(() -> current() instanceof SelectClassActivity);
        ListView classes = current().findViewById(R.id.lv_classes_list);

        // Class position 0 is the kid's current class, 101, so choosing it only shows the
        // already-in toast.
        classes.performItemClick(null, 0, 0);
        assertEquals(current().getString(R.string.tips_always_in), ShadowToast.getTextOfLatestToast());
        Activity select = current();
        // remove(1) drops the array entry at index 1 of teacher 1001's class_ids, so the move to
        // class position 1 is refused. The kid stays in 101, and only the picker closes.
        server.store.find("users", "id", 1001).getAsJsonArray("class_ids").remove(1);
        classes.performItemClick(null, 1, 1);
        waitFor(() -> select.getString(R.string.tips_set_class_permission_deny).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(101, kidRow(3001).get("class_id").getAsInt());
        waitFor(select::isFinishing);
        assertFalse(details.isFinishing());

        // Adding 102 back restores the permission; back() must return to the same details screen
        // for the second try.
        server.store.find("users", "id", 1001).getAsJsonArray("class_ids").add(102);
        assertEquals(details, back());
        details.findViewById(R.id.bt_kidconfirm_remove_other).performClick();
        waitFor(() -> current() instanceof SelectClassActivity);
        Activity select2 = current();
        ((ListView) select2.findViewById(R.id.lv_classes_list)).performItemClick(null, 1, 1);
        // The successful move closes both screens, sets class_id to 102 and deletes the kid's
        // local record, since the kid left this class.
        waitFor(() -> select2.isFinishing() && details.isFinishing());
        assertEquals(102, kidRow(3001).get("class_id").getAsInt());
        assertNull(new KidRecordDbUtils().queryKidByKidId(3001));
        back();
        waitFor(() -> adapter(kids).getCount() == 3);
    }

    @Test
    public void changesAKidsAvatarThroughTheGalleryAndTheCrop() {
        KidsRecordActivity kids = openKids(4);
        KidConfirmActivity details = openDetails(kids, 1);
        // The avatar click starts an ACTION_PICK gallery intent; its result is fed back by hand.
        details.findViewById(R.id.iv_kid_avatar).performClick();
        Intent gallery = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(details).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The picked image URI makes the screen start a crop for that same URI; the 20x20 bitmap
        // in the crop result's data extra is what gets uploaded.
        Intent crop = shadowOf(app()).getNextStartedActivity();
        assertEquals("content://media/external/images/media/1", crop.getData().toString());
        shadowOf(details).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));

        // The upload is done once the server row holds an avatar URL under the server's base URL;
        // that same URL must then reach the local kid record and the list item.
        waitFor(() -> kidRow(3001).get("avatar").getAsString().startsWith(server.baseUrl()));
        String url = kidRow(3001).get("avatar").getAsString();
        waitFor(() -> url.equals(new KidRecordDbUtils().queryKidByKidId(3001).getAvatar()));
        waitFor(() -> url.equals(adapter(kids).getItem(1).getAvatar()));
    }

    /** The phone's contacts, as the contacts provider answers the picker's two queries. */
    public static class PhoneContacts extends QueryOnlyProvider {
        /**
         * Each row is id, display name and mobile; the third mobile is the one shown for the
         * pending kid's parent.
         */
        static final String[][] ROWS = {{"1", "张三", "13700000001"}, {"2", "李四", "13700000002"},
                {"3", "Amy", "13900000004"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The contacts query is answered in the caller's projection, with the id, the name and
            // 1 in the first three columns, so that projection must list its columns in that
            // order.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(projection);
                for (String[] r : ROWS) {
                    c.addRow(new Object[] {r[0], r[1], 1});
                }
                return c;
            }
            // Any other URI is taken as the phone query; a contact matches when the selection ends
            // with "= " and its id, and if no contact matches, the cursor is empty.
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.TYPE});
            for (String[] r : ROWS) {
                if (selection.endsWith("= " + r[0])) {
                    c.addRow(new Object[] {r[2], "2"});
                }
            }
            return c;
        }
    }

    @Test
    public void invitesTheSelectedContactsAndMarksThemAsInvited() {
        // Registering the provider under the contacts authority routes the picker's
        // ContentResolver queries to PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        KidsRecordActivity kids = openKids(4);
        // Storing this number as a local contact makes the picker mark that entry hasSended.
        Contacts invited = new Contacts();
        invited.setPhone_number("13700000001");
        new ContactsDbUtils().insertContact(invited);
        row(kids, 3).findViewById(R.id.add_contacts).performClick();
        waitFor(() -> current() instanceof SelectContactsActivity);
        Activity picker = current();
        // The picker shows a dialog first; its positive button must be pressed before the list is
        // read.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        ListView list = picker.findViewById(R.id.lv_content);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The list is ordered with the entry of initial z first, and that entry is the contact
        // stored above as invited.
        assertEquals("z", ((ContactBean) list.getAdapter().getItem(0)).initial);
        assertTrue(((ContactBean) list.getAdapter().getItem(0)).hasSended);
        assertFalse(((ContactBean) list.getAdapter().getItem(1)).hasSended);
        // Send stays disabled until a contact is selected; selecting the uninvited entry at
        // position 1 enables it.
        assertFalse(picker.findViewById(R.id.send_notice).isEnabled());

        list.performItemClick(null, 1, 1);
        assertTrue(picker.findViewById(R.id.send_notice).isEnabled());
        picker.findViewById(R.id.send_notice).performClick();
        waitFor(() -> current() instanceof SmsPreviewActivity);
        Activity preview = current();
        preview.findViewById(R.id.send_notice).performClick();
        // Sending from the preview closes both screens, and the server then holds exactly one
        // invite for class 101, with the selected mobile. The number is then stored locally as
        // invited.
        waitFor(() -> preview.isFinishing() && picker.isFinishing());
        assertEquals("13700000002", server.store.find("invites", "class_id", 101).get("mobile").getAsString());
        assertEquals(1, server.store.table("invites").size());
        waitFor(() -> new ContactsDbUtils().queryContactsByPhoneNumber("13700000002") != null);
    }

    @Test
    public void opensTheKidsFamilyChatOrToastsWhenTheKidHasNone() {
        // Kid 3002 gets cgroup_id -1, so it has no family chat. In the list it is at position 2,
        // whose chat link only toasts, while position 1 opens group 4002.
        server.store.find("kids", "id", 3002).addProperty("cgroup_id", -1);
        KidsRecordActivity kids = openKids(4);
        clickTitle(kids, 1).findViewById(R.id.tv_kidsrecord_chat).performClick();
        Intent chat = shadowOf(app()).getNextStartedActivity();
        assertEquals(GroupsChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(4002, chat.getIntExtra("group_id", 0));

        clickTitle(kids, 2).findViewById(R.id.tv_kidsrecord_chat).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(kids.getString(R.string.kid_chat_onetoone), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followsAClassSwitchAndACacheClearAndOpensTheSettings() {
        KidsRecordActivity kids = openKids(4);
        // title_class opens a dialog of classes; picking position 1 reloads the list for that
        // class, with two rows.
        kids.findViewById(R.id.title_class).performClick();
        ListView classes = ShadowDialog.getLatestDialog().findViewById(R.id.lv_classes_list);
        classes.performItemClick(null, 1, 1);
        waitFor(() -> adapter(kids).getCount() == 2 && "乐乐".equals(adapter(kids).getItem(0).getName()));

        // After the cache_clear broadcast, the list keeps only one row.
        AppContext.getInstance().sendBroadcast("cache_clear", 1048581);
        waitFor(() -> adapter(kids).getCount() == 1);

        kids.findViewById(R.id.setting).performClick();
        waitFor(() -> current() instanceof SettingActivity);
    }
}
