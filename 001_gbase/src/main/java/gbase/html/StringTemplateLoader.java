/*
 * Serves one fixed string as the template source for FreeMarker, whatever template name is asked
 * for; a null string is kept as empty.
 */
package gbase.html;

import freemarker.cache.TemplateLoader;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public class StringTemplateLoader implements TemplateLoader
{
    private String content;
    public StringTemplateLoader( String content )
    {
        this.content = content;
        if(content==null)
            this.content="";
    }

    public void closeTemplateSource(Object templateSource) throws IOException
    {
        StringReader r = (StringReader) templateSource;
        r.close();
    }

    /**
     * Each lookup makes a new StringReader, which getReader returns as it is, ignoring the
     * encoding because the content is already characters.
     */
    public Object findTemplateSource(String name) throws IOException
    {
        return new StringReader(content);
    }

    public long getLastModified(Object templateSource)
    {
        return 0;
    }

    public Reader getReader(Object templateSource, String encoding)
            throws IOException
    {
        return (Reader) templateSource;
    }
}
