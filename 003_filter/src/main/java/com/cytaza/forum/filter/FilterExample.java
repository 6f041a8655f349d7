/*
 * Command-line demo: each argument is parsed as a message ID, and the message is loaded, wrapped
 * by one shared converter and printed. A non-numeric or unknown ID ends the run with an exception.
 */
package com.cytaza.forum.filter;

import com.cytaza.forum.ForumMessage;
import com.cytaza.forum.database.DbForumMessage;

/**
 * 示例：论坛载入过滤器的那一步。按ID载入保存的消息，经clone(message)套上NNTPURLConverter，打印过滤后的标题和正文。
 * 过滤器用默认设置：过滤正文，不过滤标题，允许Google链接。
 */
public class FilterExample {

	public static void main(String[] args) throws Exception {
		NNTPURLConverter converter = new NNTPURLConverter();
		for (int i = 0; i < args.length; i++) {
			ForumMessage message = converter.clone(new DbForumMessage(Long.parseLong(args[i])));
			System.out.println("消息 " + message.getID());
			System.out.println("标题: " + message.getSubject());
			System.out.println("正文: " + message.getBody());
		}
	}
}
