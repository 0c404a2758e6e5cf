/*
 * Exercises IOHelper's static file and asset utilities inside a JUnit temporary folder, asserting
 * the exact paths, names and bytes each call returns.
 */
package jp.ixdaro.Yggdrasil;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IOHelperTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void filesAreCreatedListedCopiedAndRemoved() throws Exception {
        // Two levels that don't exist yet, so createDirectory must create missing parents.
        String d = tmp.getRoot() + "/a/b";
        IOHelper.createDirectory(d);
        assertTrue(IOHelper.existsDirectory(d));
        Files.write(new File(d, "x.tar.gz").toPath(), "xyz".getBytes());
        // A copy may change the extension; the bytes stay the same.
        IOHelper.copyFile(d + "/x.tar.gz", d + "/y.PNG");
        assertEquals("xyz", new String(Files.readAllBytes(new File(d, "y.PNG").toPath())));
        String[] all = IOHelper.getFilesIn(d);
        // The listing order isn't fixed, so the paths are sorted before they are compared.
        Arrays.sort(all);
        // getFilesIn returns full paths, not bare names.
        assertArrayEquals(new String[] {d + "/x.tar.gz", d + "/y.PNG"}, all);
        // The filter ignores case, so ".png" matches y.PNG and not x.tar.gz.
        assertArrayEquals(new String[] {d + "/y.PNG"}, IOHelper.getFilesIn(d, ".png"));
        assertEquals("x.tar.gz", IOHelper.getFilename(d + "/x.tar.gz"));
        // Everything from the first dot is cut off, so x.tar.gz gives "x", not "x.tar".
        assertEquals("x", IOHelper.getFilenameWithoutExtension(d + "/x.tar.gz"));
        // The directory comes back without a trailing slash.
        assertEquals(d, IOHelper.getDirectory(d + "/x.tar.gz"));
        // The directory a still holds b and two files, so the removal must be recursive.
        IOHelper.removeDirectory(tmp.getRoot() + "/a");
        assertFalse(IOHelper.existsDirectory(tmp.getRoot() + "/a"));
    }

    /** A framework asset: Robolectric reads the app's assets only from the resource apk. */
    @Test
    public void assetsAreListedFilteredAndCopied() throws Exception {
        String[] one = {"webkit/android-weberror.png"};
        // Asset paths come back prefixed with the folder asked for.
        assertArrayEquals(one, IOHelper.getFilesInAssets("webkit"));
        // "PNG" with no dot and in upper case still matches the .png asset.
        assertArrayEquals(one, IOHelper.getFilesInAssets("webkit", "PNG"));
        // No match gives an empty array, not null.
        assertEquals(0, IOHelper.getFilesInAssets("webkit", ".txt").length);
        File to = tmp.newFile("copy.png");
        // The "assets/" prefix makes copyFile read through the AssetManager instead of the file
        // system.
        IOHelper.copyFile("assets/" + one[0], to.getPath());
        assertArrayEquals(App.getInstance().getAssets().open(one[0]).readAllBytes(), Files.readAllBytes(to.toPath()));
        // A missing asset must leave no empty file behind.
        IOHelper.copyFile("assets/webkit/none.png", tmp.getRoot() + "/none.png");
        assertFalse(new File(tmp.getRoot(), "none.png").exists());
    }
}
