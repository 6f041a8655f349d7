/*
 * Checks that SeqIdGenerater hands out ids from blocks reserved in seq_id. A block is taken by
 * recording its last id, and the following ids come from memory until that id is reached. Blocks
 * are shared between instances. It also checks that 8 threads get distinct ids, and that a
 * RuntimeException is thrown when the row can't be read or recorded.
 */
package gbase.util;

import static org.junit.Assert.*;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;

import gbase.TestDb;
import gbase.db.DBOperation;

public class SeqIdGeneraterTest {

	/**
	 * Reads the recorded cur_value for a sequence name; the name is put into the SQL text
	 * directly.
	 */
	static String stored(String name) throws Exception {
		return new DBOperation().getResultSet("select cur_value from seq_id where seq_name='" + name + "'").getString(1, 1);
	}

	@Test
	public void idsComeFromBlocksReservedInSeqId() throws Exception {
		TestDb.sql("replace into seq_id values('seqtest',100)", "delete from seq_id where seq_name='seqnew'");
		SeqIdGenerater g = new SeqIdGenerater();
		// Stored 100 gives id 101 and records 121.
		assertEquals(101, (int) g.generatorKey("seqtest"));
		assertEquals("121", stored("seqtest"));
		for (int i = 102; i <= 121; i++) {
			// Fresh instances go on with the same block, ids 102 through 121, so the block state
			// is shared rather than held per instance.
			assertEquals(i, (int) new SeqIdGenerater().generatorKey("seqtest"));
		}
		assertEquals("121", stored("seqtest"));
		// Only after 121 is used does the next call take a new block: id 122, with 142 recorded.
		assertEquals(122, (int) g.generatorKey("seqtest"));
		assertEquals("142", stored("seqtest"));

		// A name with no row starts at 1 and records 21.
		assertEquals(1, (int) g.generatorKey("seqnew"));
		assertEquals("21", stored("seqnew"));
	}

	@Test
	public void threadsGetDistinctIds() throws Exception {
		TestDb.sql("replace into seq_id values('seqthreads',0)");
		Set<Integer> ids = ConcurrentHashMap.newKeySet();
		Thread[] threads = new Thread[8];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 500; i++) {
					ids.add(new SeqIdGenerater().generatorKey("seqthreads"));
				}
			});
			threads[t].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		// 8 threads times 500 calls give 4000 ids, all of them distinct.
		assertEquals(4000, ids.size());
	}

	@Test
	public void noIdWhenTheSequenceCannotBeReadOrRecorded() throws Exception {
		// 名字超过 seq_name 的长度：查询得 0，记下号段的插入失败
		String tooLong = "seq" + "x".repeat(60);
		// A second try checks that the failed first call left no cached block to hand ids out
		// from.
		for (int i = 0; i < 2; i++) {
			try {
				new SeqIdGenerater().generatorKey(tooLong);
				fail("id from an unrecorded block");
			} catch (RuntimeException e) {
			}
		}
		TestDb.sql("rename table seq_id to seq_id_off");
		try {
			new SeqIdGenerater().generatorKey("seqoff");
			fail("id after a failed query");
		} catch (RuntimeException e) {
		} finally {
			TestDb.sql("rename table seq_id_off to seq_id");
		}
	}
}
