/*
 * Persists the app's configuration row and its scan history in SQLite through the database from
 * App.getCacheManager, and supplies 32-character hex ids for new rows. getConfig reads the first
 * CONFIG_TABLE row or inserts a new one, and updateConfig calls it first so a row exists before
 * its table-wide update. History rows are keyed by generated id, deduplicated by content in
 * saveHistory and listed newest first by createTime in queryHistory. Errors are printed and
 * reported as null, false or no change.
 */
package com.daltalix.tools.wescan.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.daltalix.tools.wescan.App;
import com.daltalix.tools.wescan.model.AccountInfo;
import com.daltalix.tools.wescan.model.ScanRecord;
import com.smart.adlibrary.util.AdUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 本地数据存储
 */
public class LocalDataStore {

    /**
     * A dash-free random UUID with the current millisecond time appended is hashed, so every id
     * has the same 32-character lowercase hex form whatever the inputs.
     */
    public static final String generateId() {
        return md5(UUID.randomUUID().toString().replaceAll("-", "") + System.currentTimeMillis());
    }

    /**
     * 对字符串进行MD5加密
     *
     * @param s 待加密的字符串
     * @return MD5加密后的字符串
     */
    public static String md5(String s) {
        // Lookup table that turns each 4-bit value from 0 to 15 into its hex digit.
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};

        String ret = null;
        char str[];// 用来将字节转换成16进制表示的字符
        MessageDigest md;// MD5计算
        byte tmp[];// 用来保存字符串s的字节数组
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            tmp = md.digest();// MD5 的计算结果是一个 128 位的长整数，用字节表示就是 16 个字节

            str = new char[16 * 2]; // 每个字节用 16 进制表示的话，长度使用两个字符
            int k = 0; // 字节数组转换成16进制字符串的字符串的下标
            // Each digest byte becomes two characters. For the byte 0xA7, stored as -89, the shift
            // and mask keep the high nibble 10 and give 'a', and the low mask keeps 7, giving
            // "a7". Masking after the shift discards the sign bits that promotion to int spreads
            // into the upper bits.
            for (int i = 0; i < 16; i++) { // 转换 MD5 值为16进制字符串
                byte byte0 = tmp[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // >>> 取字节中高4位的数字转换
                // 为逻辑右移，将符号位一起右移
                str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低4位的数字转换
            }
            ret = new String(str); // 换后的结果转换为字符串
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The digits are already lowercase, so toLowerCase leaves the 32-character result
        // unchanged.
        return ret.toLowerCase();
    }


