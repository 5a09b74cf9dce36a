/*
 * Checks how URLUtil splits a URL path: getFileName gives the last part, and getPath gives the
 * folders without the leading slash, or "." for a file at the root.
 */
package JP.gr.java_conf.tech.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;

import org.junit.jupiter.api.Test;

class URLUtilTest {
	@Test
	void splitsFolderAndFileName() throws Exception {
		URL url = new URL("ftp://localhost/pub/dir/file.bin");
		assertEquals("file.bin", URLUtil.getFileName(url));
		assertEquals("pub/dir", URLUtil.getPath(url));
		assertEquals(".", URLUtil.getPath(new URL("ftp://localhost/file.bin")));
	}
}
