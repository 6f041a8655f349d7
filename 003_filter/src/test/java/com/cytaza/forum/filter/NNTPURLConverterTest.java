/*
 * Tests NNTPURLConverter against fixed rows: messages 3101 to 3103 in thread 310 of forum 31, and
 * 3201 in forum 32, with NNTP message IDs stored as properties. Each test loads a message, wraps
 * it with clone, and compares the filtered subject and body. The tests cover default settings,
 * changed settings, forum boundaries and the bean properties.
 */
package com.cytaza.forum.filter;

import static org.junit.Assert.*;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.sql.Connection;
import java.util.Map;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cytaza.base.database.ConnectionManager;
import com.cytaza.forum.ForumMessage;
import com.cytaza.forum.database.DbForumMessage;

public class NNTPURLConverterTest {

	/** 论坛 31 的主题 310：消息 3101 来自新闻组（审核值很低），3102 是本站发出的，3103 引用它们；论坛 32 另有一条同 ID 的新闻组消息 */
	@BeforeClass
	public static void messages() throws Exception {
		try (Connection c = ConnectionManager.getConnection()) {
			// The 3100 to 3299 range is deleted first so the inserts do not clash when the tests
			// run again.
			for (String s : new String[] { "delete from jiveMessageProp where messageID between 3100 and 3299",
					"delete from jiveMessage where messageID between 3100 and 3299",
					"replace into jiveForum values(31,'f31'),(32,'f32')", "replace into jiveThread values(310,31),(320,32)",
					"insert into jiveMessage values(3101,310,31,'原帖','原文',-100),(3102,310,31,'本站','x',0),"
							+ "(3103,310,31,'看 news:abc@host','见 news:abc@host. 与 news:&lt;abc@host&gt; 和 news:site@host 及 news:other@else, 完',0),"
							+ "(3201,320,32,'别的论坛','y',0)",
					"insert into jiveMessageProp values(3101,'NNTP-Message-ID','<abc@host>'),(3102,'NNTP-Message-ID','<site@host>'),"
							+ "(3102,'Jive-Created-Message','true'),(3201,'NNTP-Message-ID','<far@host>')" }) {
				c.createStatement().execute(s);
			}
		}
	}

	static ForumMessage filtered(NNTPURLConverter converter) throws Exception {
		return converter.clone(new DbForumMessage(3103));
	}

	@Test
	public void referencesBecomeLinks() throws Exception {
		ForumMessage m = filtered(new NNTPURLConverter());
		// With defaults, abc@host links to 3101 in this forum whether written plain or with
		// escaped angle brackets. site@host belongs to 3102, which is marked Jive-Created-Message,
		// and still gets a Google link with @ encoded as %40, as does other@else. Trailing
		// punctuation stays outside the links, and the subject is left unchanged.
		assertEquals("见 <a href=\"thread.jsp?forum=31&thread=310#3101\">news:abc@host</a>. 与 "
				+ "<a href=\"thread.jsp?forum=31&thread=310#3101\">news:&lt;abc@host&gt;</a> 和 "
				+ "<a href=\"http://groups.google.com/groups?as_umsgid=site%40host\">news:site@host</a> 及 "
				+ "<a href=\"http://groups.google.com/groups?as_umsgid=other%40else\">news:other@else</a>, 完", m.getBody());
		assertEquals("看 news:abc@host", m.getSubject());
	}

	@Test
	public void settingsChangeTheLinks() throws Exception {
		NNTPURLConverter c = new NNTPURLConverter();
		c.setGoogleLinksAllowed(false);
		c.setNewWindowEnabled(true);
		c.setFilteringSubject(true);
		c.setInternalLinkURL("/m/{messageID}?t={threadID}&f={forumID}");
		ForumMessage m = filtered(c);
		// With Google links off only the internal reference is linked. The template fills in the
		// message, thread and forum IDs, the new-window setting adds target=_blank, and subject
		// filtering links the subject as well.
		assertEquals("见 <a href=\"/m/3101?t=310&f=31\" target=\"_blank\">news:abc@host</a>. 与 "
				+ "<a href=\"/m/3101?t=310&f=31\" target=\"_blank\">news:&lt;abc@host&gt;</a> 和 news:site@host 及 news:other@else, 完",
				m.getBody());
		assertEquals("看 <a href=\"/m/3101?t=310&f=31\" target=\"_blank\">news:abc@host</a>", m.getSubject());

		c = new NNTPURLConverter();
		c.setNewWindowEnabled(true);
		// An empty internal URL leaves the internal reference in the subject unlinked, and with
		// body filtering off the body is left unchanged.
		c.setInternalLinkURL("");
		c.setFilteringBody(false);
		c.setFilteringSubject(true);
		m = filtered(c);
		assertEquals("看 news:abc@host", m.getSubject());
		assertTrue(m.getBody().startsWith("见 news:abc@host."));
		// Setting null reads back as an empty string.
		c.setInternalLinkURL(null);
		assertEquals("", c.getInternalLinkURL());
	}

	@Test
	public void onlyMessagesOfTheSameForumAreInternal() throws Exception {
		try (Connection c = ConnectionManager.getConnection()) {
			// 3102's body now refers to far@host, which exists only as message 3201 in forum 32.
			c.createStatement().execute("update jiveMessage set body='news:far@host' where messageID=3102");
		}
		NNTPURLConverter c = new NNTPURLConverter();
		c.setGoogleLinksAllowed(false);
		// With Google links off, the reference to another forum's message stays plain text.
		assertEquals("news:far@host", c.clone(new DbForumMessage(3102)).getBody());
		// 3101's body has no reference and comes through unchanged.
		assertEquals("原文", c.clone(new DbForumMessage(3101)).getBody());
	}

	@Test
	public void beanInfoListsTheFiveProperties() throws Exception {
		BeanInfo info = Introspector.getBeanInfo(NNTPURLConverter.class);
		assertEquals("NNTPURLConverter", info.getBeanDescriptor().getName());
		NNTPURLConverter bean = new NNTPURLConverter();
		Map<String, Object> values = new TreeMap<>();
		for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
			// Each string property gets a template with a placeholder, and each boolean is flipped
			// from its default, so the expected map shows the defaults inverted.
			Object value = pd.getPropertyType() == String.class ? "x{messageID}" : Boolean.valueOf(!(Boolean) pd.getReadMethod().invoke(bean));
			pd.getWriteMethod().invoke(bean, value);
			values.put(pd.getName(), pd.getReadMethod().invoke(bean));
		}
		// The TreeMap sorts the names, so the string fixes both the set of five properties and
		// each value read back through its getter.
		assertEquals("{filteringBody=false, filteringSubject=true, googleLinksAllowed=false, internalLinkURL=x{messageID}, newWindowEnabled=true}",
				values.toString());
	}
}
