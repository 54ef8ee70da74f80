/*
 * Robolectric tests for FileUtils.ensureDirectory, which builds nested folders and can be called
 * again on an existing one, and for CommonUtils. These cover web-URL and Wi-Fi-config detection,
 * including null input, and buildQueryString, which turns a JSONObject into a URL-encoded query.
 */
package com.daltalix.tools.wescan.util;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void ensureDirectoryMakesNestedFoldersAndToleratesExisting() {
        File dir = new File(tmp.getRoot(), "a/b/c");
        FileUtils.ensureDirectory(dir);
        assertTrue(dir.isDirectory());
        FileUtils.ensureDirectory(dir);
        assertTrue(dir.isDirectory());
    }

    @Test
    public void isWebUrl() {
        assertTrue(CommonUtils.isWebUrl("https://example.com/a?b=1"));
        // A bare host with no scheme still counts as a web URL.
        assertTrue(CommonUtils.isWebUrl("example.com"));
        assertFalse(CommonUtils.isWebUrl("hello world"));
        assertFalse(CommonUtils.isWebUrl(null));
    }

    @Test
    public void isWifiConfig() {
        assertTrue(CommonUtils.isWifiConfig("WIFI:S:Home;T:WPA;P:pw;;"));
        // The "WIFI:" prefix must be upper case; lower case is rejected.
        assertFalse(CommonUtils.isWifiConfig("wifi:S:Home;;"));
        assertFalse(CommonUtils.isWifiConfig(null));
    }

    @Test
    public void buildQueryStringEncodesAndKeepsOrder() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("z", "a b&c");
        jo.put("a", "é");
        jo.put("n", 5);
        // Pairs keep the JSONObject's insertion order, not alphabetical order. Spaces become "+",
        // "&" becomes %26, é becomes its UTF-8 bytes %C3%A9, and numbers are written as they are.
        assertEquals("z=a+b%26c&a=%C3%A9&n=5", CommonUtils.buildQueryString(jo));
    }
}
