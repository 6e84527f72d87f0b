package com.selmemex.smart_movement.band;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.selmemex.smart_movement.bean.HistoryHour;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.FormatHelper;
import com.selmemex.smart_movement.helper.SyncResultHelper;
import com.selmemex.smart_movement.helper.VersionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** How SyncResultHelper turns the band's record replies into hour rows. */
@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** A record reply: day, first hour, six 16-bit values. */
	private static byte[] record(int command, Calendar day, int first, int... values) {
		byte[] frame = new byte[20];
		frame[0] = (byte) command;
		frame[1] = (byte) (day.get(Calendar.YEAR) / 100);
		frame[2] = (byte) (day.get(Calendar.YEAR) % 100);
		frame[3] = (byte) (day.get(Calendar.MONTH) + 1);
		frame[4] = (byte) day.get(Calendar.DAY_OF_MONTH);
		frame[5] = (byte) first;
		for (int i = 0; i < 6; i++) {
			frame[6 + 2 * i] = (byte) (values[i] >> 8);
			frame[7 + 2 * i] = (byte) values[i];
		}
		return frame;
	}

	private static List<String> rows(List<HistoryHour> list, boolean sleep) {
		List<String> out = new ArrayList<>();
		for (HistoryHour h : list)
			out.add(FormatHelper.sdf_yyyy_MM_dd_HH.format(h.getDate().getTime()) + "="
					+ (sleep ? Integer.toHexString(h.getSleepGrade()) + "/" + h.getAgreement() : h.getStep()));
		return out;
	}

	@Test
	public void emptyRecordsAndNoDataHours() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		String d = FormatHelper.sdf_yyyy_MM_dd.format(day.getTime()) + " ";
		VersionHelper.setVersionWatch("20170301.H03.1.2");
		DeviceHelper.saveDefaultDevice(DeviceHelper.TYPE_DEVICE_H03_PRO);

		byte[] empty = new byte[20];
		java.util.Arrays.fill(empty, (byte) 0xff);
		empty[0] = (byte) 0x93;
		assertNull(SyncResultHelper.parseActivity(context, empty));
		assertNull(SyncResultHelper.parseSleep(empty, false));

		byte[] steps = record(0x93, day, 12, 300, 0xffff, 0, 0xffff, 65000, 0xffff);
		assertEquals(List.of(d + "12=300", d + "14=0", d + "16=65000"),
				rows(SyncResultHelper.parseActivity(context, steps), false));
		DeviceHelper.saveDefaultDevice(DeviceHelper.TYPE_DEVICE_SH09); // keeps today's no-data hours as 0
		assertEquals(3, SyncResultHelper.parseActivity(context, steps).size());
		Calendar today = Calendar.getInstance();
		String t = FormatHelper.sdf_yyyy_MM_dd.format(today.getTime()) + " ";
		assertEquals(List.of(t + "00=5", t + "01=0", t + "02=0", t + "03=0", t + "04=0", t + "05=0"),
				rows(SyncResultHelper.parseActivity(context, record(0x93, today, 0, 5, 0xffff, 0xffff,
						0xffff, 0xffff, 0xffff)), false));

		byte[] sleep = record(0x91, day, 0, 0xaa55, 0xffff, 0x1230, 0, 0xffff, 0xffff);
		assertEquals(List.of(d + "00=aa55/1", d + "02=1230/1", d + "03=0/1"),
				rows(SyncResultHelper.parseSleep(sleep, false), true));

		assertArrayEquals(new int[] { 3, 7, 2016, 4, 1 }, SyncResultHelper.parseActivityCount(
				new byte[] { (byte) 0x90, 3, 7, 20, 16, 4, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }));
	}

	@Test
	public void oldAndNewFormats() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		String d = FormatHelper.sdf_yyyy_MM_dd.format(day.getTime()) + " ";

		// sleep: new firmware sends four quarter levels; SH08 before 2015-09-28 sends 0-100 per hour
		byte[] sleep = record(0x91, day, 6, 0x0a05, 73, 100, 250, 0, 0xffff);
		assertEquals(List.of(d + "06=a05/1", d + "07=49/1", d + "08=64/1", d + "09=fa/1", d + "10=0/1"),
				rows(SyncResultHelper.parseSleep(sleep, false), true));
		assertEquals(List.of(d + "06=aaaa/1", d + "07=7777/1", d + "08=aaaa/1", d + "09=aaaa/1",
				d + "10=0/1", d + "11=aaaa/1"), rows(SyncResultHelper.parseSleep(sleep, true), true));

		// steps: before 2015-08-04 firmware, values above 0xff00 carry a sleep grade instead
		byte[] steps = record(0x93, day, 18, 120, 0xff05, 0xff00, 0, 0, 0);
		VersionHelper.setVersionWatch("20150801.SH08.1");
		List<HistoryHour> old = SyncResultHelper.parseActivity(context, steps);
		assertEquals(List.of(d + "18=120", d + "19=0", d + "20=0", d + "21=0", d + "22=0", d + "23=0"), rows(old, false));
		assertEquals(5, old.get(1).getSleepGrade());
		VersionHelper.setVersionWatch("20170301.H03.1.2");
		assertEquals(List.of(d + "18=120", d + "19=65285", d + "20=65280", d + "21=0", d + "22=0", d + "23=0"),
				rows(SyncResultHelper.parseActivity(context, steps), false));
	}
}
