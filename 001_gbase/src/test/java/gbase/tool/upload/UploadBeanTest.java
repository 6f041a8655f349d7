/*
 * Sends UploadBean multipart bodies with boundary XYZ through a proxy request that answers only
 * getInputStream and getContentLength. One test saves a file under a new name with its own
 * extension and reads back the plain field from getRequest. The other checks each refusal and that
 * none leaves a file in the directory.
 */
package gbase.tool.upload;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class UploadBeanTest {

	/**
	 * The filename carries a client path; as the first test shows, only its extension is kept in
	 * the saved name.
	 */
	static String body(String fileName) {
		return "--XYZ\r\n"
				+ "Content-Disposition: form-data; name=\"title\"\r\n\r\n"
				+ "hello\r\n"
				+ "--XYZ\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"c:/docs/" + fileName + "\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n"
				+ "file body\r\n"
				+ "--XYZ--\r\n";
	}

	/** 请求体为 body，声明的长度为 length */
	static HttpServletRequest request(byte[] bytes, int length) {
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		ServletInputStream sin = new ServletInputStream() {
			public int read() { return in.read(); }
			public boolean isFinished() { return in.available() == 0; }
			public boolean isReady() { return true; }
			public void setReadListener(ReadListener l) { }
		};
		return (HttpServletRequest) Proxy.newProxyInstance(UploadBeanTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getInputStream": return sin;
					case "getContentLength": return length;
					default: return null;
					}
				});
	}

	@Test
	public void uploadFileRenamesFileAndKeepsPlainField() throws Exception {
		// ISO-8859-1 maps each char to one byte, so the byte count equals the string length and
		// serves as the exact declared length.
		byte[] bytes = body("a.txt").getBytes("ISO-8859-1");
		File dir = Files.createTempDirectory("upload").toFile();

		UploadBean bean = new UploadBean();
		assertEquals("new1.txt", bean.uploadFile(request(bytes, bytes.length), dir.getPath(), "new1"));
		assertEquals("file body", new String(Files.readAllBytes(new File(dir, "new1.txt").toPath())));
		assertFalse(new File(dir, "a.txt").exists());
		assertEquals("hello", bean.getRequest().getParameter("title"));
	}

	/**
	 * The timeout makes a read that waits for missing bytes fail the test instead of hanging.
	 */
	@Test(timeout = 20000)
	public void refusesBadLengthsAndServerPages() throws Exception {
		byte[] bytes = body("a.txt").getBytes("ISO-8859-1");
		File dir = Files.createTempDirectory("upload").toFile();
		// 长度未知
		assertEquals("", new UploadBean().uploadFile(request(bytes, -1), dir.getPath(), "n"));
		// 声明的长度超过上限：分配空间之前拒绝
		try {
			new UploadBean().uploadFile(request(bytes, Integer.MAX_VALUE), dir.getPath(), "n");
			fail();
		} catch (SecurityException e) {
		}
		// 客户端发来的数据少于声明的长度
		try {
			// The stream ends ten bytes short of the declared length, so the upload fails with
			// IOException.
			new UploadBean().uploadFile(request(bytes, bytes.length + 10), dir.getPath(), "n");
			fail();
		} catch (IOException e) {
		}
		// 服务器会执行的 JSP 不保存
		byte[] jsp = body("a.jsp").getBytes("ISO-8859-1");
		try {
			new UploadBean().uploadFile(request(jsp, jsp.length), dir.getPath(), "n");
			fail();
		} catch (SecurityException e) {
		}
		assertEquals(0, dir.list().length);
	}
}
