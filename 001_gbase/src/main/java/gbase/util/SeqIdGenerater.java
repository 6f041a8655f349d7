/*
 * Hands out increasing integer IDs for each named sequence and keeps the highest reserved value in
 * table seq_id. The two static maps are shared by all instances. They cache, for each name, the
 * last ID issued and the top of the block reserved in the database. generatorKey loads a name's
 * value from the database on first use and adds one per call. It writes a new upper bound back
 * only when an ID passes the cached maximum. Database failures throw RuntimeException and clear
 * the cache for that name.
 */
package gbase.util;

import gbase.db.DBOperation;

import java.sql.ResultSet;
import java.util.Hashtable;

public class SeqIdGenerater {

  /**
   * Maps a sequence name to the last ID issued in this process.
   */
  public static Hashtable curIdTable = new Hashtable();

  /**
   * Maps a sequence name to the highest ID covered by the value stored in the database.
   */
  public static Hashtable maxIdTable = new Hashtable();

  /**
   * Block size per instance, so instances sharing the static maps may reserve blocks of different
   * sizes.
   */
  public Integer gen_length = 20;

  public Integer generatorKey(String colName, Integer m) {
    // Overwrites the field, so later one-argument calls on this instance keep using m.
    gen_length = m;
    return generatorKey(colName);
  }

  public Integer generatorKey(String colName) {
    // The whole read-modify-write runs under one lock, because the ID tables are shared by
    // all instances and threads.
    synchronized (curIdTable) {
      Integer curID = curIdTable.get(colName) == null ? 0
          : (Integer) curIdTable.get(colName);
      Integer maxID = maxIdTable.get(colName) == null ? 0
          : (Integer) maxIdTable.get(colName);

      // A cached 0 counts as not loaded, so the value is read from the database again.
      if (curID.intValue() == 0) {
        curID = selectCurValue(colName); // 从数据库中查得当前序列的值
        curIdTable.put(colName, curID);
      }

      // The local maxID stays 0 even after this put, so the first call for a name always writes to
      // the database. For example, cur_value 100 with gen_length 20 returns ID 101 and stores 121.
      if (maxID.intValue() == 0) {
        synchronized (maxIdTable) {
          maxIdTable.put(colName, curID.intValue() + gen_length.intValue());
        }
      }

      // 将curId加一
      Integer requestID = curID.intValue() + 1;
      curIdTable.put(colName, requestID);

      // With max 121, IDs 102 to 121 need no write, and ID 122 stores 142. The stored value is
      // written before the ID is returned, so it never falls below an issued ID.
      if (requestID.intValue() > maxID.intValue()) {
        // 超出已分配的范围, 更新数据库中的序列值
        Integer newCurID = requestID.intValue() + gen_length.intValue();
        updateCurValue(colName, newCurID.intValue());
        // 修改maxID值
        synchronized (maxIdTable) {
          maxIdTable.put(colName, newCurID);
        }
      }
      return requestID;
    }
  }

  /**
   * 从数据库中查询序列当前值
   * @return curValue
   */
  private Integer selectCurValue(String keyName) {
    Integer curValue = 0;
    try {
      ResultSet rs = null;
      // Single quotes in the name are doubled so they stay inside the SQL literal.
      String sql = "select cur_value from seq_id where seq_name = '"
          + keyName.replace("'", "''") + "' ";

      rs = new DBOperation().getResultSet(sql);
      if (rs.next()) {
        curValue = rs.getInt("cur_value");
      }

    } catch (Exception e) {
      System.out.println("select KEY的过程中出现错误:" + e.getMessage());
      // 查询失败时不能当作 0 从头编号，否则会与已有的 ID 重复
      throw new RuntimeException("select KEY的过程中出现错误", e);
    }
    // Returns 0 when there is no row. A query error throws.
    return curValue.intValue();
  }

  /**
   * 修改数据库中序列当前值
   * @return m 影响的记录数
   */
  private int updateCurValue(String keyName, int value) {
    int m = 0;
    try {

      String safeKeyName = keyName.replace("'", "''");
      String sql = "update seq_id set cur_value=" + value
          + "  where seq_name = '" + safeKeyName + "' ";
      m = new DBOperation().executeSql(sql);
      // If no row was updated, the sequence has no row yet, so one is inserted with the value.
      if (m <= 0) {
        sql = "insert into seq_id values('" + safeKeyName + "'," + value
            + ")";
        m = new DBOperation().executeSql(sql);
      }

    } catch (Exception e) {
      System.out.println("update KEY的过程中出现错误:" + e.getMessage());
      // 没有记下的号段在重启后或别的进程中会再次发出：失败时不发出 ID，丢掉缓存的值，下次从数据库重新取
      curIdTable.remove(keyName);
      maxIdTable.remove(keyName);
      throw new RuntimeException("update KEY的过程中出现错误", e);
    }
    return m;
  }

  public static void main(String[] args) {
    SeqIdGenerater asd = new SeqIdGenerater();
    int d = asd.generatorKey("aaa");
    System.out.print("id:" + d);
  }

}
