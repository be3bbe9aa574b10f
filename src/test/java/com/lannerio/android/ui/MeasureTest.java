/*
 * Drives the kid-record features end to end through the app's screens against the AppTest server:
 * leave days on a calendar, a weight read from a Bluetooth scale advert, a temperature read from a
 * paired thermometer's socket, and the count of students across all classes. Each measuring test
 * logs in and uses kidRow to expand the row of kid 3001, whose buttons open the measuring screens.
 * Saved data goes to the server's store, which the tests poll with waitFor. Results come back into
 * calendar cells, found by the tag that MonthPagerView.dayKey gives each day. In both Bluetooth
 * tests the adapter and device shadows are set up before the measuring screen opens.
 */
package com.lannerio.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lannerio.android.AppTest;
import com.lannerio.android.R;
import com.lannerio.android.datastatistics.StatisticsAllStudentActivity;
import com.lannerio.android.db.common.Kid;
import com.lannerio.android.ui.adapter.KidsRecordAdapter;
import com.lannerio.android.ui.widget.calendarview.MonthPagerView;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The kid's leave calendar, weight, temperature, and the statistics of all students. */
public class MeasureTest extends AppTest {

    /**
     * Builds the calendar's cell key for a day of the current month, so day(1) and day(2) always
     * name days in today's month.
     */
    private static int day(int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return MonthPagerView.dayKey(c);
    }

    /** Logs in, opens the kids tab and expands the row of 小明 (kid 3001). */
    private View kidRow() {
        loginAs("13800000001", "123456");
        current().findViewById(R.id.babyrecord_tab).performClick();
        Activity kids = ((ActivityGroup) current()).getLocalActivityManager().getActivity(MainTabsActivity.TAB_BABYRECORD);
        ListView list = kids.findViewById(R.id.lv_content);
        // The adapter must hold all four rows before index 1 is read; the assertion pins that row
        // to kid 3001, which is why the server keys below start with 3001.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals(3001L, ((KidsRecordAdapter) list.getAdapter()).getItem(1).getId().longValue());
        // getView is given no view to reuse, so it builds a row for position 1; clicking its card
        // title expands it so that the leave, weight and temperature buttons can be clicked.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.expandablelistitem_card_title).performClick();
        return row;
    }

    private TextView cell(Activity calendar, int day) {
        // findViewWithTag matches the boxed int against each cell's tag and returns null when no
        // cell has that day key.
        return calendar.findViewById(R.id.calendar_view).findViewWithTag(day);
    }

    @Test
    public void marksAndUnmarksLeaveDaysAndShowsTheTipOnce() {
        // Seeds one leave for kid 3001 on day 1 before login, so the calendar opens with that day
        // already marked.
        JsonObject leave = new JsonObject();
        leave.addProperty("id", 1);
        leave.addProperty("leave_id", 1);
        leave.addProperty("kid_id", 3001);
        leave.addProperty("clase_id", 101);
        leave.addProperty("leave_date", day(1));
        server.store.add("leaves", leave);
        View row = kidRow();
        row.findViewById(R.id.tv_kidsrecord_leave).performClick();
        waitFor(() -> current() instanceof CalendarSelectActivity);
        Activity calendar = current();
        // The print tip is shown on this first opening; its message is checked and it is dismissed
        // before the cells are read.
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(calendar.getString(R.string.tips_calendar_print), shadowOf(tip).getMessage().toString());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> cell(calendar, day(1)).getText().toString().contains("请假"));

        // A click on an unmarked day stores a leave on the server and marks the cell, and a click
        // on the seeded day 1 deletes its record and clears the mark, so one click toggles a day.
        cell(calendar, day(2)).performClick();
        waitFor(() -> server.store.find("leaves", "leave_date", day(2)) != null);
        waitFor(() -> cell(calendar, day(2)).getText().toString().contains("请假"));
        cell(calendar, day(1)).performClick();
        waitFor(() -> server.store.find("leaves", "leave_date", day(1)) == null);
        waitFor(() -> !cell(calendar, day(1)).getText().toString().contains("请假"));

