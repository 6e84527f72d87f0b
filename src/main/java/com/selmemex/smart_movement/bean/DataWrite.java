/*
 * Builds a 20-byte settings frame: a start marker, a command, the date and time, three body
 * values, four alarm values, four reminder values, an exercise target and a checksum.
 * InitDataBufForTest fills the fields with the current date and time and fixed values, and
 * encodeData then lays them out in order and adds the checksum. Call InitDataBufForTest or set the
 * fields first; otherwise every field except the start marker is 0.
 */
package com.selmemex.smart_movement.bean;

import java.util.Calendar;

public class DataWrite {
	byte UpdateFrameStart = (byte) 0xAA;
	byte UpdateFrameStop = (byte) 0xBB;

	byte UpdateCommand;
	byte UpdateYear;
	byte UpdateMonth;
	byte UpdateDay;
	byte UpdateHour;
	byte UpdateMin;
	byte UpdateSec;
	byte UpdateHeight;
	byte UpdateWeight;
	byte UpdateStepLength;
	byte UpdateAlarmClockDay;
	byte UpdateAlarmHour;
	byte UpdateAlarmMin;
	byte UpdateAlarmInterval;
	byte UpdateRemindDay;
	byte UpdateRemindStartHour;
	byte UpdateRemindStopHour;
	byte UpdateRemindInterval;
	byte UpdateDayExerciseTarget;

	public void InitDataBufForTest() {

		UpdateCommand = 0x00;
		Calendar c = Calendar.getInstance();

		// The year is stored as an offset from 2000, and the month is shifted from Calendar's
		// zero-based count to 1 through 12, so Calendar month 2 becomes 3.
		UpdateYear = (byte) (c.get(Calendar.YEAR) - 2000);
		UpdateMonth = (byte) (c.get(Calendar.MONTH) + 1);
		UpdateDay = (byte) c.get(Calendar.DAY_OF_MONTH);

		UpdateHour = (byte) c.get(Calendar.HOUR_OF_DAY);
		UpdateMin = (byte) c.get(Calendar.MINUTE);

		// 0xb4 is above 127, so it needs the cast and is held as the signed byte -76.
		UpdateHeight = (byte) 0xb4;
		UpdateWeight = 0x46;
		UpdateStepLength = 0x32;

		UpdateAlarmClockDay = (byte) 0xff;
		UpdateAlarmHour = 0x06;
		UpdateAlarmMin = 0x00;
		UpdateAlarmInterval = 0x1e;

		UpdateRemindDay = (byte) 0xff;
		UpdateRemindStartHour = 0x09;
		UpdateRemindStopHour = 0x13;
		UpdateRemindInterval = 0x1e;

		UpdateDayExerciseTarget = 0x05;
	}

	public byte[] encodeData() {
		byte[] encodedData = new byte[20];

		encodedData[0] = UpdateFrameStart;
		encodedData[1] = UpdateCommand;
		encodedData[2] = UpdateYear;
		encodedData[3] = UpdateMonth;
		encodedData[4] = UpdateDay;
		encodedData[5] = UpdateHour;
		encodedData[6] = UpdateMin;
		encodedData[7] = UpdateHeight;
		encodedData[8] = UpdateWeight;
		encodedData[9] = UpdateStepLength;
		encodedData[10] = UpdateAlarmClockDay;
		encodedData[11] = UpdateAlarmHour;
		encodedData[12] = UpdateAlarmMin;
		encodedData[13] = UpdateAlarmInterval;
		encodedData[14] = UpdateRemindDay;
		encodedData[15] = UpdateRemindStartHour;
		encodedData[16] = UpdateRemindStopHour;
		encodedData[17] = UpdateRemindInterval;
		encodedData[18] = UpdateDayExerciseTarget;

		// The checksum adds bytes 0 through 18 as unsigned values; for example 0xAA, held as -86,
		// adds 256 + (-86) = 170.
		byte crc = 0;
		int sum = 0;
		for (int iii = 0; iii < 19; iii++) {
			if (encodedData[iii] >= 0)
				sum += encodedData[iii];
			else {
				sum += 256;
				sum += (int) encodedData[iii];
			}
		}
		// Only the low 8 bits are kept: a sum of 300 gives 44, and results above 127 become
		// negative bytes after the cast.
		crc = (byte) (sum % 256);

		encodedData[19] = crc;
		return encodedData;
	}
}
