/*
 * Escapes a string for single-quoted SQL values by doubling backslashes and quotes.
 */
package gbase.util;

public class ConvertSql {
    /**
     * 储存字符串值的 SQL 脚本字符转义（MariaDB 的字符串中反斜杠也是转义符）；null 原样返回
     */
    public String convertSqlValue(String str) {
        if (str == null) {
            return null;
        }
        return str.replace("\\", "\\\\").replaceAll("'", "''");
    }
}
