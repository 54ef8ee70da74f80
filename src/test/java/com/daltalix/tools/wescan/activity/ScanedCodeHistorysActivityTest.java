/*
 * Robolectric tests for the history screen, which is filled from LocalDataStore. The list shows
 * the newest 100 records, newest first, and is reloaded on resume. The save button runs exportTask
 * in the background: it writes an XLS file, hides the loading dialog, and then shows shareDialog,
 * whose yes button sends the file. A second click is ignored while that task is unfinished, and
 * destroying the activity before the result message runs leaves shareDialog null. The clear button
 * asks through a ConfirmDialog before deleting every record. On setup the screen asks for storage
 * permissions.
 */
package com.daltalix.tools.wescan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.daltalix.tools.wescan.Async;
import com.daltalix.tools.wescan.R;
import com.daltalix.tools.wescan.dialog.ConfirmDialog;
import com.daltalix.tools.wescan.util.LocalDataStore;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanedCodeHistorysActivityTest {

    /**
     * Waits 3 ms after each save so that records saved one after another can be told apart in the
     * newest-first order the assertions rely on.
     */
    private static void save(String... contents) throws Exception {
        for (String content : contents) {
            LocalDataStore.saveHistory(content);
            Thread.sleep(3);
        }
    }

    /**
     * Builds a fresh type-0 view holder and binds it at the position, so a row's text can be read
     * without waiting for the RecyclerView to lay out.
     */
    private static String row(ScanedCodeHistorysActivity activity, int position) {
        RecyclerView list = activity.recyclerView;
        RecyclerView.ViewHolder holder = activity.historyAdapter.createViewHolder(list, 0);
        activity.historyAdapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void listsNewestHundredAndReloadsOnResume() throws Exception {
        // 101 records in all: "old", 99 "r" rows saved with no gap between them, then "new". The
        // list's cap of 100 drops "old", and "new" lands at row 0; the order of the "r" rows is
        // never checked.
        save("old");
        for (int i = 0; i < 99; i++) {
            LocalDataStore.saveHistory("r" + i);
        }
        Thread.sleep(3);
        save("new");
        ActivityController<ScanedCodeHistorysActivity> controller =
                Robolectric.buildActivity(ScanedCodeHistorysActivity.class).setup();
        ScanedCodeHistorysActivity activity = controller.get();
        assertEquals(100, activity.historyAdapter.getItemCount());
        assertEquals("new", row(activity, 0));

        controller.pause();
        // Saved while paused, giving 102 records. Resume must reload, so the count stays at the
        // 100 cap and "newer" moves to the top.
        save("newer");
        controller.resume();
        assertEquals(100, activity.historyAdapter.getItemCount());
        assertEquals("newer", row(activity, 0));
    }

    @Test
    public void exportWritesXlsThenOffersToShareIt() throws Exception {
        save("first", "second");
        final ScanedCodeHistorysActivity activity = Robolectric.buildActivity(ScanedCodeHistorysActivity.class).setup().get();

        activity.findViewById(R.id.save).performClick();
        // The share dialog is made only after the export finishes, so the test polls for both the
        // finished task and the dialog.
        Async.until(() -> activity.exportTask.isDone() && activity.shareDialog != null);
        assertFalse(activity.loadingDialog.isShowing());
        assertTrue(activity.shareDialog.isShowing());
        activity.shareDialog.findViewById(R.id.yes).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());

        File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        // Three rows: one header row and two records. Column 1 holds the content, newest first, so
        // "second" comes before "first".
        assertEquals(3, sheet.getRows());
        assertEquals("second", sheet.getCell(1, 1).getContents());
        assertEquals("first", sheet.getCell(1, 2).getContents());

        // An unfinished FutureTask stands in for a running export. The click must leave the field
        // as it is, which shows that no second export starts while one is pending.
        Future running = new FutureTask<Object>(() -> null);
        activity.exportTask = running;
        activity.findViewById(R.id.save).performClick();
        assertSame(running, activity.exportTask);
    }

    @Test
    public void leavingBeforeExportMessagesRunShowsNoDialog() throws Exception {
        save("x");
        ActivityController<ScanedCodeHistorysActivity> controller =
                Robolectric.buildActivity(ScanedCodeHistorysActivity.class).setup();
        ScanedCodeHistorysActivity activity = controller.get();

        activity.findViewById(R.id.save).performClick();
        // The export finishes before the activity is destroyed. Idling the main looper afterwards
        // then runs its queued result messages, and these must not build the share dialog.
        activity.exportTask.get(10, TimeUnit.SECONDS);
        controller.pause().stop().destroy();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(activity.shareDialog);
    }

    @Test
    public void clearAsksThenDeletesAllAndStorageIsAskedFor() throws Exception {
        save("a", "b");
        ScanedCodeHistorysActivity activity = Robolectric.buildActivity(ScanedCodeHistorysActivity.class).setup().get();
        // Both storage permissions are requested at setup, read before write.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        activity.findViewById(R.id.empty).performClick();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.confirm_empty),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Answering no keeps both records. Only yes, on the next prompt, clears the adapter and
        // the store; queryHistory(-1, -1) returns every record.
        dialog.findViewById(R.id.no).performClick();
        assertEquals(2, activity.historyAdapter.getItemCount());

        activity.findViewById(R.id.empty).performClick();
        dialog.findViewById(R.id.yes).performClick();
        assertEquals(0, activity.historyAdapter.getItemCount());
        assertEquals(0, LocalDataStore.queryHistory(-1, -1).size());
    }
}
