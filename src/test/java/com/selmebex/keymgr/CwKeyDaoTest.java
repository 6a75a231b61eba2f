/*
 * Runs CwKeyDao against a live database. Each test writes rows under a key ring id made unique by
 * the nanosecond clock, then checks create, read, update, delete and the two paged reads. Results
 * are compared field by field and, for status and times, through CwKey.toString.
 */
package com.selmebex.keymgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Needs the database of scripts/setup.sh; each test makes its own rows. */
class CwKeyDaoTest {
	static CwKeyDao dao;
	/**
	 * A new ring for each test instance keeps rows from other tests and earlier runs out of the
	 * ring-filtered reads.
	 */
	final String ring = "DaoRing" + System.nanoTime();

	@BeforeAll
	static void initialize() {
		dao = new CwKeyDao();
		dao.initialize();
	}

	CwKey created(String keyId, String version) {
		CwKey key = new CwKey();
		key.setKeyRingId(ring);
		key.setKeyId(keyId);
		key.setVersion(version);
		key.setKey("c2VjcmV0");
		key.setMasterKeyProvider("AWS");
		key.setDescription("first");
		// create must report one row written; status and the times are left unset here.
		assertEquals(1, dao.create(key));
		return key;
	}

	CwKey read(String keyId, String version) {
		CwKey probe = new CwKey();
		probe.setKeyRingId(ring);
		probe.setKeyId(keyId);
		probe.setVersion(version);
		return dao.read(probe);
	}

	CwKey[] byRing(Integer status) {
		// Going by the reads in these tests, the first two arguments are an exclusive lower id
		// bound and a row count, the third is a status filter, and the tenth to twelfth are ring,
		// key id and version. null leaves a criterion out.
		return dao.bulkRead(0, 10, status, null, null, null, null, null, null, ring, null, null);
	}

	@Test
	void createReadUpdateDelete() {
		created("K", "1.0");
		CwKey key = read("K", "1.0");
		assertTrue(key.getId() > 0);
		assertEquals("c2VjcmV0", key.getKey());
		assertEquals("AWS", key.getMasterKeyProvider());

		key.setDescription("second");
		assertEquals(1, dao.update(key));
		assertEquals("second", byRing(null)[0].getDescription());

		assertEquals(1, dao.delete(key));
		// Delete keeps the row but sets its status to 0. With status 1 nothing matches, so
		// bulkRead returns null, while a read with status 0 finds the row.
		assertNull(byRing(1));
		assertTrue(byRing(0)[0].toString().contains("status=0"));
	}

	static void assertTimeOfDay(CwKey key, String field) {
		// The pattern requires a time of day with a fraction after the date, which is the form
		// java.sql.Timestamp prints.
		assertTrue(key.toString().matches(".*" + field + "=\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d.*"), key.toString());
	}

	@Test
	void readsKeepTheTimeOfDay() {
		created("T", "1.0");
		CwKey key = read("T", "1.0");
		assertTimeOfDay(key, "createTime");
		assertTimeOfDay(byRing(null)[0], "updateTime");
		assertTimeOfDay(dao.bulkReadAll(key.getId() - 1, 1)[0], "expirationTime");
	}

	@Test
	void bulkReadWithAndWithoutCriteria() {
		created("A", "1.0");
		created("B", "1.0");
		created("B", "2.0");
		assertEquals(3, byRing(null).length);
		CwKey[] found = dao.bulkRead(0, 10, 1, null, null, null, null, null, null, ring, "B", "2.0");
		assertEquals(1, found.length);
		assertEquals("B", found[0].getKeyId());
		assertEquals("2.0", found[0].getVersion());
		assertNull(dao.bulkRead(0, 10, null, null, null, null, null, null, null, ring, "C", null));
		// Assumes the three rows got consecutive ids, with no other rows between them.
		CwKey[] unfiltered = dao.bulkRead(read("A", "1.0").getId() - 1, 3, null, null, null, null, null, null, null, null, null, null);
		assertEquals("B", unfiltered[2].getKeyId());
		assertEquals(ring, unfiltered[2].getKeyRingId());
	}

	@Test
	void bulkReadAllPagesByMinId() {
		created("P", "1.0");
		created("P", "2.0");
		int first = read("P", "1.0").getId();
		CwKey[] page = dao.bulkReadAll(first - 1, 2);
		assertEquals(first, page[0].getId());
		assertEquals(read("P", "2.0").getId(), page[1].getId());
		CwKey[] next = dao.bulkReadAll(page[1].getId(), 5);
		// bulkReadAll returns an array of the requested length, with null where no further row
		// exists.
		assertEquals(5, next.length);
		assertNull(next[0]);
	}
}
