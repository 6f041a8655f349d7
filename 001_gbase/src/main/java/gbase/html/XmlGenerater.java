/*
 * Builds an RSS 2.0 document from the web_titleinfo rows for one account and bar, and writes it to
 * a file under that account's web directory. geneXmlFile gets the text from getXmlCode, runs the
 * same path checks through HtmlGenerater1.isInsideDir, creates the directories through creatDirs
 * and writes the file anew. An empty result from getXmlCode means no file is written.
 */
package gbase.html;

import gbase.db.DBOperation;
import gbase.init.WebConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XmlGenerater
{
    private final Log log = LogFactory.getLog(this.getClass());

    private String webDir = null;

    protected String getWebDir(String web_account)
    {
        // 每次按传入的账号取目录，同一实例可用于不同的网站
        WebConfig wc = WebConfig.getInstance();
        webDir = wc.getManagerWebDir() + '/' + web_account;
        return webDir;
    }

    public boolean geneXmlFile(String web_account, String bar_id,String subDir,String fileName)
    {
        webDir = getWebDir(web_account);
        String codeStr = getXmlCode(web_account,bar_id);
        // getXmlCode returns "" when bar_id is not numeric or reading fails, and that case returns
        // true without touching the file; a query with no rows still yields a channel with no
        // items.
        if( codeStr=="" || codeStr==null){
            return true;
        }else{
            PrintWriter pWriter  = null;
            try
            {
                File baseDir = new File(webDir);
                File dirFile = new File(webDir + '/' + subDir + '/' + fileName);
                if (!HtmlGenerater1.isInsideDir(new File(WebConfig.getInstance().getManagerWebDir() + '/'), baseDir)
                        || !HtmlGenerater1.isInsideDir(baseDir, dirFile))
                {
                    throw new IOException("File path outside web directory: " + fileName);
                }
                //创建静态文件保存路径
                creatDirs(webDir, subDir);
                //生成静态文件
                if (!dirFile.exists()){
                    dirFile.createNewFile();
                }else{                    
                    dirFile.delete();
                    dirFile.createNewFile();
                }
                pWriter = new PrintWriter(new FileOutputStream(dirFile, true));
                pWriter.println(codeStr);
                pWriter.close();
            } catch (Exception e)
            {
                e.printStackTrace();
                log.error("Error while generate Static Html File " + fileName, e);
                return false;
            } finally
            {
                if (pWriter != null)
                {
                    pWriter.close();
                }
            }
            return true;
        }
    }

    /**
     * Produces the whole XML text in memory; the empty string stands for "nothing to write".
     */
    public static String getXmlCode(String web_account,String bar_id )
    {
    	String code   = "";
        String infoStr   = "";
        String infoUrl   = "";
        String infoTitle = "";
        String infoDesc  = "";
        String infoDate  = "";
        String ret       = "";
        
        // bar_id 直接拼入SQL，只接受数字
        if (bar_id != null && !bar_id.trim().matches("-?\\d+"))
        {
            return ret;
        }
        // Each backslash and single quote is doubled so that it is read as a literal character
        // inside the quoted SQL string.
        String safeAccount = web_account == null ? null : web_account.replace("\\", "\\\\").replace("'", "''");
        
        code += "<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n";
        code += "<rss version=\"2.0\">\r\n";
        code += "<channel>\r\n";

        DBOperation db = new DBOperation();
        // Rows come newest first by id, with at most 500 items per feed.
        ResultSet rs =  db.getResultSet("select id,title,title_desc,create_date from web_titleinfo where web_account='"+safeAccount+"' and bar_id="+bar_id+"  order by id desc  limit 500 ");
        try
        {
            while(rs.next())
            {
            	infoStr   = rs.getString("id");
            	// Every "&" is replaced with a space and "<", ">" are escaped so that the text does
            	// not break the XML syntax. A null title or description gives an empty element.
            	infoTitle = xmlText(rs.getString("title"));
                infoDesc  = xmlText(rs.getString("title_desc"));
                infoDate  = rs.getString("create_date");
                
                // For example, bar_id 3 and id 291 give the link "/3/content291.html".
                infoUrl = "/"+bar_id+"/content"+infoStr+".html";
                
                code += "<item>\r\n";
                code += "<title>"+infoTitle+"</title>\r\n";
                code += "<link>"+infoUrl+"</link>\r\n";
                code += "<description>"+infoDesc+"</description>\r\n";
                code += "<pubDate>"+infoDate+"</pubDate>\r\n";
                code += "</item>\r\n";
            }
            code += "</channel>\r\n";
            code += "</rss>\r\n";
            
            ret = code;
        } catch (Exception e)
        {
        	
        }
        // If any exception occurs while reading rows, ret is still "", so the partly built XML is
        // dropped.
        return ret;
    }

    /**
     * For example, "A&B <i>" becomes "A B &lt;i&gt;".
     */
    private static String xmlText(String s)
    {
        return s == null ? "" : s.replaceAll("&"," ").replaceAll("<","&lt;").replaceAll(">","&gt;");
    }

    /**
     * 与HtmlGenerater1相同：rootPath不存在时返回false，否则返回子目录是否存在或已建立
     */
    public static boolean creatDirs(String rootPath, String path)
    {
        return HtmlGenerater1.creatDirs(rootPath, path);
    }

    public static void main(String[] args)
    {
        HtmlGenerater taghg = new HtmlGenerater();
        taghg.getHtmlCode("http://localhost:8080/test/template/86.jsp?bar_id=3&content_id=291&web_account=test&bar_name=标题栏目&web_title=动易短信通再推优惠，充值50元即可赠送独立短信通号码(测试企业:标题栏目)");
    }
}
