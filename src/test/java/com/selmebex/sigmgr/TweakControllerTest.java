/*
 * Integration tests of TweakController against the database: each test writes rows under sig ids
 * prefixed by its own run value, then checks tweaks, lookups, forgetting, comments and bulk reads
 * through the controller or its dao.
 */
package com.selmebex.sigmgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Needs the database of scripts/setup.sh; each test uses its own signature ids. */
class TweakControllerTest {
	static final TweakController tc = new TweakController();
	/**
	 * JUnit makes a new instance for each test, so each test gets its own nanosecond prefix and
	 * never sees another test's rows.
	 */
	final String run = "T" + System.nanoTime();

	@Test
	void putThenGetTweak() throws Exception {
		tc.getIfExistsElsePut(run + "-before-put", run + "-Ring");
		String tweak = tc.putTweak(run + "-put");
		assertEquals(1, tc.bulkRead(0, 10, null, null, run + "-Ring", null, null, null, null, null, null).length);
		// Fails the test with NumberFormatException unless the tweak is a decimal long.
		Long.parseLong(tweak);
		assertEquals(tweak, tc.getTweak(run + "-put"));
		// A sig id that was never stored gives an empty string, not null.
		assertEquals("", tc.getTweak(run + "-never-put"));
	}

	@Test
	void getIfExistsElsePutGivesTheStoredTweakTheSecondTime() {
		String first = tc.getIfExistsElsePut(run + "-sig", "RingA-KeyA-1.0");
		assertNotEquals("", first);
		assertEquals(first, tc.getIfExistsElsePut(run + "-sig", "RingA-KeyA-1.0"));
	}

	@Test
	void getIfExistsElsePutAddsNoRowWhenTwoShareTheSigId() throws Exception {
		tc.putTweak(run + "-twice");
		tc.putTweak(run + "-twice");
		// With two rows under one sig id the lookup throws, and the count below shows that no
		// third row was added.
		assertThrows(IllegalStateException.class, () -> tc.getIfExistsElsePut(run + "-twice", "RingA-KeyA-1.0"));
		assertEquals(2, tc.bulkRead(0, 10, run + "-twice", null, null, null, null, null, null, null, null).length);
	}

	@Test
	void forgetTweakLeavesNoTweak() {
		tc.getIfExistsElsePut(run + "-forget", "RingA-KeyA-1.0");
		assertEquals(1, tc.forgetTweak(run + "-forget", "revoked"));
		assertEquals("", tc.getTweak(run + "-forget"));
		// A forgotten sig id stays empty; no new tweak is made for it.
		assertEquals("", tc.getIfExistsElsePut(run + "-forget", "RingA-KeyA-1.0"));
	}

	@Test
	void addCommentStampsTheSecondCommentAndBulkReadFindsByKeyContextPrefix() throws Exception {
		tc.getIfExistsElsePut(run + "-c", run + "-Ring-Key-1.0");
		tc.getIfExistsElsePut(run + "-d", run + "-Ring-Key-2.0");
		tc.getIfExistsElsePut(run + "-e", "Other" + run);
		assertEquals(1, tc.addComment(run + "-c", "first"));
		assertEquals(1, tc.addComment(run + "-c", "second"));

		// The run-Ring prefix matches -c and -d but not -e, whose key context starts with Other.
		Tweak[] found = tc.bulkRead(0, 10, null, 1, run + "-Ring", null, null, null, null, null, null);
		assertEquals(2, found.length);
		assertEquals(run + "-c", found[0].getSigId());
		assertEquals(run + "-d", found[1].getSigId());
		assertTrue(found[1].toString().matches(".*createTime=\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d.*"), found[1].toString());
		// The first comment is kept as given; the second gets a yyyy/MM/dd HH:mm:ss stamp, and
		// each ends with a bar.
		assertTrue(found[0].toString().matches(".*comment=first\\|\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2} second\\|.*"),
				found[0].toString());
	}

	@Test
	void daoUpdateChangesTheTweak() throws Exception {
		TweakDao dao = tc.dao;
		dao.getIfExistsElsePut(run + "-u", "111", "RingU");
		Tweak stored = dao.bulkRead(0, 1, run + "-u", null, null, null, null, null, null, null, null)[0];
		stored.setTweak("222");
		assertEquals(1, dao.update(stored));
		assertEquals("222", dao.getTweakBySigId(run + "-u").getTweak());
	}
}
