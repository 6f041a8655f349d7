package gbase.util;

import static org.junit.Assert.*;

import org.junit.Test;

import gbase.TestDb;
import gbase.db.DBOperation;

public class SeqIdGeneraterTest {

	static String stored(String name) throws Exception {
		return new DBOperation().getResultSet("select cur_value from seq_id where seq_name='" + name + "'").getString(1, 1);
	}

	@Test
	public void idsComeFromBlocksReservedInSeqId() throws Exception {
		TestDb.sql("replace into seq_id values('seqtest',100)", "delete from seq_id where seq_name='seqnew'");
		SeqIdGenerater g = new SeqIdGenerater();
		assertEquals(101, (int) g.generatorKey("seqtest"));
		assertEquals("121", stored("seqtest"));
		for (int i = 102; i <= 121; i++) {
			assertEquals(i, (int) new SeqIdGenerater().generatorKey("seqtest"));
		}
		assertEquals("121", stored("seqtest"));
		assertEquals(122, (int) g.generatorKey("seqtest"));
		assertEquals("142", stored("seqtest"));

		assertEquals(1, (int) g.generatorKey("seqnew"));
		assertEquals("21", stored("seqnew"));
	}
}
