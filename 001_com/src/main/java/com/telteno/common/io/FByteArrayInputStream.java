package com.telteno.common.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * 此類別繼承 {@code java.io.InputStream}，提供重複使用 byte 陣列的輸入資料流。這樣可增進輸入的效能。
 * 
 * @see ByteArray 儲存堆疊式一 byte 陣列，並透過 OutputStream 介面存入
 * @see java.io.ByteArrayInputStream 將陣列轉成輸入資料流
 */
public final class FByteArrayInputStream extends InputStream {
    /** InputStream 每次要求大小的 magic 數字 */
    public static final int BUFFER_SIZE = 1024;

    /** 目前正在被使用的一個輸入資料源 byte 陣列 */
    protected byte buf[];
    /** 下一個 byte 要讀的位置 */
    protected int pos;
    /** 要 reset 的位置 */
    protected int mark = 0;
    /** 此有效 buf 的大小 */
    protected int count;

    /** 建構子，預先配置大小為 0 的 byte 陣列。 */
    public FByteArrayInputStream() {
        // With count 0, read returns -1 until changeBuffer or fillFrom supplies data.
        buf = new byte[0];
    }

    /** 
     * 建構子，預先配置指定大小的 byte 陣列。
     * @param size 預先配置 byte 陣列空間之大小。
     * 當其值小於資料實際大小時，fillFrom 讀取資料時會動態自行增加 byte 陣列空間
     */
    public FByteArrayInputStream(int size) {
        // count stays 0, so the array is only capacity that fillFrom can reuse.
        buf = new byte[size];
    }

    /** 
     * 建構子，將整個 byte 陣列看成 inputStream
     * @param b byte 陣列空間
     */
    public FByteArrayInputStream(byte[] b) {
        // The array is kept, not copied, so later changes to b are seen by reads.
        buf = b;
        pos = 0;
        count = b.length;
    }

    /** 
     * 建構子，從 byte 陣列的開頭起，將一段資料看成 inputStream
     * @param b byte 陣列空間
     * @param readLen 此段 byte 陣列有效資料的長度
     */
    public FByteArrayInputStream(byte[] b, int readLen) {
        buf = b;
        pos = 0;
        count = readLen;
        // readLen may not exceed b.length. The exception is thrown from the constructor, so no
        // stream with a bad count is ever returned.
        if (b.length < count) {
            throw new RuntimeException();
        }
    }

    /**
     * 建構子，從 byte 陣列的任一段開始，將一段資料看成 inputStream
     * @param b byte 陣列空間
     * @param start 此段 byte 陣列資料開始的起始位置
     * @param readLen 此段 byte 陣列有效資料的結束位置
     */
    public FByteArrayInputStream(byte[] b, int start, int readLen) {
        buf = b;
        pos = start;
        mark = start;
        // readLen is the end position, not a length. With start 2 and readLen 6, the bytes at 2..5
        // are read, 4 bytes in all.
        count = readLen;
        if (b.length < count) {
            throw new RuntimeException();
        }
    }

    /** 到位元組資料緩衝區的末尾後，傳回 -1 */
    public synchronized int read() {
        // Masking with 0xff keeps byte values in 0..255, so only the end of data returns -1.
        return pos < count ? (buf[pos++] & 0xff) : -1;
    }

