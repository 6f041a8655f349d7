/*
 * Checks StringUtils' display-width cut, width count, HTML-to-text conversion and word chopping,
 * plus ConvertSql's quote doubling and ConvertString's URL escaping.
 */
package gbase.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void cutToDisplayWidth() {
		// Text within the width limit is returned unchanged, and longer text is cut with "..."
		// appended.
		assertEquals("ab", StringUtils.getStringLength("ab", 3));
		assertEquals("ab...", StringUtils.getStringLength("abcdef", 3));
		assertEquals("a...", StringUtils.getStringLength("a中文字", 3));
		assertEquals("...", StringUtils.getStringLength("中文测试文字", 3));
		assertEquals("...", StringUtils.getStringLength("中文", 2));
		assertEquals("...", StringUtils.getStringLength("中ab", 2));
		// 中 and the full-width comma count 2 each, and ASCII letters and punctuation count 1:
		// 1+2+2=5 and 1+1+1+1=4.
		assertEquals(5, StringUtils.getLength("a中，"));
		assertEquals(4, StringUtils.getLength("a.b?"));
	}

	@Test
	public void htmlToTextAndChopAtWord() {
		assertEquals("Hello World ...", StringUtils.ConvertHTMLString("<p>Hello</p><b>World</b>"));
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 60; i++) {
			longText.append("word ");
		}
		String chopped = StringUtils.ConvertHTMLString(longText.toString());
		// 60 copies of "word " is 300 characters. The result is cut at a word boundary, ends with
		// " ...", and is at most 254 characters.
		assertTrue(chopped.endsWith("word ..."));
		assertTrue(chopped.length() <= 254);

		// Chopping stops at the first \n, and a \r just before it is kept.
		assertEquals("line1", StringUtils.chopAtWord("line1\nline2", 100));
		assertEquals("a\r", StringUtils.chopAtWord("a\r\nb", 100));
		// Limit 8 falls inside "world", so the cut moves back to the word before it. A single word
		// longer than the limit is cut hard, as with 4.
		assertEquals("hello", StringUtils.chopAtWord("hello world foo", 8));
		assertEquals("abcd", StringUtils.chopAtWord("abcdefghij", 4));
		assertEquals("short", StringUtils.chopAtWord("short", 10));
		assertNull(StringUtils.chopAtWord(null, 10));
	}

	@Test
	public void sqlAndUrlEscapes() {
		assertEquals("it''s ''x''", new ConvertSql().convertSqlValue("it's 'x'"));
		assertEquals("a%20b%23c%20", new ConvertString().ConvertUrlParam("a b#c "));
	}
}
