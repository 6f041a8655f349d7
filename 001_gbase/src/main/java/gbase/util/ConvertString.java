package gbase.util;

public class ConvertString {
    /**
     * 传递URL的参数转义
     * <p/>
     * 处理 空格,#字符的转义
     *
     * @param str 需要处理的字符串
     */
    public String ConvertUrlParam(String str) {
        // Only these two are encoded: "a b#1" gives "a%20b%231"; '%' stays unchanged.
        return str.replaceAll(" ", "%20").replaceAll("#", "%23");
    }
}
