package com.selmemex.smart_movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selmemex.smart_movement.bean.ImgVersion;
import com.selmemex.smart_movement.helper.CalendarHelper;
import com.selmemex.smart_movement.helper.VersionHelper;

import org.junit.Test;

/** The version rules the update checks rest on. */
public class VersionRuleTest {

	@Test
	public void appVersionIsNewerSegmentBySegment() {
		assertTrue(VersionHelper.isNewVersion("1.0", "1.1"));
		assertTrue(VersionHelper.isNewVersion("v1.9", "v1.10")); // numbers, not text
		assertTrue(VersionHelper.isNewVersion("1.9.9", "2.0.0"));
		assertFalse(VersionHelper.isNewVersion("1.1", "1.0"));
		assertFalse(VersionHelper.isNewVersion("1.0", "1.0"));
		assertFalse(VersionHelper.isNewVersion("1.2", "1.2.1")); // segment counts differ
		assertFalse(VersionHelper.isNewVersion("1.0.0.1", "1.0.0.2")); // only three segments count
	}

	@Test
	public void firmwareVersionIsNewerByDate() {
		ImgVersion current = VersionHelper.parserImgVersion("20141219.H03.1");
		ImgVersion server = VersionHelper.parserImgVersion("20150105.H03.1.2");
		assertEquals("H03", server.getType());
		assertEquals("2", server.getVersion());
		assertNull(current.getVersion());
		assertTrue(CalendarHelper.isDate1AfterDate2(server.getDate(), current.getDate()));
		assertFalse(CalendarHelper.isDate1AfterDate2(current.getDate(), current.getDate()));
		assertNull(VersionHelper.parserImgVersion("H03"));
		assertNull(VersionHelper.parserImgVersion(null));
	}
}