    /**
     * 获取配置信息，不存在时新建一条
     */
    public static final AccountInfo getConfig() {
        try {
            SQLiteDatabase writableDatabase = App.getCacheManager().getWritableDatabase();
            // Only the first row is read, so the table is used as a single configuration record.
            Cursor cursor = writableDatabase.rawQuery("select * from CONFIG_TABLE", null, null);
            AccountInfo accountInfo = null;
            if (cursor.moveToNext()) {
                accountInfo = new AccountInfo();
                accountInfo.setId(cursor.getString(cursor.getColumnIndex("id")));
                accountInfo.setIsBuy(cursor.getInt(cursor.getColumnIndex("isbuy")));
                accountInfo.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                accountInfo.setAppId(cursor.getString(cursor.getColumnIndex("appId")));
                accountInfo.setAndroidId(cursor.getString(cursor.getColumnIndex("androidId")));
                accountInfo.setAppPkgName(cursor.getString(cursor.getColumnIndex("appPkgName")));
                accountInfo.setPlay(cursor.getInt(cursor.getColumnIndex("play")));
                accountInfo.setGId(cursor.getString(cursor.getColumnIndex("gId")));
                accountInfo.setPayKey(cursor.getString(cursor.getColumnIndex("paykey")));
                accountInfo.setBuyTip1(cursor.getString(cursor.getColumnIndex("buy_tip1")));
                accountInfo.setBuyTip2(cursor.getString(cursor.getColumnIndex("buy_tip2")));
                accountInfo.setMustPay(cursor.getInt(cursor.getColumnIndex("must_pay")));
                accountInfo.setToken(cursor.getString(cursor.getColumnIndex("token")));
                accountInfo.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                accountInfo.setUsrName(cursor.getString(cursor.getColumnIndex("usrName")));
            }
            cursor.close();

            //没拿到，新建一个
            if (null == accountInfo) {
                // With no row, a new record is inserted with a generated id, the current time and
                // zeroed play, isbuy and must_pay flags. The returned object has only id and
                // createTime set by this code; the zero flags are written only to the row.
                accountInfo = new AccountInfo();
                accountInfo.setId(generateId());
                accountInfo.setCreateTime(System.currentTimeMillis());

                ContentValues values = new ContentValues();
                values.put("id", accountInfo.getId());
                values.put("createTime", accountInfo.getCreateTime());
                values.put("play", 0);
                values.put("isbuy", 0);
                values.put("must_pay", 0);

                //写入数据库
                writableDatabase.insert("CONFIG_TABLE", null, values);
            }

            return accountInfo;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Returned only when the query or insert throws, so callers must handle a missing
        // configuration.
        return null;
    }

    /**
     * 更新购买状态
     */
    public static final void updateBuyStatus(int status) {
        // Only the isbuy column changes; the other configuration columns keep their values.
        ContentValues values = new ContentValues(1);
        values.put("isbuy", status);
        updateConfig(values);
    }

    /**
     * 更新配置信息
     */
    public static final void updateConfig(ContentValues values) {
        try {
            if (null == values || values.size() == 0) {
                return;
            }

            // getConfig inserts the configuration row if it is missing, so the update below has a
            // row to change. That update has no where clause, so it changes every row.
            getConfig();
            App.getCacheManager().getWritableDatabase().update("CONFIG_TABLE", values, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 查询历史记录，两个参数都为-1时查询全部
     *
     * @param limitStart 起始偏移
     * @param limitCount 查询条数
     * @return 历史记录列表，出错时为null
     */
    public static final List<ScanRecord> queryHistory(int limitStart, int limitCount) {
        try {
            SQLiteDatabase db = App.getCacheManager().getWritableDatabase();
            Cursor cursor;
            // Both -1 values select every row. Otherwise the values become SQLite's "limit
            // offset,count", so (20, 10) skips the 20 newest records and returns the next 10.
            if (limitStart == -1 && limitCount == -1) {
                cursor = db.rawQuery("select * from HISTORY_TABLE order by createTime desc", null);
            } else {
                cursor = db.rawQuery("select * from HISTORY_TABLE order by createTime desc limit ?,?", new String[]{String.valueOf(limitStart), String.valueOf(limitCount)});
            }

            ScanRecord scanRecord;
            List<ScanRecord> list = new ArrayList<>();
            // An empty table gives an empty list, while null means the query threw.
            while (cursor.moveToNext()) {
                scanRecord = new ScanRecord();
                scanRecord.setId(cursor.getString(cursor.getColumnIndex("id")));
                scanRecord.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                scanRecord.setContent(cursor.getString(cursor.getColumnIndex("content")));
                list.add(scanRecord);
            }

            cursor.close();
            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * 保存历史记录,若存在就更新，不存在就保存
     *
     * @param content 记录内容
     * @return 新插入时返回true
     */
    public static final boolean saveHistory(String content) {
        try {
            if (TextUtils.isEmpty(content)) {
                return false;
            }

            SQLiteDatabase db = App.getCacheManager().getWritableDatabase();

            //查询数据
            Cursor c = db.rawQuery("select id from HISTORY_TABLE where content=?", new String[]{content});
            // Existing content is found by exact text match, so the same scan saved twice keeps
            // one row.
            String id = null;
            if (c.moveToNext()) {
                id = c.getString(c.getColumnIndex("id"));
            }
            c.close();

            //更新
            ContentValues values = new ContentValues(3);
            // createTime is set on both paths. For an existing row it is the only change, which
            // moves that record to the top of queryHistory's newest-first order.
            values.put("createTime", System.currentTimeMillis());
            if (TextUtils.isEmpty(id)) {
                values.put("id", generateId());
                values.put("content", content);
                db.insert("HISTORY_TABLE", null, values);
                return true;
            } else {
                db.update("HISTORY_TABLE", values, "id=?", new String[]{id});
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 删除历史记录，id为空时删除全部
     */
    public static final void deleteHistory(String id) {
        try {
            SQLiteDatabase db = App.getCacheManager().getWritableDatabase();
            // Both a null and an empty id take this branch and clear the whole table.
            if (TextUtils.isEmpty(id)) {
                db.delete("HISTORY_TABLE", null, null);
            } else {
                db.delete("HISTORY_TABLE", "id=?", new String[]{id});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 从广告库获取id
     */
    public static final synchronized String getAdId() {
        // Every call is serialized on the LocalDataStore class lock before delegating to the ad
        // library.
        return AdUtils.getId();
    }
}
