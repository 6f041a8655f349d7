/*
 * Loads jive.properties from the classpath once, on the first lookup. Each name is answered by a
 * system property of that name first and by the file's value otherwise. The method is synchronized
 * so that the one-time load isn't run twice at once. If loading fails, the empty Properties stays
 * and only system properties can answer.
 */
package com.cytaza.base;

import java.io.InputStream;
import java.util.Properties;

/**
 * 论坛的设置：读取类路径上的jive.properties，同名的系统属性优先
 */
public class JiveGlobals {

    private static Properties properties;

    public static synchronized String getJiveProperty(String name) {
        if (properties == null) {
            properties = new Properties();
            InputStream in = null;
            try {
                in = JiveGlobals.class.getResourceAsStream("/jive.properties");
                properties.load(in);
            }
            catch (Exception e) {
                Log.error(e);
            }
            finally {
                try { in.close(); } catch (Exception e) { Log.error(e); }
            }
        }
        return System.getProperty(name, properties.getProperty(name));
    }
}