    /**
     * 將資料讀取至 byte 陣列。當指定範圍超出該 byte 陣列時，會失敗並丟出錯誤。
     * @param b byte 陣列資料
     * @param off byte 陣列存放的起始位置
     * @param len 要存放幾個 byte 資料進此 byte 陣列
     * @return 實際共放入之 byte 數目。若到位元組資料緩衝區的末尾，傳回 -1 而且實際共放入之 byte 數目為 0 
     */
    public synchronized int read(byte[] b, int off, int len) {
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        } else if (pos >= count) {
            return -1;
        }
        if (pos + len > count) {
            len = count - pos;
        }
        if (len <= 0) {
            return 0;
        }
        System.arraycopy(buf, pos, b, off, len);
        pos += len;
        return len;
    }

    /** 跳過長度不能超過，byte 陣列長度 - 目前位置長度 */
    public synchronized long skip(long n) {
        // For example, with pos 8, count 10 and n 5, only 2 bytes are skipped. A negative n
        // returns 0.
        if (pos + n > count) {
            n = count - pos;
        }
        if (n < 0) {
            return 0;
        }
        pos += n;
        return n;
    }

    /** 取得剩餘資料內容長度。傳回能不間斷地從此輸入資料流讀取的位元組數目。傳回值是 count - pos，亦即位元組緩衝區的長度減去目前位置。*/
    public synchronized int available() {
        return count - pos;
    }

    /** 永遠傳回 true。*/
    public boolean markSupported() {
        return true;
    }

    /** 標記目前的位置 */
    public void mark(int readAheadLimit) { // 不需要 limit
        // readLen is ignored, so the mark stays valid until the buffer is changed.
        mark = pos;
    }

    public synchronized void reset() {
        pos = mark;
    }

    /** 重新設定 byte 陣列 */
    public void changeBuffer(byte[] b) {
        // pos and mark are reset together with the buffer, so a mark from the old buffer is never
        // reused.
        pos = 0;
        mark = 0;
        count = b.length;
        buf = b;
    }

    /** 重新設定 byte 陣列，readLen 為有效資料的結束位置 */
    public void changeBuffer(byte[] b, int start, int readLen) {
        // As in the three-argument constructor, readLen is an end position. Unlike the
        // constructors, it is not checked against b.length here.
        pos = start;
        mark = start;
        count = readLen;
        buf = b;
    }
    
    /** 將資料填滿至 byte 陣列。 */
    public void fillFrom(InputStream in, int readLen) throws IOException {
        pos = 0;
        mark = 0;
        count = readLen;
        // The buffer is reused when it is large enough. It only ever grows and never shrinks.
        if (buf == null || readLen > buf.length) {
            buf = new byte[readLen];
        }
        int temp = in.read(buf, 0, readLen);
        // -1 on the first read means an empty stream, so count drops to 0.
        if (temp == -1) {
            count = 0;
            return;
        }
        // 我想 InputStream 一次可能無法一次可以讀取到我想要的資料，所以填滿我所規範的長度
        int k;
        // A single read may return fewer bytes than asked, so reading continues until readLen
        // bytes arrive. On an early -1, count becomes the number of bytes actually read.
        while (temp != readLen) {
            k = in.read(buf, temp, readLen - temp);
            if (k == -1) {
                count = temp;
                return;
            }
            temp += k;
        }
    }
    
    /** 將 InputStream 所有的資料填滿至 byte 陣列。此函式可能成為時間效能上的地雷。 */
    public void fillFrom(InputStream in) throws IOException {
        pos = 0;
        mark = 0;
        if (buf == null) {
            buf = new byte[BUFFER_SIZE];
        }
        // The first read fills at most buf.length bytes. A -1 here means no data and is turned
        // into count 0.
        count = in.read(buf);
        if (count == -1) {
            count = 0;
            return;
        }
        while (count < buf.length) {
            int n = in.read(buf, count, buf.length - count);
            if (n == -1) {
                return;
            }
            count += n;
        }
        byte[] b;
        while (true) {
            // 若資料 buffer 剛好是 buffer 的所有量，我想接下來還有其他資料，需要重新配置空間
            b = new byte[count + BUFFER_SIZE];
            System.arraycopy(buf, 0, b, 0, count);
            buf = b;
            int k = in.read(buf, count, BUFFER_SIZE);
            if (k == -1) {
                break;
            }
            // A read shorter than BUFFER_SIZE is counted and reading continues.
            if (k < BUFFER_SIZE) {
                count += k;
                continue;
            }
            count += BUFFER_SIZE;
        }
    }
    
    /** 無動作。 */
    public void close() {
    }

    /** 目前可以操作的原始資料內容 (byte[]) */
    public synchronized byte[] getBytes() {
        // The array returned may be longer than count, and only the first getSize() bytes are
        // data.
        return buf;
    }

    /** 目前實際資料儲存量大小 */
    public int getSize() {
        return count;
    }
}
