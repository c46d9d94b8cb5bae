package com.talvefen.Microwell;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.bean.ChicoNetworkStatus;
import com.talvefen.Microwell.bean.HardwareAirStatus;
import com.talvefen.Microwell.bean.HardwareTstStatus;
import com.talvefen.Microwell.bean.MessageItem;
import com.talvefen.Microwell.bean.TimingItem;
import com.talvefen.Microwell.hardware.ErrorParser;
import com.talvefen.Microwell.util.ChicoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.*;

/** The rules of the status strings, of the fault codes, of the cloud's replies as beans and of the device types. */
@RunWith(RobolectricTestRunner.class)
public class StatusRulesTest {

    @Test
    public void airStatusReadsEachFieldAtItsPositionAndSkipsBadTimers() {
        // Fields are read by comma position, so the empty fields 5, 7 and 8 must still count.
        // Timers come from fields 4, 6 and 9. The test expects the timers holding 08:00 and 22:15,
        // and nothing from the one that starts with 0 or from the empty fields.
        HardwareAirStatus s = HardwareAirStatus.getStatus(
                "025,1,2,9,1;0;08:00;26,,0;1;09:30,,,1;1;22:15;18,0,0,0,0,1,0,0,0,26.5,1");
        assertEquals("025", s.temperature);
        assertTrue(s.isPower());
        assertEquals(2, s.getAirVolumeId());
        assertEquals(4, s.getWorkModeId());
        // Field 18 comes back as text, with no conversion to a number.
        assertEquals("26.5", s.temperature_set);
        assertTrue(s.hasAlarm());
        List<TimingItem> timers = s.getTimingList();
        assertEquals(2, timers.size());
        assertEquals("08:00", timers.get(0).getTimingTime());
        assertEquals("22:15", timers.get(1).getTimingTime());
        // This is the timer taken from field 9, after the dropped and empty fields.
        assertEquals("6", timers.get(1).getDeviceType());
    }

    @Test
    public void airStatusKeepsDefaultsWhereTheStringEnds() {
        // Only four fields, the last two empty. Everything the string doesn't reach keeps its
        // default: work mode 1, air volume 0, no alarm and no timers.
        HardwareAirStatus s = HardwareAirStatus.getStatus("020,0,,");
        assertFalse(s.isPower());
        assertEquals(0, s.getAirVolumeId());
        assertEquals(1, s.getWorkModeId());
        assertFalse(s.hasAlarm());
        assertTrue(s.getTimingList().isEmpty());
    }

    @Test
    public void faultCodesAboveHundredRaiseAndOthersClear() {
        // A code above 100 names the raised fault, and the same code minus 100 names its clearing,
        // so 115 and 15 pair up. 100 alone gives the bare clearing text. A non-number gives null.
        assertEquals("低温报警", ErrorParser.getErrorName("115"));
        assertEquals("低温报警恢复", ErrorParser.getErrorName("15"));
        assertEquals("恢复", ErrorParser.getErrorName("100"));
        assertNull(ErrorParser.getErrorName("x"));
        assertFalse(ErrorParser.isErrorFormat(null));
    }

    @Test
    public void thermostatStatusReadsItsFieldsAndWorkModes() {
        // Field 0 is the current temperature and field 4 the set one. The loop fills fields 5 to
        // 35 with 9, except fields 31 and 34, which get 1, so the string has 36 fields.
        StringBuilder csv = new StringBuilder("-05,1,0,1,-18");
        for (int i = 5; i < 36; i++) {
            csv.append(',').append(i == 31 ? "1" : i == 34 ? "1" : "9");
        }
        HardwareTstStatus s = HardwareTstStatus.getStatus(csv.toString());
        assertEquals("-05", s.temperature);
        assertEquals("-18", s.settemperature);
        // The alarm and the work modes come from the tail built above. The five-field string below
        // has no tail, so it gives no alarm and the reverse mode array.
        assertTrue(s.hasAlarm());
        boolean[] modes = s.getWorkMode();
        assertArrayEquals(new boolean[] {false, true, false, true}, modes);
        HardwareTstStatus shortOne = HardwareTstStatus.getStatus("20,0,1,0,5");
        assertFalse(shortOne.hasAlarm());
        assertArrayEquals(new boolean[] {true, false, true, false}, shortOne.getWorkMode());
    }

    @Test
    public void cloudRepliesAsBeansLoseTheirTimestampAndKeepTheirType() {
        ChicoNetworkStatus status = JSON.parseObject(
                "{\"online\":\"1\",\"ip\":\"127.0.0.1\",\"s00\":\"1474431644719,025,1,2\",\"datas\":null}",
                ChicoNetworkStatus.class);
        // trimTime drops the leading millisecond timestamp, so "1474431644719,025,1,2" becomes
        // "025,1,2".
        status.trimTime();
        assertEquals("025,1,2", status.getS00());
        List<ChicoDevice> devices = JSON.parseArray("[{\"id\":\"a0b1c2d3e4f5\",\"type\":\"13\",\"title\":\"\","
                + "\"online\":\"1\",\"s00\":\"1474431644719,1,2\"},{\"id\":\"b0b1c2d3e4f5\",\"type\":\"5\","
                + "\"title\":\"A very long device name\",\"online\":\"0\",\"s00\":\"25,1,2\"}]", ChicoDevice.class);
        Context context = RuntimeEnvironment.getApplication();
        ChicoDevice dehumidifier = devices.get(0);
        // The list's beans come back trimmed with no trimTime call. The second device's first
        // field, 25, is no timestamp and stays.
        assertEquals("1,2", dehumidifier.getS00());
        assertTrue(dehumidifier.isOnline());
        // An empty title falls back to the type's name plus the last six characters of the id:
        // a0b1c2d3e4f5 gives d3e4f5.
        assertEquals("Dehumidifier-d3e4f5", dehumidifier.getTitle(context));
        ChicoDevice thermostat = devices.get(1);
        assertEquals("25,1,2", thermostat.getS00());
        assertFalse(thermostat.isOnline());
        // A long title is cut to its first 14 characters, so "A very long device name" becomes "A
        // very long de".
        assertEquals("A very long de", thermostat.getTitle(context));
        assertEquals(R.string.device_temperature_control, thermostat.getDisPlayType());
        assertEquals(R.drawable.device_icon_tst_selector, ChicoUtil.getDrawableByDeviceType("5"));
        assertEquals(R.drawable.device_icon_air_selector, ChicoUtil.getDrawableByDeviceType("13"));
        // Each of these six types must count as supported, and 7 must not.
        for (String type : new String[] {"4", "5", "6", "13", "14", "15"}) {
            assertTrue(type, ChicoUtil.isSupportType(type));
        }
        assertFalse(ChicoUtil.isSupportType("7"));

        TimeZone zone = TimeZone.getDefault();
        // The expected text is in UTC+8, so the zone is pinned here. The default zone is shared by
        // the whole JVM, so finally puts it back even when an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            MessageItem item = JSON.parseObject("{\"create_time\":1474431644719,\"content\":\"115\"}", MessageItem.class);
            assertEquals("2016-09-21 12:20:44", item.getTimeString());
            assertEquals("2016-09-21 12:20", item.getDay() + " " + item.getHour());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
