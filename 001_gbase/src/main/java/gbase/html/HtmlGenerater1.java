/*
 * Renders a FreeMarker template held in a string with a data map and writes the result to a file
 * under one account's web directory. geneHtmlFile puts a StringTemplateLoader holding the template
 * text on the shared Configuration and uses isInsideDir to check that the target stays under the
 * account's directory. It then creates missing directories with creatDirs and processes the
 * template into the file. Both instance fields are rewritten on every call, so calls on one
 * instance share them.
 */
package gbase.html;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import gbase.init.WebConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HtmlGenerater1 {

    private final Log log = LogFactory.getLog(this.getClass());

    private Configuration freeMarkerCfg = null;

    private String webDir = null;

    /**
     * The Configuration is created once per instance on first use; GBK is the encoding FreeMarker
     * assumes when it reads templates.
     */
    protected Configuration getFreeMarkerCFG() {
        if (freeMarkerCfg == null) {
            freeMarkerCfg = new Configuration();
            freeMarkerCfg.setDefaultEncoding("GBK");
        }
        return freeMarkerCfg;
    }

    /**
     * The directory is built on every call from the given web_account, so one instance can serve
     * several accounts.
     */
    protected String getWebDir(String web_account) {
        WebConfig wc = WebConfig.getInstance();
        webDir = wc.getManagerWebDir() + '/' + web_account;
        return webDir;
    }

    /*** 用模板生成html文件 ***/
    public boolean geneHtmlFile(String web_account,
                                String templateCode, Map fileModel, String path, String fileName) {
        webDir = getWebDir(web_account);
        Writer out = null;
        try {
            freeMarkerCfg = getFreeMarkerCFG();
            // The loader returns templateCode for any name, so the empty name below yields this
            // call's text.
            freeMarkerCfg.setTemplateLoader(new StringTemplateLoader(templateCode));
            Template temp = freeMarkerCfg.getTemplate("");
            File baseDir = new File(webDir);
            File dirFile = new File(webDir + '/' + path + '/' + fileName);
            // The first check keeps the account directory under the manager directory, and the
            // second keeps path and fileName under the account directory; either failure goes to
            // the IOException branch and returns false.
            if (!isInsideDir(new File(WebConfig.getInstance().getManagerWebDir() + '/'), baseDir)
                    || !isInsideDir(baseDir, dirFile)) {
                throw new IOException("File path outside web directory: " + fileName);
            }
            // Its result is not checked: if the directories cannot be made, opening the stream
            // fails with FileNotFoundException and the method returns false.
            creatDirs(webDir, path);
            // No charset is given, so the file is written in the platform default encoding.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dirFile)));
            temp.process(fileModel, out);
        } catch (TemplateException e) {
            e.printStackTrace();
            log.error("Error while processing FreeMarker template ");
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Error while generate Static Html File " + fileName, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    log.error("Error while closing Static Html File " + fileName, e);
                }
            }
        }
        return true;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The prefix ends with a
     * separator so that "/web/test2/a" is not counted as inside "/web/test", while the base itself
     * does count as inside.
     */
    static boolean isInsideDir(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    public static boolean creatDirs(String rootPath, String path) {
        File dirFile = new File(rootPath);
        if (!dirFile.exists()) {
            return false;
        } else {
            // A separator is put between the two, so path may begin with '/' ("/bbb") or not.
            File dirFile2 = new File(rootPath + '/' + path);
            if (!dirFile2.exists()) {
                return dirFile2.mkdirs();
            } else {
                return true;
            }
        }
    }

    public static void main(String[] a) {
        HtmlGenerater1 taghg = new HtmlGenerater1();


        String code = "<html><head><title>FreeMarker Example Web Application 1</title></head><body><P>简单测试1</P>"
                + "<P>message:${message} </P></body></html>";

        Map map = new HashMap();
        map.put("message", "测试message");

        taghg.geneHtmlFile("test", code, map, "/bbb", "ccc.htm");

    }

}
