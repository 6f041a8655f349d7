package com.cytaza.forum.filter;

import com.cytaza.forum.Forum;
import com.cytaza.forum.ForumMessage;
import com.cytaza.forum.ForumMessageFilter;
import com.cytaza.forum.ForumThread;
import com.cytaza.forum.ResultFilter;
import gbase.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * <p>Filter that converts NNTP message references (<code>news:...</code>) in a body or subject
 * to clickable links.</p>
 *
 * <p>Messages that came in from the news group and exist on this site are linked through the
 * internal link URL; other messages are linked to Google Groups if that is allowed.</p>
 */
public class NNTPURLConverter extends ForumMessageFilter {

	private boolean filteringSubject = false;
	private boolean filteringBody = true;
	private boolean newWindowEnabled = false;
	private boolean googleLinksAllowed = true;
	private String internalLinkURL = "thread.jsp?forum={forumID}&thread={threadID}#{messageID}";

	/**
	 * The copy takes over every setting but wraps the given message, so each filtered message gets
	 * its own instance.
	 */
	public ForumMessageFilter clone(ForumMessage message) {
		NNTPURLConverter converter = new NNTPURLConverter();
		converter.filteringBody = filteringBody;
		converter.filteringSubject = filteringSubject;
		converter.newWindowEnabled = newWindowEnabled;
		converter.googleLinksAllowed = googleLinksAllowed;
		converter.internalLinkURL = internalLinkURL;
		converter.message = message;
		return converter;
	}

	public boolean isCacheable() {
		return true;
	}

	public String getSubject() {
		if (filteringSubject) {
			return convertNNTPURL(super.message, super.message.getSubject());
		}
		else {
			return super.message.getSubject();
		}
	}

	public String getBody() {
		if (filteringBody) {
			return convertNNTPURL(super.message, super.message.getBody());
		}
		else {
			return super.message.getBody();
		}
	}

	/**
	 * Returns the link for messages that are present on this site.<p>
	 * The keywords {messageID}, {threadID}, {forumID} will be replaced by their actual values.
	 *
	 * @return the link for messages that are present on this site.
	 */
	public String getInternalLinkURL() {
		return internalLinkURL;
	}

	/**
	 * Sets the link for messages that are present on this site.<p>
	 * The keywords {messageID}, {threadID}, {forumID} will be replaced by their actual values.
	 *
	 * @param internalLinkURL the link for messages ID that are being used now to construct the HREF.
	 */
	public void setInternalLinkURL(String internalLinkURL) {
		// A null pattern is ignored and the previous one kept; an empty string turns internal
		// links off.
		if (internalLinkURL != null)
			this.internalLinkURL = internalLinkURL;
	}

	public boolean isGoogleLinksAllowed() {
		return googleLinksAllowed;
	}

	public void setGoogleLinksAllowed(boolean googleLinksAllowed) {
		this.googleLinksAllowed = googleLinksAllowed;
	}

	public boolean isFilteringSubject() {
		return filteringSubject;
	}

	public void setFilteringSubject(boolean filteringSubject) {
		this.filteringSubject = filteringSubject;
	}

	public boolean isFilteringBody() {
		return filteringBody;
	}

	public void setFilteringBody(boolean filteringBody) {
		this.filteringBody = filteringBody;
	}

	public boolean isNewWindowEnabled() {
		return newWindowEnabled;
	}

	public void setNewWindowEnabled(boolean newWindowEnabled) {
		this.newWindowEnabled = newWindowEnabled;
	}

