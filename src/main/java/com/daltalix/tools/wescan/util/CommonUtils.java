/*
 * Static helpers shared by the screens. Toasts and meta-data reads go through App's context, so
 * they work only after App has started; the other helpers take their input directly. Most catch
 * every exception, log it and return a fallback (defValue, a partial string or null) instead of
 * throwing, so callers must check what they get back.
 */
package com.daltalix.tools.wescan.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.daltalix.tools.wescan.App;
import com.daltalix.tools.wescan.model.ScanRecord;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.json.JSONObject;

/**
 * Small helpers shared by the screens.
 */
public final class CommonUtils {

    public static final void vibrate(Context context) {
        // Vibrates for 200 ms. A missing service or permission is only logged.
        try {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void showToast(int resId) {
        // Uses the application context, so the toast stays visible after the calling screen
        // closes.
        Toast.makeText(App.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static final void showToast(String text) {
        Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads a manifest meta-data value of the application; defValue when missing.
     */
    public static final String getMetaString(String key, String defValue) {
        try {
            Context context = App.getContext();
            // metaData is null when the manifest has no meta-data at all. That throws inside the
            // try and also yields defValue.
            Object value = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get(key);
            if (value != null) {
                // Non-string values come back through toString; for example, an integer 5 gives
                // "5".
                return value.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * Url-encoded k=v pairs joined with &, in the object's key order.
     */
    public static final String buildQueryString(JSONObject jo) {
        // For example, {"a":"x y","b":1} gives a=x+y&b=1, because URLEncoder turns spaces into
        // plus signs.
        StringBuilder sb = new StringBuilder();
        try {
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The separator goes before every pair except the first, so there is no leading or
                // trailing ampersand.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(jo.optString(key), "UTF-8"));
            }
        } catch (Exception e) {
            // A failure partway through returns the pairs built so far.
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * The file path of a picked image: MediaStore DATA for content:, the path for file:.
     */
    public static final String getPathFromUri(Context context, Uri uri) {
        try {
            String scheme = uri.getScheme();
            // A uri without a scheme is treated as a plain file path.
            if (scheme == null || "file".equals(scheme)) {
                return uri.getPath();
            }
            if ("content".equals(scheme)) {
                // Any failure here, including a missing DATA column, falls into the outer catch
                // and returns null.
                Cursor cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } finally {
                    // Closing in finally frees the cursor even when reading the column throws.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached for other schemes and for a cursor with no rows.
        return null;
    }

    public static final boolean isWebUrl(String text) {
        // Needs a full match, so text with a URL inside other words does not count.
        return !TextUtils.isEmpty(text) && Patterns.WEB_URL.matcher(text).matches();
    }

    public static final boolean isWifiConfig(String text) {
        // Case-sensitive prefix test, so a lowercase "wifi:" does not match.
        return text != null && text.startsWith("WIFI:");
    }

    /**
     * Formats a time in millis as yyyy-MM-dd HH:mm:ss.
     */
    public static final String formatTime(long time) {
        // Creates a new formatter on each call because SimpleDateFormat is not thread-safe. It
        // uses the device's zone and locale, so the same millis can print differently on different
        // devices.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    /**
     * Writes the records (time, content) to a new .xls file in WeScan on external storage.
     *
     * @return the file's path, or null on failure
     */
    public static final String exportToXls(List<ScanRecord> records) {
        try {
            // The WeScan folder sits at the external storage root, so writing there needs the
            // storage permissions.
            File dir = new File(Environment.getExternalStorageDirectory(), "WeScan");
            FileUtils.ensureDirectory(dir);
            // The millisecond timestamp in the name makes every export a new file.
            File file = new File(dir, "WeScan_" + System.currentTimeMillis() + ".xls");

            WritableWorkbook workbook = Workbook.createWorkbook(file);
            WritableSheet sheet = workbook.createSheet("History", 0);
            // Row 0 holds the headers, so record i goes to row i + 1. For example, the third
            // record (i = 2) lands on row 3.
            sheet.addCell(new Label(0, 0, "Time"));
            sheet.addCell(new Label(1, 0, "Content"));
            for (int i = 0; i < records.size(); i++) {
                ScanRecord record = records.get(i);
                sheet.addCell(new Label(0, i + 1, formatTime(record.getCreateTime())));
                sheet.addCell(new Label(1, i + 1, record.getContent()));
            }
            // The sheet reaches the file only on write, and close must follow to finish it.
            workbook.write();
            workbook.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any failure, including a null list, leads to the null return below.
            e.printStackTrace();
        }
        return null;
    }
}
