/*
 * Holds application-wide settings and two lookup caches in static fields, reached through a lazily
 * created singleton. webInfoMap maps an account to its WebInfo, and webUrlMap maps a site address
 * back to an account. ConfigServlet fills both at startup, and setCms_url has to come before
 * setWebInfo because setWebInfo uses the domain derived from it.
 */
package gbase.init;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 维护企业相关配置信息
 */
public class WebConfig {

    private static WebConfig instance = null;

    private static String managerWebDir = "";

    private static String cmsUrl = "";

    private static String webUrl = "";

    private static String ip="";

    /**
     * Collections.synchronizedMap locks on the wrapper itself, so the synchronized blocks below
     * hold the same lock as the map's own methods.
     */
    private static Map webInfoMap = Collections.synchronizedMap(new HashMap());

    private static Map webUrlMap = Collections.synchronizedMap(new HashMap());

    public synchronized static WebConfig getInstance() {
        if(instance == null){
			instance = new WebConfig();
        }
        return instance;
    }

    // web_info缓存
    /**
	 * 得到一般站点配置表中webinfo vo类的值
	 * @param web_account
	 * @return
	 */
    public WebInfo getWebInfo(String web_account) {
        synchronized(webInfoMap){
            return (WebInfo)webInfoMap.get(web_account);
        }
    }
    
	/**
	 * 站点配置表中webinfo vo类
	 * @param wi
	 */
    public void setWebInfo(WebInfo wi) {
    	setWebUrlMap( wi.getWeb_url(), wi.getWeb_account());
        // 二级域名：账号加上 cms_url 所配置的域名(见 setCms_url)
        setWebUrlMap("http://"+wi.getWeb_account()+webUrl, wi.getWeb_account());
        synchronized(webInfoMap) {
        	webInfoMap.put(wi.getWeb_account(), wi);
        }
    }

    /**
     * The map is keyed by account (see setWebInfo), so an entry is removed only when an account is
     * passed in; URL entries in webUrlMap stay.
     */
    public void removeWebInfo(String webId) {
        synchronized(webInfoMap) {
            webInfoMap.remove(webId);
        }
    }
    
    // url缓存
    public String getWebUrlMap(String url) {
        synchronized(webUrlMap) {
        	return (String)webUrlMap.get(url);
        }
    }

    public void setWebUrlMap(String url, String web_account) {
    	 synchronized(webUrlMap) {
             webUrlMap.put(url, web_account);
         }
    }

    public void removeWebUrlMap(String url) {
        synchronized(webUrlMap) {
            webUrlMap.remove(url);
        }
    }
    
    public String getManagerWebDir()
    {
        return managerWebDir;
    }

    /**
     * 仅由ConfigServlet调用，进行系统初始化。
     * @param path
     */
    public void setManagerWebDir(String path)
    {
        managerWebDir = path;
    }

    public String getCms_url()
    {
        return cmsUrl;
    }

    /**
     * 仅由ConfigServlet调用，进行系统初始化。
     * 设定网站WebUrl(非#)
     */
    public void setCms_url(String cmsurl)
    {
        cmsUrl = cmsurl;
        webUrl = toWebUrl(cmsUrl);
    }

    /**
     * 地址的域名部分(LoggerFilter 也用它)：主机名从协议的"://"之后开始(http 与 https 都适用)，
     * 以 www. 开头时去掉 www，否则在前面加 "."
     */
    public static String toWebUrl(String url)
    {
        int start = url.indexOf("://") + 3;
        int site = url.indexOf("/", start);
        if (site < 0)
        {
            site = url.length();
        }
        String host = url.substring(start, site);
		
        if (host.startsWith("www."))
        {
            return host.substring(3,host.length());
        } else
        {
            return "." + host;
        }
    }

    public String getWeb_url()
    {
        return webUrl;
    }

    public String getIp()
    {
        return ip;
    }

    /**
     * 仅由ConfigServlet调用，进行系统初始化。
     * @param ipAddress
     */
    public void setIp(String ipAddress)
    {
    	ip=ipAddress;
    }
}
