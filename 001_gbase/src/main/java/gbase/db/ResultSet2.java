package gbase.db;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import sun.jdbc.rowset.CachedRowSet;

/**
 * <p>
 * Title:ResultSet2
 * </p>
 * <p>
 * Description:该类继承CachedRowSet，增加一些实用方法，以方便数据的提取
 * </p>
 */
public final class ResultSet2 extends CachedRowSet {

	/**
	 * 构造函数
	 * 
	 * @throws SQLException
	 */
	public ResultSet2() throws SQLException {
		super();
	}

	/**
	 * 构造函数: 用resultSet初始化CachedRowSet的一个实例
	 * 
	 * @param resultSet
	 *            ResultSet
	 * @throws SQLException
	 */
	public ResultSet2(ResultSet resultSet) throws SQLException {
		// populate reads every row into this disconnected row set, so it stays usable after the
		// source connection closes.
		super.populate(resultSet);
	}

	/**
	 * 返回结果集的列数
	 * 
	 * @return int
	 * @throws SQLException
	 */
	public int getColumnCount() throws SQLException {
		return super.getMetaData().getColumnCount();
	}

	/**
	 * 返回结果集的行数
	 * 
	 * @return int
	 */
	public int getRowCount() {
		// The number of rows held in memory.
		return super.size();
	}

	/**
	 * 获得当前指针值
	 * 
	 * @return int
	 */
	public int getCursor() throws SQLException {
		// Row numbers are 1-based; 0 means no current row.
		return getRow();
	}

	/**
	 * 返回列名对应的索引值
	 * 
	 * @param columnName
	 *            String
	 * @return int
	 */
	public int getColumnIndex(String columnName) throws SQLException {
		return findColumn(columnName);
	}

	/**
	 * 返回某一索引值对应的列名
	 * 
	 * @param columnIndex
	 *            int
	 * @return String
	 */
	public String getColumnName(int columnIndex) throws SQLException {
		return getMetaData().getColumnName(columnIndex);
	}

	/**
	 * 返回某列的数据类型
	 * 
	 * @param columnIndex
	 *            int
	 * @return int
	 * @throws SQLException
	 */
	public int getColumnType(int columnIndex) throws SQLException {
		return getMetaData().getColumnType(columnIndex);
	}

	/**
	 * 返回所有的列名
	 * 
	 * @return String[]
	 * @throws SQLException
	 */
	public String[] getColumnNames() throws SQLException {
		ArrayList columnNameArray = new ArrayList();
		// Column indexes are 1-based.
		for (int i = 1; i <= getMetaData().getColumnCount(); i++) {
			columnNameArray.add(getMetaData().getColumnName(i));
		}
		return (String[]) columnNameArray.toArray(new String[0]);
	}

	/**
	 * 返回列数据
	 * 
	 * @param columnIndex
	 *            int
	 * @return Collection
	 */
	public Collection getColumnData(int columnIndex) {
		ArrayList columnData = new ArrayList();
		try {
			// Moves the cursor to each row and leaves it on the last; any SQLException gives null,
			// never a partial list.
			for (int i = 1; i <= size(); i++) {
				columnData.add(get(i, columnIndex));
			}
		} catch (SQLException e) {
			return null;
		}
		return columnData;
	}

	/**
	 * 返回行数据
	 * 
	 * @param rowIndex
	 *            int
	 * @return Collection
	 */
	public Collection getRowData(int rowIndex) {
		ArrayList rowData = new ArrayList();
		try {
			// rowIndex is 1-based; the cursor is left on that row, and an invalid position makes
			// getObject throw, giving null.
			absolute(rowIndex);
			for (int j = 1; j <= getColumnCount(); j++) {
				rowData.add(getObject(j));
			}
		} catch (SQLException e) {
			return null;
		}
		return rowData;
	}

	/**
	 * 返回该字段的值
	 * 
	 * @param columnName
	 *            String
	 * @return Object
	 * @throws SQLException
	 */
	public Object getValue(String columnName) throws SQLException {
		return get(columnName);
	}

