package gbase.tool.upload;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class UploadBeanTest {

	@Test
	public void uploadFileRenamesFileAndKeepsPlainField() throws Exception {
		String body = "--XYZ\r\n"
				+ "Content-Disposition: form-data; name=\"title\"\r\n\r\n"
				+ "hello\r\n"
				+ "--XYZ\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"c:/docs/a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n"
				+ "file body\r\n"
				+ "--XYZ--\r\n";
		byte[] bytes = body.getBytes("ISO-8859-1");
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		ServletInputStream sin = new ServletInputStream() {
			public int read() { return in.read(); }
			public boolean isFinished() { return in.available() == 0; }
			public boolean isReady() { return true; }
			public void setReadListener(ReadListener l) { }
		};
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getInputStream": return sin;
					case "getContentLength": return bytes.length;
					default: return null;
					}
				});
		File dir = Files.createTempDirectory("upload").toFile();

		UploadBean bean = new UploadBean();
		assertEquals("new1.txt", bean.uploadFile(req, dir.getPath(), "new1"));
		assertEquals("file body", new String(Files.readAllBytes(new File(dir, "new1.txt").toPath())));
		assertFalse(new File(dir, "a.txt").exists());
		assertEquals("hello", bean.getRequest().getParameter("title"));
	}
}
