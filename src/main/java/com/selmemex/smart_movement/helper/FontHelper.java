/*
 * Turns a string of Chinese characters into 16×16 dot-matrix bitmaps. Each character is encoded in
 * GBK, and its glyph is read from the asset hzk16.dat at an offset computed from its two GBK
 * bytes. horizontalToVertical then reorders the glyph's bits from row order to column order. The
 * result holds 32 bytes per character, in input order.
 */
package com.selmemex.smart_movement.helper;

import android.content.Context;

import java.io.InputStream;

public class FontHelper {
    /**
     * 读取点阵库中文字生成的byte数组
     * 
     * @param context
     * @param str
     * @return
     */
    public static byte[] readFontChina(Context context, String str) {
        InputStream is;
        // The output is sized up front, so the slot of a skipped character stays all zero.
        byte[] value = new byte[str.length() * 32];
        try {
            for (int i = 0; i < str.length(); i++) {
                byte[] buffer = new byte[32];
                // 1、读取字库
                String tempStr = Character.toString(str.charAt(i));
                byte[] bs = tempStr.getBytes("GBK");
                int qh = negativeToPlus(bs[0]);
                int wh = negativeToPlus(bs[1]);
                // Only two-byte codes with both bytes at 0xA1 or above index the glyph table;
                // other characters are skipped.
                if (qh < 0xa1 || wh < 0xa1) {
                    continue;
                }
                // 2、字库中的偏移量
                long offset = ((qh - 0xa0 - 1) * 94 + (wh - 0xa0 - 1)) * 32;
                // 3、读取点阵库偏移量中的点阵
                is = context.getAssets().open("hzk16.dat");
                // Offset example: bytes 0xB0, 0xA1 give ((176-161)*94 + 0)*32 = 45120, which is
                // glyph 1410 at 32 bytes per glyph.
                is.skip(offset);
                is.read(buffer, 0, buffer.length);
                byte[] valueTemp = horizontalToVertical(buffer);
                for (int j = 0; j < 32; j++) {
                    value[i * 32 + j] = valueTemp[j];
                }
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /***
     * 水平排列变成垂直排列
     * 
     * @param buffer
     * @return
     */
    private static byte[] horizontalToVertical(byte[] buffer) {
        byte[] value;
        value = new byte[32];
        int[][] temp = new int[16][16];
        // 1、读取字库中的点阵信息得到字模
        for (int i = 0; i < 16; i++) {
            // Each input row is two bytes: buffer[2i] holds columns 0–7 and buffer[2i+1] holds
            // columns 8–15, with the most significant bit leftmost.
            byte[] high = getBooleanArray(buffer[i + i]);
            byte[] low = getBooleanArray(buffer[i + i + 1]);
            for (int j = 0; j < 8; j++) {
                temp[i][j] = high[j];
                temp[i][j + 8] = low[j];
            }
        }
        // 2、竖着取值得到汉字,每写一列，竖着取值
        for (int i = 0; i < 16; i++) {
            String high = "";
            String low = "";
            // For column i, rows 7..0 form the first byte and rows 15..8 the second, so the top
            // row of each half lands in bit 0. For example, byte 0x80 at buffer[0] (row 0, column
            // 0) yields 0x01 at value[0].
            for (int k = 7; k >= 0; k--) {
                high += temp[k][i];
                low += temp[k + 8][i];
            }
            System.out.println(high + low);
            int hi = Integer.parseInt(high, 2);
            int lo = Integer.parseInt(low, 2);
            value[i + i] = (byte) hi;
            value[i + i + 1] = (byte) lo;
        }
        return value;
    }

    public static byte[] getBooleanArray(byte b) {
        byte[] array = new byte[8];
        // Fills from index 7 down, so array[0] ends up as the most significant bit; the
        // sign-extending shift leaves the eight bits taken unchanged.
        for (int i = 7; i >= 0; i--) {
            array[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }

    /**
     * 将(-128-127)的byte转换成(0-255)的int值
     * 
     * @return
     */
    private static int negativeToPlus(byte b) {
        // For example, (byte)0xB0, which is -80, becomes 176.
        return b & 0xff;
    }
}
