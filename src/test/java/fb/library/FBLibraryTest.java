/*
 * Tests the function block library on disk and in a zip. It covers saving element files, the
 * backup kept when a file is saved again, and the type-to-class and type-to-path lookups. It also
 * checks how the zip library and the file library share one map. The static lookups use whichever
 * libraries setFileLibrary and setZipLibrary installed last, so each test installs its own before
 * using them.
 */
package fb.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * Runs in its own working directory (target/library-test, see pom.xml), where the
 * library writes src/, doc/, java/, lib/, test/ and map.ini.
 */
class FBLibraryTest {

	/**
	 * Returns only the first line, enough for the one-line files these tests write; the reader is
	 * closed afterwards.
	 */
	private static String read(Reader r) throws IOException {
		try (BufferedReader b = new BufferedReader(r)) {
			return b.readLine();
		}
	}

	@Test
	void fileLibraryAsAnEditorUsesIt() throws IOException {
		// The index file is removed first, so the SCANNED lookup below cannot come from a map left
		// by an earlier run.
		new File(FBLibrary.INDEX_FILENAME).delete();
		// The package src.scan maps to the folder src/scan, and the type's class name becomes
		// fb.rt.scan.SCANNED.
		FBLibrary.saveFile("src.scan", "SCANNED.dev", "<DeviceType Name=\"SCANNED\" />");
		FBLibrary lib = new FBLibrary();
		FBLibrary.setFileLibrary(lib);
		assertEquals("fb.rt.scan.SCANNED", FBLibrary.getClassNameForType("SCANNED"));

		// Package fb.rt.math is saved under src/math. Saving the same file again keeps the first
		// content as MY_FB.bak01, while the library reader returns V2.
		final File xml = lib.saveAsXML("fb.rt.math", "MY_FB.fbt", "<FBType Name=\"V1\" />");
		lib.saveAsXML("fb.rt.math", "MY_FB.fbt", "<FBType Name=\"V2\" />");
		assertEquals(new File("src/math/MY_FB.fbt").getAbsoluteFile(), xml.getAbsoluteFile());
		assertEquals("<FBType Name=\"V1\" />", Files.readString(new File("src/math/MY_FB.bak01").toPath()));
		assertEquals("<FBType Name=\"V2\" />", read(FBLibrary.getLibraryReader("MY_FB")));
		assertEquals("fb.rt.math.MY_FB", FBLibrary.getClassNameForType("MY_FB"));

		// A fresh library still knows SCANNED after its file is deleted, so the paths come from
		// the stored map rather than from the files present.
		lib = new FBLibrary();
		FBLibrary.setFileLibrary(lib);
		new File("src/scan/SCANNED.dev").delete();
		assertEquals("math/MY_FB.fbt", FBLibrary.getProperty("MY_FB"));
		assertEquals("scan/SCANNED.dev", FBLibrary.getProperty("SCANNED"));

		// HTML goes under doc/ and Java sources under java/, with a compiled class in lib/. Images
		// go to doc/<package>/images and JUnit sources to test/.
		lib.saveAsHTML("math", "MY_FB.html", "<html/>");
		assertTrue(new File("doc/math/MY_FB.html").exists());
		assertTrue(lib.saveAsJava("math", "MY_FB.java", "class MY_FB {}").exists());
		assertTrue(new File("java/math/MY_FB.java").exists() && new File("lib/math/MY_FB.class").exists());
		lib.saveAsPNG("math", "MY_FB.png", new BufferedImage(2, 3, BufferedImage.TYPE_INT_RGB));
		// A height of 3 shows the 2 by 3 image was written as given.
		assertEquals(3, ImageIO.read(new File("doc/math/images/MY_FB.png")).getHeight());
		assertTrue(lib.saveAsJUnit("math", "MY_FBTest.java", "class MY_FBTest {}").exists());
		assertTrue(new File("test/math/MY_FBTest.java").exists());
	}

	@Test
	void zipLibraryBesideTheFileLibrary() throws IOException {
		// The zip holds two element files, a non-element text file and an .fbt outside src/; the
		// last two must not be listed.
		final File zip = File.createTempFile("library", ".zip");
		zip.deleteOnExit();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] {"src/math/ZIP_FB.fbt", "src/other/BOTH.fbt", "src/readme.txt", "doc/NOT.fbt"}) {
				z.putNextEntry(new ZipEntry(name));
				// Each entry's content is its own name, so reading an element gives back its entry
				// path.
				z.write(name.getBytes());
			}
		}
		FBLibrary.setZipLibrary(new ZipLibrary(zip));
		final FBLibrary files = new FBLibrary();
		FBLibrary.setFileLibrary(files);
		// BOTH is saved into the file library as well, so it exists in both places.
		files.saveAsXML("fb.rt.math", "BOTH.fbt", "<FBType Name=\"BOTH\" />");

		assertEquals("src/math/ZIP_FB.fbt", read(FBLibrary.getLibraryReader("ZIP_FB")));
		assertEquals("fb.rt.math.ZIP_FB", FBLibrary.getClassNameForType("ZIP_FB"));
		assertFalse(FBLibrary.getZipLibrary().elementNames().contains("readme"));
		assertFalse(FBLibrary.getZipLibrary().elementNames().contains("NOT"));
		final Properties map = new Properties();
		FBLibrary.updateMap(map);
		// BOTH takes the file library's path math/BOTH.fbt over the zip's other/BOTH.fbt, while
		// ZIP_FB, found only in the zip, comes from there.
		assertEquals("math/BOTH.fbt", map.getProperty("BOTH"));
		assertEquals("math/ZIP_FB.fbt", map.getProperty("ZIP_FB"));
		assertTrue(FBLibrary.isFileLibraryElement("BOTH") && FBLibrary.isWebLibraryElement("BOTH"));
		assertFalse(FBLibrary.isFileLibraryElement("ZIP_FB"));
		// Once BOTH is removed from the file library's map, the lookup falls back to the zip's
		// path.
		FBLibrary.removeProperty("BOTH");
		assertFalse(FBLibrary.isFileLibraryElement("BOTH"));
		assertEquals("other/BOTH.fbt", FBLibrary.getProperty("BOTH"));
		// A ZipLibrary made without a file lists no elements.
		assertTrue(new ZipLibrary().elementNames().isEmpty());
	}
}