        back();
        // reset clears the latest dialog, so the null below proves the reopened calendar raised no
        // tip: the tip appears only once.
        ShadowAlertDialog.reset();
        row.findViewById(R.id.tv_kidsrecord_leave).performClick();
        // The second condition waits for a new calendar instance, not the one just left.
        waitFor(() -> current() instanceof CalendarSelectActivity && current() != calendar);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void weighsFromTheScaleAdvertSavesAndShowsTheWeightsByDay() {
        // BLE is reported present, and the adapter is enabled and discoverable, before the
        // weighing screen opens.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(bluetooth).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        kidRow().findViewById(R.id.tv_kidsrecord_weight).performClick();
        waitFor(() -> current() instanceof MeasureWeightActivity);
        Activity weigh = current();
        // With no reading yet the screen shows the no-scale tip; the wait below checks that the
        // first valid advert closes it.
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(weigh.getString(R.string.tips_no_weighting_scale), shadowOf(buy).getMessage().toString());

        // bytes 23-24 the weight in 0.1 kg, high byte first; byte 26 the low byte of 23+24+25
        byte[] advert = new byte[30];
        // The weight bytes 0x01 0xF4 make 500 tenths, that is 50.0 kg; the check byte is 0x01 +
        // 0xF4 + 0x05 = 250 (0xFA), which fits in one byte.
        advert[22] = (byte) 0xff;
        advert[23] = 0x01;
        advert[24] = (byte) 0xF4;
        advert[25] = 0x05;
        advert[26] = (byte) (0x01 + 0xF4 + 0x05);
        // Hands the advert straight to the single LE scan callback the screen registered, as if
        // the scale at that address had broadcast it with an RSSI of -40.
        shadowOf(bluetooth).getSingleLeScanCallback().onLeScan(bluetooth.getRemoteDevice("00:11:22:33:44:55"), -40, advert);
        waitFor(() -> !buy.isShowing());

        // Saving stores a measure keyed by kid id and kind, and its weight is the 50.0 decoded
        // from the advert.
        weigh.findViewById(R.id.save_weight).performClick();
        waitFor(() -> server.store.find("measures", "key", "3001/weight") != null);
        assertEquals(50.0f, server.store.find("measures", "key", "3001/weight").get("weight").getAsFloat(), 0.001f);
        weigh.findViewById(R.id.check_weight).performClick();
        waitFor(() -> current() instanceof CalendarWeightActivity);
        Activity calendar = current();
        Calendar today = Calendar.getInstance();
        // The weight calendar shows today's saved value in today's cell, with one decimal and the
        // kg unit.
        waitFor(() -> cell(calendar, MonthPagerView.dayKey(today)).getText().toString().contains("50.0kg"));
    }

    /** The screen's link to the thermometer, once its connect thread has one. */
    private static BluetoothSocket socket(Activity measure) {
        try {
            // The connection is kept in a private field that is read by reflection; it stays null
            // until a connection is made, after which the thread's own mmSocket field holds the
            // socket.
            Field thread = MeasureTemperatureActivity.class.getDeclaredField("mConnectedThread");
            thread.setAccessible(true);
            Object connect = thread.get(measure);
            if (connect == null) {
                return null;
            }
            Field socket = connect.getClass().getDeclaredField("mmSocket");
            socket.setAccessible(true);
            return (BluetoothSocket) socket.get(connect);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test at once, rather than returning null and leaving
            // waitFor to spin.
            throw new AssertionError(e);
        }
    }

    @Test
    public void takesATemperatureFromTheThermometerAndShowsItsHistory() throws Exception {
        // kidRow is called only to log in and load the kids; the temperature screen is then
        // started directly with a Kid extra for id 3001.
        kidRow();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice thermometer = bluetooth.getRemoteDevice("00:11:22:33:44:66");
        // Sets the thermometer up as the one bonded device, with this name, before the screen
        // starts.
        shadowOf(thermometer).setName("DT-806B");
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(thermometer));
        Kid kid = new Kid();
        kid.setId(3001L);
        kid.setName("小明");
        // nothing in the app reaches this screen: it is started as the kid row would
        app().startActivity(new Intent(app(), MeasureTemperatureActivity.class).putExtra("kids_info", kid)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        waitFor(() -> current() instanceof MeasureTemperatureActivity);
        MeasureTemperatureActivity measure = (MeasureTemperatureActivity) current();

        // Waits until the connect thread exists and its shadow socket reports connected, so that
        // the feeder writes into a live stream.
        waitFor(() -> socket(measure) != null && socket(measure).isConnected());
        // The reading arrives as ASCII text; 36.75 is shown as 36.7, so the screen keeps one
        // decimal without rounding up.
        shadowOf(socket(measure)).getInputStreamFeeder().write("36.75".getBytes("US-ASCII"));
        TextView temp = measure.findViewById(R.id.temp);
        waitFor(() -> "36.7℃".equals(temp.getText().toString()));

        // The temperature screen reuses the weight screen's save and check button ids; saving
        // stores the key 3001/temperature.
        measure.findViewById(R.id.save_weight).performClick();
        waitFor(() -> server.store.find("measures", "key", "3001/temperature") != null);
        measure.findViewById(R.id.check_weight).performClick();
        waitFor(() -> current() instanceof CalendarTemperatureActivity);
        Activity calendar = current();
        waitFor(() -> cell(calendar, MonthPagerView.dayKey(Calendar.getInstance())).getText().toString().contains("36.7℃"));
    }

    @Test
    public void countsTheKidsOfAllTheTeachersClasses() {
        loginAs("13800000001", "123456");
        current().findViewById(R.id.babyrecord_tab).performClick();
        ((ActivityGroup) current()).getLocalActivityManager().getActivity(MainTabsActivity.TAB_BABYRECORD)
                .findViewById(R.id.setting).performClick();
        waitFor(() -> current() instanceof SettingActivity);
        current().findViewById(R.id.rl_data_statistics).performClick();
        waitFor(() -> current() instanceof StatisticsAllStudentActivity);
        Activity statistics = current();
        ListView list = statistics.findViewById(R.id.lv_show_student);
        // The adapter is null until the statistics arrive; the three rows are the kids of all the
        // teacher's classes, and the total line repeats that count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("所有班级总人数为：3", ((TextView) statistics.findViewById(R.id.tv_show_num)).getText().toString());
        // Row 2 is the last of the three and is checked for its student and class names.
        View last = list.getAdapter().getView(2, null, list);
        assertEquals("乐乐", ((TextView) last.findViewById(R.id.tv_statistics_student_name)).getText().toString());
        assertEquals("中二班", ((TextView) last.findViewById(R.id.tv_statistics_class_name)).getText().toString());
    }
}