	/**
	 * 返回该字段的值
	 * 
	 * @param columnName
	 *            String
	 * @return Object
	 * @throws SQLException
	 */
	public Object get(String columnName) throws SQLException {

		return super.getObject(columnName);
	}

	/**
	 * 返回在当前指针处第columnIndex列的值
	 * 
	 * @param columnIndex
	 *            int
	 * @return Object
	 * @throws SQLException
	 */
	public Object get(int columnIndex) throws SQLException {
		return getObject(columnIndex);
	}

	/**
	 * 返回指定行、列的值
	 * 
	 * @param row
	 *            int
	 * @param column
	 *            int
	 * @return Object
	 * @throws SQLException
	 */
	public Object get(int row, int column) throws SQLException {
		// All row-and-column getters move the cursor to the given row, so a following next()
		// continues from there.
		super.absolute(row);
		return getObject(column);
	}

	/**
	 * 返回指定行、列名的值
	 * 
	 * @param row
	 *            int
	 * @param columnName
	 *            String
	 * @return Object
	 * @throws SQLException
	 */
	public Object get(int row, String columnName) throws SQLException {
		this.absolute(row);
		return getObject(columnName);
	}

	/**
	 * 返回指定行、列的字符型值
	 * 
	 * @param row
	 *            int
	 * @param column
	 *            int
	 * @return String
	 * @throws SQLException
	 */
	public String getString(int row, int column) throws SQLException {
		this.absolute(row);
		return getString(column);

	}

	/**
	 * 返回指定行、列的字符型值
	 * 
	 * @param row
	 *            int
	 * @param columnName
	 *            String
	 * @return String
	 * @throws SQLException
	 */
	public String getString(int row, String columnName) throws SQLException {
		this.absolute(row);
		return getString(columnName);

	}

	/**
	 * 返回指定行、列的整型值
	 * 
	 * @param row
	 *            int
	 * @param columnName
	 *            String
	 * @return int
	 * @throws SQLException
	 */
	public int getInt(int row, String columnName) throws SQLException {
		this.absolute(row);
		return getInt(columnName);
	}

	/**
	 * 返回指定行、列的整型值
	 * 
	 * @param row
	 *            int
	 * @param column
	 *            int
	 * @return int
	 * @throws SQLException
	 */
	public int getInt(int row, int column) throws SQLException {
		this.absolute(row);
		return getInt(column);
	}

	/**
	 * 返回指定行、列的日期类型值
	 * 
	 * @param row
	 *            int
	 * @param column
	 *            int
	 * @return Date
	 * @throws SQLException
	 */
	public Date getDate(int row, int column) throws SQLException {
		this.absolute(row);
		return getDate(column);
	}

	/**
	 * 返回指定行、列名的日期类型值
	 * 
	 * @param row
	 *            int
	 * @param columnName
	 *            String
	 * @return Date
	 * @throws SQLException
	 */
	public Date getDate(int row, String columnName) throws SQLException {
		this.absolute(row);
		return getDate(columnName);
	}

	/**
	 * 返回指定行、列的Double型值
	 * 
	 * @param row
	 *            int
	 * @param columnName
	 *            String
	 * @return double
	 * @throws SQLException
	 */
	public double getDouble(int row, String columnName) throws SQLException {
		this.absolute(row);
		return getDouble(columnName);
	}

	/**
	 * 将ResultSet转换为String[][]并返回
	 * 
	 * @return String[][]
	 * @throws SQLException
	 */

	public String[][] toArray() throws SQLException {
		// Rewinds first so every row is read, whatever the prior cursor position; the cursor ends
		// after the last row.
		this.beforeFirst();
		// Sized from size() and the column count; SQL NULL values become null entries.
		String[][] strArray = new String[this.size()][this.getColumnCount()];
		int i = 0;
		while (this.next()) {
			for (int j = 0; j < strArray[i].length; j++) {
				strArray[i][j] = this.getString(j + 1);
			}
			i++;
		}

		return strArray;
	}

}
