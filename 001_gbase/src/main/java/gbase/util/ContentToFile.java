/*
 * Writes generated text to files under the manager web directory taken from WebConfig. geneFile is
 * the common writer, and the other gene* methods either wrap the content in fixed JSP scaffolding
 * or choose a fixed file name before delegating to it. The scaffolding is a GBK page directive,
 * the shared global.jsp include, title and meta tags, and a stylesheet link. webDir is cached on
 * the instance at first use, so the account given first fixes the directory for every later call
 * on that instance, geneVhostFile included. geneVhostFile appends to, or rewrites, a vhost.map
 * file of "mark /key" lines.
 */
package gbase.util;

import gbase.init.WebConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.MDC;

public class ContentToFile {

    private final Log log = LogFactory.getLog(getClass());
    /**
     * Null until getWebDir first runs; later calls return it unchanged whatever account they pass.
     */
    private String webDir = null;

    protected String getWebDir(String account) {
        if (this.webDir == null) {
            WebConfig config = WebConfig.getInstance();
            // A blank account gives the root web directory itself.
            if (account.trim().equals("")) {
                this.webDir = config.getManagerWebDir();
            } else {
                this.webDir = config.getManagerWebDir() + "/" + account;
            }
        }
        return this.webDir;
    }

    // 生成内容静态页文件
    public boolean geneFile(String module, String contents, String dir, String fileName) {
        webDir = this.getWebDir(module);
        PrintWriter out = null;
        boolean result = true;
        try {
            // Creates dir below webDir; creatDirs does not create webDir itself when it is
            // missing.
            creatDirs(webDir, dir);
            File f = new File(this.webDir + "/" + dir + "/" + fileName);
            // An existing file is deleted and recreated, so the append-mode stream below always
            // starts on an empty file and the contents replace the old text.
            if (!f.exists()) {
                f.createNewFile();
            } else {
                f.delete();
                f.createNewFile();
            }
            out = new PrintWriter(new FileOutputStream(f, true));
            // println adds a line separator after the contents; PrintWriter over FileOutputStream
            // encodes with the platform default charset.
            out.println(contents);
            out.close();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
            log.error("Error while generate Static jsp File" + fileName, e);
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return result;
    }

    public boolean geneTemplateFile(String module, String contents, String dir, String fileName) {
        // The JSP expressions are written literally and are evaluated only when the generated page
        // is served.
        String temp = "<%@ page contentType=\"text/html; charset=GBK\"%>\n";
        temp += "<%@ include file=\"/cmsweb/global.jsp\" %>\n";
        temp += "<HTML><HEAD><TITLE><%=web_title%></TITLE>\n";
        temp += "<META  name=keywords content=\"<%=web_title%>,<%=web_keywords%>\">\n";
        temp += "<META  name=description content=\"<%=web_title%>,<%=web_description%>\">\n";
        temp += "</HEAD>\n";
        temp += "<link href=/<%=web_account%>/css/css.css rel=stylesheet>\n";
        temp += "<BODY topMargin=0 marginheight=0>\n";
        temp += contents;
        temp += "</BODY></HTML>";
        return geneFile(module, temp, dir, fileName);
    }

    // 生成数据库备份SQL文件
    public boolean geneDatabaseSQL(String module, String contents, String dir) {
        // The name embeds the module, e.g. module "abc" gives "databaseabc.sql".
        return geneFile(module, contents, dir, "database" + module + ".sql");
    }

    // 生成模板顶部和底部文件
    public boolean geneTemplateTopBottomFile(String module, String contents, String dir, String fileName) {
        String temp = "<%@ page contentType=\"text/html; charset=GBK\"%>\n";
        temp += contents;
        return geneFile(module, temp, dir, fileName);
    }

    // 生成标签测试文件
    public boolean geneLabelTestFile(String module, String contents, String dir, String fileName) {
        String temp = "<%@ page contentType=\"text/html; charset=GBK\"%>\n";
        temp += "<%@ include file=\"/cmsweb/global.jsp\" %>\n";
        temp += "<HTML><HEAD><TITLE><%=web_title%></TITLE>\n";
        temp += "<META  name=keywords content=<%=web_title%>>\n";
        temp += "<META  name=description content=<%=web_title%>>\n";
        temp += "</HEAD>\n";
        temp += "<link href=/" + module + "/css/css.css rel=stylesheet>\n";
        temp += "<BODY topMargin=0 marginheight=0>\n";
        String strEnd = "</BODY></HTML>";
        // contents is a label file name included at translation time, e.g. "top.jsp" in module
        // "abc" gives /abc/label/top.jsp.
        String strLabel = "<%@ include file=\"/" + module + "/label/"
                + contents + "\" %>\n";

        temp += strLabel;
        temp += strEnd;
        return geneFile(module, temp, dir, fileName);
    }

    // 生成Html标签测试文件
    public boolean geneHtmlLabelTestFile(String module, String contents, String dir, String fileName) {
        String temp = "<%@ page contentType=\"text/html; charset=GBK\"%>\n";
        temp += "<%@ include file=\"/cmsweb/global.jsp\" %>\n";
        temp += "<HTML><HEAD><TITLE><%=web_title%></TITLE>\n";
        temp += "<META  name=keywords content=<%=web_title%>>\n";
        temp += "<META  name=description content=<%=web_title%>>\n";
        temp += "</HEAD>\n";
        temp += "<link href=/" + module + "/css/css.css rel=stylesheet>\n";
        temp += "<BODY topMargin=0 marginheight=0>\n";
        String strEnd = "</BODY></HTML>";
        // Unlike the static include above, jsp:include pulls in the label's output each time the
        // page is requested.
        String strLabel = "<jsp:include page=\"/" + module + "/label/"
                + contents + "\"/>\n";

        temp += strLabel;
        temp += strEnd;
        return geneFile(module, temp, dir, fileName);
    }

    // 生成系统标签测试文件
    public boolean geneSysLabelTestFile(String module, String contents, String dir, String fileName) {
        String temp = "<%@ page contentType=\"text/html; charset=GBK\"%>\n";
        temp += "<%@ include file=\"/cmsweb/global.jsp\" %>\n";
        temp += "<HTML><HEAD><TITLE><%=web_title%></TITLE>\n";
        temp += "<META  name=keywords content=<%=web_title%>>\n";
        temp += "<META  name=description content=<%=web_title%>>\n";
        temp += "</HEAD>\n";
        temp += "<link href=/" + module + "/css/css.css rel=stylesheet>\n";
        temp += "<BODY topMargin=0 marginheight=0>\n";
        String strEnd = "</BODY></HTML>";
        temp += contents;
        temp += strEnd;
        return geneFile(module, temp, dir, fileName);
    }

    // 生成模板内容文件
    public boolean geneLabelFile(String module, String contents, String dir, String fileName) {
        String temp = "<%@ page contentType=\"text/html; charset=GBK\"%>\n";
        temp += contents;
        return geneFile(module, temp, dir, fileName);
    }

    // 生成css文件
    public boolean geneCssFile(String module, String contents, String dir) {
        // Always written as css.css, so each call replaces that directory's stylesheet.
        return geneFile(module, contents, dir, "css.css");
    }


    // 选择关键词维护二级域名
    public boolean geneVhostFile(String accountkey, String accountmark, String method) {
        boolean is_true = false;
        String fileName = "vhost.map";
        String account = "cmsweb";
        String temp = "";
        // The map lives at <webDir>/cmsweb/vhost.map.
        String webdir = this.getWebDir("");
        webdir += "/" + account;
        File vf = new File(webdir + "/" + fileName);

        try {
            if (method.equals("add")) {
                // Mode "rws" creates the file if it is missing and writes content and metadata
                // synchronously; seeking to the length appends.
                RandomAccessFile raf = new RandomAccessFile(vf, "rws");
                raf.seek(raf.length());
                // writeBytes keeps only the low byte of each char, so the mark and key should be
                // single-byte text.
                raf.writeBytes(accountmark + " " + "/" + accountkey + "\n");
                raf.close();
            } else if (method.equals("update")) {
                temp = "";
                FileReader fr = new FileReader(vf);
                BufferedReader br = new BufferedReader(fr);
                String line = br.readLine();
                String newLine = "";
                String target = "";
                while (line != null) {
                    newLine = line;
                    // target runs from the first " /key" to the end of the line.
                    if (newLine.indexOf(" /" + accountkey) >= 0) {
                        target = line.substring(line.indexOf(" /" + accountkey), line
                                .length());
                        // MDC.get reads a value from the current thread's log4j mapped diagnostic
                        // context; lines containing key plus that value, or the fixed literal, are
                        // left untouched.
                        if (newLine.indexOf(accountkey + MDC.get("web_url") + " ") < 0
                                && newLine.indexOf("vhost.example /sample01") < 0) {
                            // Only a line that ends in exactly " /key" is replaced, so with key
                            // "abc" the line "old /abc" becomes "mark /abc" while "old /abcd" is
                            // kept.
                            if (target.equals(" /" + accountkey)
                                    || target.equals(" /" + accountkey + "\n")) {
                                newLine = accountmark + " " + "/" + accountkey;
                            }
                        }
                    }
                    temp += newLine + "\n";
                    line = br.readLine();
                }
                br.close();
                fr.close();
                // The whole file is rebuilt from temp after the reader is closed.
                vf.delete();
                PrintWriter pw = new PrintWriter(new FileOutputStream(vf, true));
                pw.print(temp); // temp 的每行已以换行结尾
                pw.close();
            }
            // A method other than "add" or "update" leaves the file untouched and still returns
            // true.
            is_true = true;
        } catch (Exception e) {
            e.printStackTrace();
            is_true = false;
        }
        return is_true;
    }

    // 建立目录
    public static boolean creatDirs(String v_rootpath, String v_subpath) {
        boolean is_true = true;
        // A leading slash is added when missing, e.g. ("/web", "a/b") gives "/web/a/b".
        if (!v_subpath.equals("") && !v_subpath.substring(0, 1).equals("/")) {
            v_subpath = "/" + v_subpath;
        }
        File f = new File(v_rootpath);
        if (!f.exists()) {
            //根目录不存在，返回false
            is_true = false;
        } else {
            f = new File(v_rootpath + v_subpath);
            if (!f.exists()) {
                // mkdirs also creates missing intermediate folders; a path that already exists
                // returns true.
                is_true = f.mkdirs();
            }
        }
        return is_true;
    }

    public static void main(String[] args) {
        ContentToFile ctf = new ContentToFile();
        boolean isSucc = ctf.geneVhostFile("ddd77777777777", "dddrrr", "update");
    }
}
