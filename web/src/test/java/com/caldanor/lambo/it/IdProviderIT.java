/*
 * Tests IdProvider against rows of PUB_IDTABLE that the @Before method deletes and re-inserts
 * before each test, so every test starts from the seeded ID_VALUE. Int, long, single and batch
 * calls all draw from one counter per ID_ID, and an organ id gets a counter of its own.
 */
package com.caldanor.lambo.it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.caldanor.lambo.framework.util.SqlClient;
import com.caldanor.lambo.plantform.service.support.idtable.IdProvider;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;

/**
 * Ids from the step table PUB_IDTABLE.
 */
public class IdProviderIT extends InProcess {

	@Before
	public void steps() {
		SqlClient.excuteDelete("DELETE FROM PUB_IDTABLE WHERE ID_ID LIKE 'it%'");
		SqlClient.excuteInsert("INSERT INTO PUB_IDTABLE (ID_ID, ORGAN_ID, ID_VALUE, ID_LENGTH, IS_PREFIX, ID_PREFIX, IS_SUFFIX, ID_SUFFIX) VALUES "
				+ "('itNum', NULL, 1, 0, '0', NULL, '0', NULL), ('itStr', NULL, 7, 5, '1', 'NO', '1', 'X'), ('itStr', 'org1', 1, 3, '1', 'A', '0', 'Z')");
	}

	@Test
	public void numbersThenBatches() throws Exception {
		// The four calls share the itNum counter: 1, then 2, then 3 to 5, then 6 and 7.
		assertEquals(1, IdProvider.nextIntValue("itNum"));
		assertEquals(2L, IdProvider.nextLongValue("itNum"));
		assertArrayEquals(new int[] { 3, 4, 5 }, IdProvider.nextIntValues("itNum", 3));
		assertArrayEquals(new long[] { 6, 7 }, IdProvider.nextLongValues("itNum", 2));
	}

	@Test
	public void stringsWithPrefixPaddingSuffixAndOrgan() throws Exception {
		// Worked example: 7 padded to 5 digits is 00007, wrapped as NO00007X.
		assertEquals("NO00007X", IdProvider.nextStringValue("itStr"));
		assertArrayEquals(new String[] { "NO00008X", "NO00009X" }, IdProvider.nextStringValues("itStr", 2));
		assertEquals("A001", IdProvider.nextStringValueByOrganId("itStr", "org1"));
		assertArrayEquals(new String[] { "A002", "A003" }, IdProvider.nextStringValuesByOrganId("itStr", "org1", 2));
		// The org1 calls did not move the organ-less counter, which resumes at 10 after 9.
		assertEquals("NO00010X", IdProvider.nextStringValue("itStr"));
	}

	@Test(expected = Exception.class)
	public void unknownId() throws Exception {
		// No row named itNone exists, so the call must throw.
		IdProvider.nextIntValue("itNone");
	}

	@Test
	public void eachValueOnceUnderTwoThreads() throws Exception {
		// A concurrent set, so both threads can add; 80 distinct values means no value was handed
		// out twice.
		Set<Integer> values = ConcurrentHashMap.newKeySet();
		Runnable take = () -> {
			for (int i = 0; i < 40; i++) {
				try {
					values.add(IdProvider.nextIntValue("itNum"));
				} catch (Exception e) {
					// Runnable cannot throw checked exceptions, so the failure is wrapped.
					throw new IllegalStateException(e);
				}
			}
		};
		Thread other = new Thread(take);
		other.start();
		take.run();
		other.join();
		assertEquals(80, values.size());
		// 80 values were taken starting from 1, so the next one is 81.
		assertEquals(81, IdProvider.nextIntValue("itNum"));
	}
}
