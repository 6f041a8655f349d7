/*
 * 代用品（stand-in）：旧 Sun rowset 库的 sun.jdbc.rowset.CachedRowSet，没有仓库提供该库。
 * 这里转交给 JDK 自带的实现 com.sun.rowset.CachedRowSetImpl（模块 java.sql.rowset），只改写了 next()，
 * 编译和运行都需要 --add-exports java.sql.rowset/com.sun.rowset=ALL-UNNAMED。
 */
package sun.jdbc.rowset;

import java.sql.SQLException;

import com.sun.rowset.CachedRowSetImpl;

public class CachedRowSet extends CachedRowSetImpl {

	public CachedRowSet() throws SQLException {
		super();
	}

	/** 游标已在最后一行之后（或没有行）时再调用也返回 false，像普通的 ResultSet；JDK 的实现此时抛出异常 */
	public boolean next() throws SQLException {
		return size() > 0 && !isAfterLast() && super.next();
	}
}
