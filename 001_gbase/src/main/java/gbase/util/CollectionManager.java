/*
 * Scrapes web pages by plain string markers. getUrlContent fetches a page as text, and the other
 * methods cut out the text between start and end markers. The list methods first narrow the page
 * to the list region, then take one or all link strings. They can optionally substitute
 * comma-separated pieces into a URL template with {$paramsN} placeholders and resolve relative
 * links against the list page address through completeUrl. getContentInfo pulls the title and body
 * from a content page, and no state is kept between calls.
 */
package gbase.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CollectionManager {

    /**
     * 取得某个URL的网页内容
     */
    public String getUrlContent(String url, String Encoding) {
        String result = "";
        URL u = null;
        HttpURLConnection uc = null;
        BufferedReader br = null;
        String line = "";
        try {
            u = new URL(url);
            uc = (HttpURLConnection) u.openConnection();
            // Both timeouts are 120000 ms, two minutes each.
            uc.setConnectTimeout(120000);
            uc.setReadTimeout(120000);
            uc.connect();
            String htmlContent;
            InputStream htmlInput = uc.getInputStream();
            br = new BufferedReader(new InputStreamReader(htmlInput,
                    Encoding));
            while ((line = br.readLine()) != null) {
                // readLine drops the original line endings, so each line is re-joined with a
                // leading CRLF and the result starts with "\r\n".
                htmlContent = "\r\n" + line;
                result += htmlContent;
            }
            if (br != null) {
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 取不到完整的网页时不返回部分内容
            result = "";
        } finally {
            // The connection is released on success and on failure alike.
            if (uc != null) {
                uc.disconnect();
            }
        }
        return result;
    }


    /**
     * 从列表页中截取内容页的URL
     */
    public String getListUrl_ContentUrl(String Url, String Encoding,
                                        String ListMarkStart, String ListMarkEnd, String UrlMarkStart,
                                        String UrlMarkEnd, String is_true, String contentUrlRule) {

        String rulecont = "";
        // An empty string here means the fetch failed, and the method then returns "".
        String UrlContentStr = this.getUrlContent(Url, Encoding);
        if (!UrlContentStr.equals("")) {
            int startNum = UrlContentStr.indexOf(ListMarkStart)
                    + ListMarkStart.length();
            int endNum = UrlContentStr.indexOf(ListMarkEnd);
            // 没有开始标记时 indexOf 为 -1，startNum 小于标记的长度
            if (startNum >= ListMarkStart.length() && endNum > startNum) {
                String strTemp = UrlContentStr.substring(startNum, endNum);
                startNum = strTemp.indexOf(UrlMarkStart)
                        + UrlMarkStart.length();
                endNum = strTemp.indexOf(UrlMarkEnd);
                if (startNum >= UrlMarkStart.length() && endNum > startNum) {
                    rulecont = strTemp.substring(startNum, endNum);
                    // With is_true "1" the cut text supplies template values, e.g. "12,34" and
                    // "show.asp?c={$params0}&id={$params1}" give "show.asp?c=12&id=34";
                    // placeholders without a matching piece stay as they are.
                    if (is_true.equals("1")) {
                        String[] params = rulecont.split(",");
                        for (int i = 0; i < params.length; i++) {
                            contentUrlRule = contentUrlRule.replace(
                                    "{$params" + i + "}", params[i]);
                        }
                        rulecont = contentUrlRule;
                    }
                }
            }
            // 没有截取到链接时返回空串，不补上列表页的地址
            if (!rulecont.equals("")) {
                rulecont = completeUrl(Url, rulecont);
            }

        }
        return rulecont;

    }

    /**
     * 从列表页中截取所有内容页的URL
     */
    public String[] getListContent_ContentUrlS(String Url, String Encoding, String ListMarkStart, String ListMarkEnd, String UrlMarkStart,
                                               String UrlMarkEnd, String is_true, String contentUrlRule) {

        // Stays null when the page cannot be fetched or the list markers are not found.
        String[] rulecont = null;
        String rulecontTemp = null;
        String UrlContentStr = this.getUrlContent(Url, Encoding);
        if (!UrlContentStr.equals("")) {
            int startNum = UrlContentStr.indexOf(ListMarkStart) + ListMarkStart.length();
            int endNum = UrlContentStr.indexOf(ListMarkEnd);
            if (startNum >= ListMarkStart.length() && endNum > startNum) {
                String strTemp = UrlContentStr.substring(startNum, endNum);
                // String.split treats UrlMarkEnd as a regular expression, so characters such as
                // '.', '?' or '|' in the marker take their regex meaning, and trailing empty
                // pieces are dropped.
                String[] UrlContentStrS = strTemp.split(UrlMarkEnd);
                // Slots for pieces without the start marker stay null.
                rulecont = new String[UrlContentStrS.length];
                for (int j = 0; j < UrlContentStrS.length; j++) {
                    startNum = UrlContentStrS[j].indexOf(UrlMarkStart)
                            + UrlMarkStart.length();
                    if (startNum >= UrlMarkStart.length()) {
                        // split has already removed the end marker, so the link is the rest of the
                        // piece after the start marker.
                        rulecontTemp = UrlContentStrS[j].substring(startNum,
                                UrlContentStrS[j].length());
                        if (is_true.equals("1")) {
                            // 每个URL都从规则模板开始，参数取自当前这段
                            String[] params = rulecontTemp.split(",");
                            String urlRule = contentUrlRule;
                            for (int i = 0; i < params.length; i++) {
                                urlRule = urlRule.replace(
                                        "{$params" + i + "}", params[i]);
                            }
                            rulecontTemp = urlRule;
                        }
                        rulecontTemp = completeUrl(Url, rulecontTemp);
                        rulecont[j] = rulecontTemp;
                    }

                }

            }
        }
        return rulecont;

    }

    /**
     * 不以 http:// 或 https:// 开头的链接按列表页的地址补全：以 / 开头的接在主机名之后，其余的接在列表页所在目录之后
     */
    private static String completeUrl(String Url, String rulecont) {
        if (rulecont.toLowerCase().indexOf("http://") < 0 && rulecont.toLowerCase().indexOf("https://") < 0) {
            if (rulecont.indexOf("/") == 0) {
                // Finds the first slash after the scheme's "://"; when there is none, the whole
                // Url serves as the host part.
                int urlNum = Url.toLowerCase().indexOf("/", Url.indexOf("://") + 3);
                String urlHead = "";
                if (urlNum >= 0) {
                    urlHead = Url.substring(0, urlNum);
                } else {
                    urlHead = Url;
                }
                rulecont = urlHead + rulecont;
            } else {
                int urlNum = Url.toLowerCase().lastIndexOf("/");
                String urlHead = "";
                if (urlNum >= 0) {
                    urlHead = Url.substring(0, urlNum);
                } else {
                    urlHead = Url;
                }
                rulecont = urlHead + "/" + rulecont;
            }
        }
        return rulecont;
    }

    /**
     * 截取开始标记与结束标记之间的字符串
     */
    public String getSubString(String contentHtml, String startStrrule,
                               String endStrrule) {
        String resultStr = "";
        if (!contentHtml.equals("")) {
            // A missing start marker makes indexOf -1, so startNum falls below the marker length
            // and "" is returned; for example, "<h1>Hi</h1>" with "<h1>" and "</h1>" gives "Hi".
            int startNum = contentHtml.indexOf(startStrrule)
                    + startStrrule.length();
            int endNum = contentHtml.indexOf(endStrrule);
            if (startNum >= startStrrule.length() && endNum > startNum) {
                resultStr = contentHtml.substring(startNum, endNum);
            }
        }
        return resultStr;
    }

    /**
     * 取得内容页的标题和正文
     */
    public String[] getContentInfo(String Url, String Encoding,
                                   String ListTitleMarkStart, String ListTitleMarkEnd,
                                   String ListContentMarkStart, String ListContentMarkEnd,
                                   String ListIsImg,
                                   String ListImgMarkStart, String ListImgMarkEnd,
                                   String ListImgMarkStart2, String ListImgMarkEnd2,
                                   String ListSourceMarkStart, String ListSourceMarkEnd) {
        String[] resultArr = new String[2];
        // If the fetch fails the page text is "", and both result entries are then "".
        String UrlContentStr = this.getUrlContent(Url, Encoding);
        String titleStr = this.getSubString(UrlContentStr,
                ListTitleMarkStart, ListTitleMarkEnd);
        String contentHtml = this.getSubString(UrlContentStr,
                ListContentMarkStart, ListContentMarkEnd);
        if (ListIsImg.equals("1") || ListIsImg.equals("2")) {
        }
        resultArr[0] = titleStr;
        resultArr[1] = contentHtml;
        return resultArr;
    }

    public static void main(String[] args) {
        String str_count = "ddd";
        int totalcount = Integer.parseInt(str_count);
        CollectionManager j = new CollectionManager();
        String SSTEMP = j.getUrlContent("http://www.cms-vendor.example/News/ShowClass.asp?ClassID=2", "UTF-8");
        System.out.println(SSTEMP);
    }
}
