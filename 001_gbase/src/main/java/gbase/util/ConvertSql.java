package gbase.util;

public class ConvertSql {
    /**
     * 储存字符串值的 SQL 脚本字符转义
     */
    public String convertSqlValue(String str) {
        return str.replaceAll("'", "''");
    }
}
