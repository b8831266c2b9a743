/*
 * Keeps up to MAX_NUM receipt records in memory and mirrors them to a private file as one
 * pipe-separated line each (G|V|T|I|E). init must run first: until it does, every other public
 * method returns at once and nothing is read or written. init loads the saved lines; addReceipt
 * appends, dropping the oldest record when full, and rewrites the whole file;
 * getAndClearReceiptInfoListInJson hands the records out as JSON and then empties both list and
 * file. All state is static and the public methods synchronize on the class.
 */
package com.taobao.wswitch.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.taobao.wswitch.model.ReceiptInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ReceiptUtil {

    private static String DIR = "wswitch3";
    private static final int MAX_NUM = 10;
    private static String FILE = "/receipt.d";
    private static List<ReceiptInfo> receiptInfoList;

    private static boolean inited = false;

    public synchronized static String getAndClearReceiptInfoListInJson() {
        if (!inited) {
            return null;
        }
        if (receiptInfoList == null || receiptInfoList.isEmpty()) {
            return null;
        }
        try {
            // The JSON is built before clear runs, so it holds the records that clear then
            // removes; if serialization throws, null is returned and nothing is cleared.
            String jsonStr = JSON.toJSONString(receiptInfoList);
            clear();
            return jsonStr;
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized static void init(Context context, String appKey) {
        if (inited) {
            return;
        }
        // Set before the directory work, so a second call returns at once even if this one fails
        // partway.
        inited = true;
        try {
            // DIR and FILE are rewritten in place into the app-specific directory and absolute
            // file path; the inited guard keeps this from running twice.
            DIR = DIR + "_" + appKey;
            File file = context.getDir(DIR, Context.MODE_PRIVATE);
            if (!file.exists()) {
                file.mkdirs();
            }
            FILE = file.getAbsolutePath() + FILE;
        } catch (Exception e) {
            LogUtil.Logw("ConfigContainer", "mkdir " + DIR + " failed " + e.getMessage());
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(FILE);
            // The list is created only once the file opens; with no saved file it stays null and
            // addReceipt creates it lazily.
            receiptInfoList = new ArrayList<ReceiptInfo>();

            String line = "";
            BufferedReader br = new BufferedReader(new InputStreamReader(fis,"UTF-8"));
            try {
                int i = 200;
                // Reads at most 200 lines and stops when the reader reports no more buffered
                // input.
                while (br.ready() && line != null && i-- > 0) {
                    line = br.readLine();
                    if (StringUtils.isBlank(line)) {
                        continue;
                    }
                    // The pipe is escaped because split takes a regular expression; lines with
                    // fewer than five fields are skipped.
                    String[] arr = line.split("\\|");
                    if (arr.length < 5) {
                        continue;
                    }
                    ReceiptInfo ri = new ReceiptInfo();
                    ri.setG(arr[0]);
                    // A null default means a numeric field that does not parse, including the text
                    // "null" that encode writes for a null field, is restored as null.
                    ri.setV(EntityHelper.toLong(arr[1], null));
                    ri.setT(EntityHelper.toLong(arr[2], null));
                    ri.setI(EntityHelper.toLong(arr[3], null));
                    ri.setE(arr[4]);
                    receiptInfoList.add(ri);
                }
            } catch (Exception e) {
                LogUtil.Logw("ConfigContainer",
                    "decode file " + FILE + " failed " + e.getMessage());
            } finally {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        } catch (FileNotFoundException e) {
            // no receipt file saved yet
        } catch (Exception e) {
            LogUtil.Loge("ConfigContainer",e.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static String encode(List<ReceiptInfo> receiptInfos) {
        if (receiptInfos == null || receiptInfos.isEmpty()) {
            return null;
        }
        // Caps the output at MAX_NUM records; null entries are skipped without using up the count.
        int i = MAX_NUM;
        StringBuilder sb = new StringBuilder();
        for (ReceiptInfo ri : receiptInfos) {
            if (i <= 0) {
                break;
            }
            if (ri == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(ri.getG()).append("|")
                    .append(ri.getV()).append("|")
                    .append(ri.getT()).append("|")
                    .append(ri.getI()).append("|")
                    .append(ri.getE());
            i--;
        }
        return sb.toString();
    }

    public static synchronized void addReceipt(ReceiptInfo newReceiptInfo) {
        if (!inited || newReceiptInfo == null) {
            return;
        }
        if (receiptInfoList == null) {
            receiptInfoList = new ArrayList<ReceiptInfo>();
        }
        if (receiptInfoList.size() >= MAX_NUM) {
            // With the list already at MAX_NUM, the oldest record at index 0 is dropped, so adding
            // an eleventh record keeps ten.
            receiptInfoList.remove(0);
        }
        receiptInfoList.add(newReceiptInfo);
        write(encode(receiptInfoList));
    }

    public static synchronized void clear() {
        if (!inited || receiptInfoList == null || receiptInfoList.isEmpty()) {
            return;
        }
        // encode of the now empty list returns null, which write turns into an empty string, so
        // the file is truncated too.
        receiptInfoList.clear();
        write(encode(receiptInfoList));
    }

    private static synchronized void write(String content) {
        if (!inited) {
            return;
        }
        // null content becomes an empty write, leaving an empty file because the stream overwrites
        // rather than appends.
        if(content==null){
            content = "";
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(FILE);
            byte[] buf = content.getBytes("UTF-8");
            fos.write(buf);
            fos.flush();
        } catch (Exception e) {
            LogUtil.Loge("ConfigContainer",
                    "save file " + FILE + " failed " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