	/**
	 * Rewrites every news: reference in text; IDs are looked up in the forum of the given
	 * message's thread.
	 */
	private String convertNNTPURL(ForumMessage message, String text) {
		if (text == null || text.length() == 0)
			return text;
		// Buffer to hold the text to output.
		StringBuffer buf = new StringBuffer(text.length() + 25);
		//Convert the text to char arrays.
		char[] startText = text.toCharArray();
		int lastIndex = 0;
		int nextIndex = 0;
		int length = text.length();
		Forum forum = message.getForumThread().getForum();
		// Each pass copies the plain text since lastIndex, then emits one reference; lastIndex
		// then moves past it so the search resumes after that reference.
		while ((nextIndex = text.indexOf("news:", lastIndex)) >= 0){
			// The reference starts after the five characters of "news:". The scan stops at a
			// space, colon, bracket, brace, "<", newline, CRLF, or the first of two dots in a row.
			int slashIndex = nextIndex + 5;
			char ch = slashIndex < length ? startText[slashIndex] : ' ';
			// See if we've hit the end of a url.
			while (slashIndex < length &&
			      (!(ch == '.' && slashIndex < length - 1 && startText[slashIndex + 1] == '.') && ch != ':' && ch != ' ' && ch != ')'
					&& ch != '(' && ch != '}' && ch != '{' && ch != '<' && ch != '\n'
					&& !(ch == '\r' && slashIndex < length - 1 && startText[slashIndex + 1] == '\n'))) {
				slashIndex++;
				if (slashIndex < length){
					ch = startText[slashIndex];
				}
			}
			// A single trailing period or comma counts as sentence punctuation, so
			// "news:abc@host." links only "news:abc@host".
			if (startText[slashIndex-1] == '.' || startText[slashIndex-1] == ','){
				slashIndex--;
			}
			buf.append(startText, lastIndex, nextIndex - lastIndex);
			// The ID leaves out the "news:" prefix, but the anchor text below still shows the
			// whole reference.
			String messageID = String.copyValueOf(startText, nextIndex+5, slashIndex-(nextIndex+5)).trim();
			// Strip an escaped opening angle bracket.
			if (messageID.indexOf("&lt;") != -1){
				StringBuffer buf2 = new StringBuffer(messageID);
				buf2.delete(messageID.indexOf("&lt;"), messageID.indexOf("&lt;")+4);
				messageID = buf2.toString();
			}
			// Strip an escaped closing angle bracket.
			if (messageID.indexOf("&gt;") != -1){
				StringBuffer buf2 = new StringBuffer(messageID);
				buf2.delete(messageID.indexOf("&gt;"), messageID.indexOf("&gt;")+4);
				messageID = buf2.toString();
			}
			//check for < alone.
			if (messageID.indexOf("<;") != -1){
				StringBuffer buf2 = new StringBuffer(messageID);
				buf2.deleteCharAt(messageID.indexOf("<"));
				messageID = buf2.toString();
			}
			//check for > alone.
			if (messageID.indexOf(">") != -1){
				StringBuffer buf2 = new StringBuffer(messageID);
				buf2.deleteCharAt(messageID.indexOf(">"));
				messageID = buf2.toString();
			}
			// With an empty pattern, references skip this branch and go to the Google or
			// plain-text branches.
			if (!"".equals(internalLinkURL) && isMessageInDb(forum, messageID)) {
				String linkHREF = internalLinkURL;
				// Now we need to construct the internal URL for the link. We need to get a hold
				// of the message that will be attached so that we can write it out.
				ForumMessage msg = getLinkMessage(forum, messageID);
				// If no message is found, the reference stays plain text.
				if (msg != null) {
					ForumThread thread = msg.getForumThread();
					Forum forum1 = thread.getForum();
					// With the default pattern and forum 3, thread 10, message 42 this gives
					// thread.jsp?forum=3&thread=10#42.
					linkHREF = StringUtils.replace(linkHREF, "{threadID}", thread.getID()+"");
					linkHREF = StringUtils.replace(linkHREF, "{forumID}", forum1.getID()+"");
					linkHREF = StringUtils.replace(linkHREF, "{messageID}", msg.getID()+"");
					// Now write out the anchor.
					buf.append("<a href=\"").append(linkHREF).append("\"");
					if (newWindowEnabled) {
						buf.append(" target=\"_blank\">");
					}
					else {
						buf.append(">");
					}
					buf.append(startText, nextIndex, slashIndex - nextIndex);
					buf.append("</a>");
				}
				else {
					// Keep the reference as plain text.
					buf.append(startText, nextIndex, slashIndex - nextIndex);
				}
			}
			// Google links are disabled or the message is an external message on this site.
			else if (!isGoogleLinksAllowed() || isMessageInDb(forum, messageID)) {
				// Keep the reference as plain text.
				buf.append(startText, nextIndex, slashIndex - nextIndex);
			}
			else {
				// Link to the article on Google Groups.
				buf.append("<a href=\"");
				// The ID is URL-encoded as UTF-8; if encoding fails, the query value is empty.
				buf.append("http://groups.google.com/groups?as_umsgid=").append(encodeMessageID(messageID)).append("\"");
				if (newWindowEnabled) {
					buf.append(" target=\"_blank\">");
				}
				else {
					buf.append(">");
				}
				buf.append(startText, nextIndex, slashIndex - nextIndex);
				buf.append("</a>");
			}
			// A stripped trailing dot or comma is not consumed, so the next plain-text copy emits
			// it.
			lastIndex = slashIndex;
		}
		// Copies what follows the last reference, or the whole text when none was found.
		buf.append(startText, lastIndex, length - lastIndex);
		return buf.toString();
	}

	/**
	 * Java always supports UTF-8, so the catch branch is not expected to run.
	 */
	private static String encodeMessageID(String messageID) {
		try {
			return URLEncoder.encode(messageID, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * True only when the forum has a message with this NNTP ID that was not created by Jive, i.e.
	 * one that came in from the news group.
	 */
	private boolean isMessageInDb(Forum forum, String messageID) {
		if (messageID == null || messageID.equals("")){
			return false;
		}
		else {
			ResultFilter filter = new ResultFilter();
			// Lowers the moderation floor so that messages with low moderation values are also
			// counted.
			filter.setModerationRangeMin(Integer.MIN_VALUE + 1);
			// Stored IDs carry angle brackets, which were stripped from the parsed ID.
			filter.addProperty("NNTP-Message-ID", "<" + messageID + ">");
			if (forum.getMessageCount(filter) > 0) {
				// Get the messages with this ID that were created by Jive
				filter = new ResultFilter();
				filter.setModerationRangeMin(Integer.MIN_VALUE + 1);
				filter.addProperty("NNTP-Message-ID", "<" + messageID + ">");
				filter.addProperty("Jive-Created-Message", "true");
				// Messages created by Jive itself don't count as external messages
				if (forum.getMessageCount(filter) > 0) {
					return false;
				}
				else {
					return true;
				}
			}
			else {
				return false;
			}
		}
	}

	/**
	 * Returns the first message in the forum with this NNTP ID, or null for an empty ID or no
	 * match.
	 */
	private ForumMessage getLinkMessage(Forum forum, String messageID) {
		if (messageID == null || messageID.equals("")){
			return null;
		}
		else {
			ResultFilter filter = new ResultFilter();
			filter.setModerationRangeMin(Integer.MIN_VALUE + 1);
			filter.addProperty("NNTP-Message-ID", "<" + messageID + ">");
			// Get the first message with this message ID
			Iterator iter = forum.messages(filter);
			if (iter.hasNext()) {
				return (ForumMessage) iter.next();
			}
			else {
				return null;
			}
		}
	}
}
