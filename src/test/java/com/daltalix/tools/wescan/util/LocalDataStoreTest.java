/*
 * Robolectric tests for LocalDataStore. The config row is created on the first read with a
 * 32-hex-digit id and is updated through updateBuyStatus and updateConfig. History records are
 * deduplicated by content, and a repeat moves the record to the top without reporting a new save.
 * queryHistory takes an offset and a limit, with -1, -1 meaning all records. deleteHistory removes
 * one record by id, or all of them when given null. md5 and generateId both give lowercase hex.
 */
package com.daltalix.tools.wescan.util;

import static org.junit.Assert.*;

import android.content.ContentValues;

import com.daltalix.tools.wescan.model.AccountInfo;
import com.daltalix.tools.wescan.model.ScanRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalDataStoreTest {

    @Test
    public void configRowIsMadeOnceOnFirstRead() {
        AccountInfo first = LocalDataStore.getConfig();
        assertTrue(first.getId().matches("[0-9a-f]{32}"));
        // A second read returns the same id, so the row is made only once.
        assertEquals(first.getId(), LocalDataStore.getConfig().getId());
    }

    @Test
    public void updatesAreReadBackThroughGetConfig() {
        LocalDataStore.updateBuyStatus(1);
        ContentValues values = new ContentValues();
        values.put("token", "t1");
        values.put("must_pay", 1);
        LocalDataStore.updateConfig(values);
        // Null and empty ContentValues must leave the values written just before them in place.
        LocalDataStore.updateConfig(null);
        LocalDataStore.updateConfig(new ContentValues());
        AccountInfo config = LocalDataStore.getConfig();
        assertEquals(1, config.getBuyStatus());
        assertEquals("t1", config.getToken());
        assertEquals(1, config.getSearchPayFlag());
    }

    @Test
    public void saveHistoryDedupesAndKeepsNewestFirst() throws Exception {
        assertTrue(LocalDataStore.saveHistory("a"));
        Thread.sleep(5);
        assertTrue(LocalDataStore.saveHistory("b"));
        Thread.sleep(5);
        // A repeat of existing content returns false, and so does empty text. "a" still moves to
        // the top, which gives the order a, b.
        assertFalse(LocalDataStore.saveHistory("a"));
        assertFalse(LocalDataStore.saveHistory(""));
        assertEquals(List.of("a", "b"), contents(LocalDataStore.queryHistory(-1, -1)));
    }

    @Test
    public void queryHistoryPagesWithLimit() throws Exception {
        for (String s : new String[]{"a", "b", "c"}) {
            LocalDataStore.saveHistory(s);
            Thread.sleep(5);
        }
        // Offset 0 with limit 2 gives the two newest records, c and b. Offset 2 gives only what
        // remains, a.
        assertEquals(List.of("c", "b"), contents(LocalDataStore.queryHistory(0, 2)));
        assertEquals(List.of("a"), contents(LocalDataStore.queryHistory(2, 2)));
    }

    @Test
    public void deleteHistoryRemovesOneOrAll() {
        LocalDataStore.saveHistory("a");
        LocalDataStore.saveHistory("b");
        List<ScanRecord> all = LocalDataStore.queryHistory(-1, -1);
        // Index 0 is the newest record, and deleting it by id leaves only the other one.
        LocalDataStore.deleteHistory(all.get(0).getId());
        assertEquals(List.of(all.get(1).getContent()), contents(LocalDataStore.queryHistory(-1, -1)));
        LocalDataStore.saveHistory("c");
        // A null id clears every record, including "c" saved just before.
        LocalDataStore.deleteHistory(null);
        assertTrue(LocalDataStore.queryHistory(-1, -1).isEmpty());
    }

    @Test
    public void md5AndGenerateId() {
        // The standard MD5 test value for "abc", written as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", LocalDataStore.md5("abc"));
        String a = LocalDataStore.generateId();
        assertTrue(a.matches("[0-9a-f]{32}"));
        assertNotEquals(a, LocalDataStore.generateId());
    }

    private static List<String> contents(List<ScanRecord> records) {
        List<String> out = new ArrayList<>();
        for (ScanRecord r : records) {
            out.add(r.getContent());
        }
        return out;
    }
}
