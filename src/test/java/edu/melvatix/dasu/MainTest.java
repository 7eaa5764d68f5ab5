/*
 * Runs the whole program on two local HTML files and checks what it prints to standard output. The
 * test expects one line a page, in argument order: the url, a space, then a JSON fact with no
 * error and three non-negative load times.
 */
package edu.melvatix.dasu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;

import org.json.simple.JSONValue;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	//The only test that opens a display; main returns only once the module stopped and the display closed
	@Test(timeout = 120000)
	public void mainMeasuresAndReportsEachPage() throws Exception {
		String[] urls = { page("a.html"), page("b.html") };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Standard output is captured by swapping System.out. The finally restores it even if main
		// throws, so later output is not lost.
		System.setOut(new PrintStream(out, true));
		try {
			Main.main(urls);
		} finally {
			System.setOut(stdout);
		}
		// trim drops the newline after the last println, so split yields exactly one entry a page.
		String[] lines = out.toString().trim().split("\n");
		assertEquals(2, lines.length);
		for (int i = 0; i < urls.length; i++) {
			assertTrue(lines[i].startsWith(urls[i] + " {"));
			// The JSON starts one character past the url, after the space. A 30-character url
			// gives substring(31).
			Map<?, ?> fact = (Map<?, ?>) JSONValue.parse(lines[i].substring(urls[i].length() + 1));
			assertEquals(urls[i], fact.get("url"));
			assertEquals(false, fact.get("error"));
			// json-simple parses integer numbers as Long, hence the cast below.
			for (int n = 1; n <= 3; n++)
				assertTrue((Long) fact.get("loadTime" + n) >= 0);
		}
	}

	private String page(String name) throws Exception {
		File file = folder.newFile(name);
		Files.writeString(file.toPath(), "<html><body>" + name + "</body></html>");
		// Returns a file: URI for the temp file, which the TemporaryFolder rule deletes after the
		// test.
		return file.toPath().toUri().toString();
	}

}
