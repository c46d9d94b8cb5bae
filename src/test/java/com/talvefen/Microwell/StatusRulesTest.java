package com.talvefen.Microwell;

import com.talvefen.Microwell.bean.HardwareAirStatus;
import com.talvefen.Microwell.bean.TimingItem;
import com.talvefen.Microwell.hardware.ErrorParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;

/** The rules of the air conditioner's status string and of the fault codes. */
@RunWith(RobolectricTestRunner.class)
public class StatusRulesTest {

    @Test
    public void airStatusReadsEachFieldAtItsPositionAndSkipsBadTimers() {
        HardwareAirStatus s = HardwareAirStatus.getStatus(
                "025,1,2,9,1;0;08:00;26,,0;1;09:30,,,1;1;22:15;18,0,0,0,0,1,0,0,0,26.5,1");
        assertEquals("025", s.temperature);
        assertTrue(s.isPower());
        assertEquals(2, s.getAirVolumeId());
        assertEquals(4, s.getWorkModeId());
        assertEquals("26.5", s.temperature_set);
        assertTrue(s.hasAlarm());
        List<TimingItem> timers = s.getTimingList();
        assertEquals(2, timers.size());
        assertEquals("08:00", timers.get(0).getTimingTime());
        assertEquals("22:15", timers.get(1).getTimingTime());
        assertEquals("6", timers.get(1).getDeviceType());
    }

    @Test
    public void airStatusKeepsDefaultsWhereTheStringEnds() {
        HardwareAirStatus s = HardwareAirStatus.getStatus("020,0,,");
        assertFalse(s.isPower());
        assertEquals(0, s.getAirVolumeId());
        assertEquals(1, s.getWorkModeId());
        assertFalse(s.hasAlarm());
        assertTrue(s.getTimingList().isEmpty());
    }

    @Test
    public void faultCodesAboveHundredRaiseAndOthersClear() {
        assertEquals("低温报警", ErrorParser.getErrorName("115"));
        assertEquals("低温报警恢复", ErrorParser.getErrorName("15"));
        assertEquals("恢复", ErrorParser.getErrorName("100"));
        assertNull(ErrorParser.getErrorName("x"));
        assertFalse(ErrorParser.isErrorFormat(null));
    }
}
