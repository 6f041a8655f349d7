/*
 * Holds the plain form fields of an upload in a table keyed by field name; a pair whose name or
 * value is null is never stored.
 */
package gbase.tool.upload;

import java.util.Hashtable;

/**
 * 上传表单中的普通（非文件）字段，由UploadBean在解析时填入
 */
public class Request {

    private Hashtable parameters = new Hashtable();

    /**
     * 保存一个表单字段
     */
    public void putParameter(String name, String value) {
        if (name != null && value != null) {
            parameters.put(name, value);
        }
    }

    /**
     * 取得表单字段的值，没有该字段时返回null
     */
    public String getParameter(String name) {
        return (String) parameters.get(name);
    }
}
