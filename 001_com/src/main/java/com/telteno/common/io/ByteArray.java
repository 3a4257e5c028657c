package com.telteno.common.io;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * ByteArray 用於存取並動態配置一整個 byte 陣列，並提供方便的操作方法。
 * <p>
 * 所有索引均以 0 開始。<br>
 * 所有空間均為動態配置，並不需要在新增資料前去保留足夠的空間。<br>
 * 此類別提供方便的方法可直接將 ASCII 字串的內容以位元組形式加入。
 * 
 * @see FByteArrayInputStream 從 byte 陣列或 byte 陣列一段資料的讀取
 */
public final class ByteArray extends OutputStream {
    /** 存放資料內容的 byte 陣列 */
    private byte[] array;
    /** byte 陣列內容有效的資料大小 */
    private int size;

    /**
     * 建構子，可預先配置預設大小的 byte 陣列，但仍須注意，大部分情況下，size = 0。
     * 若空間不夠，系統會自動動態配置空間。
     */
    public ByteArray() {
        // This gives 32 bytes of spare capacity while size stays 0.
        this(32);
    }

    /** 
     * 建構子。
     * @param capacity byte 陣列預先配置大小
     */
    public ByteArray(int capacity) {
        // Zero capacity is allowed. On the first add, doubling 0 still gives 0, so ensureCapacity
        // grows the array to exactly the needed size.
        if (capacity < 0) {
            throw new IllegalArgumentException("Negative capacity: " + capacity);
        }
        array = new byte[capacity];
        size = 0;
    }

    /**
     * 使用現有之 byte 陣列作為目前的 byte 陣列空間，並以 byte 陣列長度作為有效資料長度。
     * <b>注意！對現有 byte 陣列的修改會影響或同步在此類別中的資料！</b>
     * @param array 預先填入的 byte 陣列空間
     */
    public ByteArray(byte[] array) {
        // The array is kept, not copied, and every byte of it counts as valid data.
        this(array, array.length);
    }
    
    /**
     * 使用現有之 byte 陣列作為目前的 byte 陣列空間，並提供現有 byte 陣列內容實際有效的長度。
     * <p>
     * 此建構子可透過 {@code FByteArrayInputStream} 將 {@code InputStream} 中的資料讀取出來後，
     * 接著透過此建構子「偷」記憶體「吃」，因此可減少多動態配置一次空間的成本。<br>
     * 例如：
     * <pre>
     *  // 從 bis 中將資料讀入並放置到 fbais 的記憶體空間中
     *  fbais.fillFrom(bis);
     *  // 直接將 fbais 的記憶體用作 ByteArray 存放 parser 讀出之 XML 的記憶體空間
     *  ByteArray arm = new ByteArray(fbais.getBytes(), fbais.getSize());
     * </pre>
     * <p>
     * <b>注意：傳入參數 byteArray 的改變會改變 ByteArray 儲存媒體的內容！</b><br>
     * 例如，若進行下列實驗：
     * <pre>
     *  // 建立一具有空間及內容分別為 10 與 5 的 ByteArray 物件 arr:
     *  ByteArray arr = new ByteArray(new byte[10], 5);
     *  // 改變 arr 內容的第一個 byte 為 0x03
     *  arr.getBytes()[0] = 0x03;
     *  // 之後將取得 0x03
     *  int num = arr.getBytes()[0];
     * </pre>
     * @param array 預先填入的 byte 陣列空間
     * @param size 該預先填入的 byte 陣列實際有效的 byte 數量
     */
    public ByteArray(byte[] array, int size) {
        AssertUtils.checkParamIsNotNull(array);
        // The array is shared only until ensureCapacity replaces it. After any growth, the
        // caller's array no longer sees changes made here.
        this.array = array;
        this.size = size;
    }
    
    /**
     * 取得現在的 byte 暫存空間，只能取得空間，不能改變空間大小。<br>
     * <b>注意！此函式沒有將資料內容複製出來，而是使用原始空間。</b><br>
     * 因此可能包含很多無意義的字元，因為不是所有空間都是有用的。<br>
     * 請呼叫 {@code getSize()} 來取得有效空間的大小。
     * @return 目前的 byte 暫存空間
     */
    public byte[] getBytes() {
        // A reference obtained here becomes stale once a later add grows the buffer.
        return array;
    }

    /**
     * 取出目前此類別的 byte 陣列長度與內容，並產生一新的 byte 陣列。
     * 若產生的新 byte 陣列長度為零，則回傳長度為零的 byte 陣列而不是 {@code null} 或 {@code ""}。
     * @return 取出目前有效的 byte 陣列空間與內容
     */
    public byte[] getBytesCopy() {
        // When size is 0, this returns a zero-length array.
        byte[] newBytes = new byte[size];
        System.arraycopy(array, 0, newBytes, 0, size);
        return newBytes;
    }

    /**
     * 取得有效資料中的部分資料片段，並產生一新的 byte 陣列。
     * @param start 部分資料開始的位置
     * @return 此 byte 陣列片段的位元組
     * @see #getBytesCopy(int, int)
     */
    public byte[] getBytesCopy(int start) {
        // For example, with size 10 and start 4, the 6 bytes at positions 4..9 are copied.
        return getBytesCopy(start, size - start);
    }

    /**
     * 取得有效資料中的部分資料片段，並產生一新的 byte 陣列。
     * @param start 部分資料開始的位置
     * @param len 部分資料長度
     * @return 此 byte 陣列片段的位元組
     * @see #getBytesCopy(int)
     */
    public byte[] getBytesCopy(int start, int len) {
        // start + len equal to size is allowed, which is the range that ends exactly at the last
        // valid byte.
        if (start + len > size)
            throw new IndexOutOfBoundsException(start + " + " + len + " > " + size);
        byte[] newBytes = new byte[len];
        System.arraycopy(array, start, newBytes, 0, len);
        return newBytes;
    }

    /**
     * 取得目前總有效資料長度。
     * @return 目前總有效資料長度
     */
    public int getSize() {
        return size;
    }

    /**
     * 將一 byte 加入最後。
     * 若空間不夠，系統會自動動態配置空間。
     * @param bval 新的 byte 值
     */
    public void addByte(int bval) {
        int newSize = size + 1;
        // Capacity is ensured before writing at index size, because size may already equal
        // array.length.
        ensureCapacity(newSize);
        // Only the low 8 bits of the int are kept. For example, 0x1FF is stored as 0xFF, which
        // reads back as -1.
        array[size] = (byte) bval;
        size = newSize;
    }

    /**
     * 將一 byte 陣列內容加入至最後。
     * 若空間不夠，系統會自動動態配置空間。
     * @param vals 新的 byte 陣列
     */
    public void addBytes(byte[] vals) {
        addBytes(vals, 0, vals.length);
    }

    /**
     * 將一 byte 陣列中的部分內容加入至最後。
     * 若空間不夠，系統會自動動態配置空間。
     * @param vals byte 陣列新增內容來源
     * @param start 開始新增之位置
     * @param len 新增之資料長度
     */
    public void addBytes(byte[] vals, int start, int len) {
        if (vals == null) {
            throw new NullPointerException();
        } else if (start < 0 || start > vals.length || len < 0 || start + len > vals.length || start + len < 0) {
            throw new IndexOutOfBoundsException();
        }
        // An empty range returns before ensureCapacity, so it never grows the buffer.
        if (len == 0) {
            return;
        }
        int newSize = size + len;
        ensureCapacity(newSize);
        System.arraycopy(vals, start, array, size, len);
        size = newSize;
    }

    /**
     * 將另一個 ByteArray 之資料內容加入至最後。
     * 若空間不夠，系統會自動動態配置空間。
     * @param ta 另一個 ByteArray 物件
     */
    public void addBytes(ByteArray ta) {
        // Only the other object's valid bytes are appended, not its spare capacity.
        addBytes(ta.array, 0, ta.size);
    }

    /**
     * 新增所有來自某一 InputStream 之內容。
     * <p>
     * 將此 InputStream 所有的資料讀進 ByteArray 內，範例如下：
     * <p>
     * <pre>
     * ByteArray baat = new ByteArray().addAllStreamBytes(bis);
     * </pre>
     * 
     * @param input 從儲存媒體可讀出 byte 資料的輸入資料流來源
     * @return 新加入資料後的 Class 本身物件
     * @throws IOException 輸入資料流無法讀取的情況下會拋出錯誤
     */
    public ByteArray addAllStreamBytes(InputStream input) throws IOException {
        // 每次嘗試讀入 8 K 大小
        addAllStreamBytes(input, 1 << 13);
        // Returning this allows the call to be chained straight after the constructor.
        return this;
    }

    /**
     * 新增所有來自某一 InputStream 之內容，並提供每次嘗試從輸入資料流中讀取大小。
     * <p>
     * 將此 InputStream 所有的資料讀進 ByteArray 內，範例如下：
     * <p>
     * <pre>
     *  ByteArray baat = new ByteArray();
     *  baat.addAllStreamBytes(bis, 1 &lt;&lt; 13);
     * </pre>
     * 
     * @param input 從儲存媒體可讀出 byte 資料的輸入資料流來源
     * @param perGetSize 每一次嘗試讀取 inputstream 的大小 
     * @throws IOException 輸入資料流無法讀取的情況下會拋出錯誤
     */
    public void addAllStreamBytes(InputStream input, int perGetSize) throws IOException {
        while (true) {
            // 保留空間，假設每一個讀入的 byte 為 perGetSize
            ensureCapacity(size + perGetSize);
            // read may return fewer than perGetSize bytes. The loop keeps going until read returns
            // -1.
            int temp = input.read(array, size, perGetSize);
            if (temp == -1)
                break;
            size += temp;
        }
    }

    /**
     * 新增一字串原有的英數位元內容。
     * 若空間不夠，系統會自動動態配置空間。
     * 
     * @param asciiStr 來源字串
     */
    public void addStringBytes(String asciiStr) {
        addStringBytes(asciiStr, 0, asciiStr.length());
    }

    /**
     * 新增一字串原有的英數位元內容。
     * 若空間不夠，系統會自動動態配置空間。
     * @param asciiStr 來源字串
     * @param start 來源字串的起始位置
     * @param len 新增之資料長度
     */
    public void addStringBytes(String asciiStr, int start, int len) {
        int aLen = asciiStr.length();
        if (start < 0 || start > aLen || len < 0 || start + len > aLen || start + len < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return;
        }
        int temp = this.size;
        int newSize = this.size + len;
        ensureCapacity(newSize);
        byte[] val = array;
        for (int i = len; --i >= 0;) {
            // Each char is narrowed to its low 8 bits. 'A' (0x41) is stored as 0x41, but chars
            // above 0xFF lose their high bits. Bytes are filled from the end backwards, and since
            // each target slot is distinct the order does not matter.
            val[temp + i] = (byte) asciiStr.charAt(start + i);
        }
        this.size = newSize;
    }

    /**
     * 在最後新增指定數目的相同 byte 資料。
     * <p>
     * 若空間不夠，系統會自動動態配置空間。
     * @param bval 等於放入哪一個 byte 內容
     * @param newSize 要新增的 byte 數目
     */
    public void addSameBytes(int bval, int newSize) {
        // The parameter arrives as a count and is turned into the new total size here. For
        // example, with size 5 and a count of 3, positions 5..7 are filled and size becomes 8.
        newSize += size;
        ensureCapacity(newSize);
        byte[] val = array;
        for (int i = size; i < newSize; i++) {
            val[i] = (byte) bval;
        }
        size = newSize;
    }

    /**
     * 直接設定一個新的 byte 資料至某索引位置。
     * 不需呼叫 addByte 直接設定其值。
     * 該索引須已在所有資料範圍內。
     * @param index 要設定的 byte 絕對位置
     * @param bval byte 的內容
     */
    public void setByte(int index, int bval) {
        // Only positions inside the valid data can be set, even when the capacity beyond size
        // would allow more.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(index + " >= " + size);
        }
        array[index] = (byte) bval;
    }

    /**
     * 直接設定一個新的 byte 資料至某索引位置。
     * 不需呼叫 addBytes 直接設定其值。
     * 該索引須已在所有資料範圍內。
     * @param index 要設定之 byte 絕對起始位置
     * @param vals 要設定之新值
     */
    public void setBytes(int index, byte[] vals) {
        setBytes(index, vals, 0, vals.length);
    }

    /**
     * 直接設定一個新的 byte 資料至某索引位置。
     * 不需呼叫 addBytes 直接設定其值。
     * 該索引須已在所有資料範圍內。
     * @param index 要設定之 byte 絕對起始位置
     * @param vals 要設定之新值
     * @param valStart 要設定之新值開始位置
     * @param len 新增之長度大小
     */
    public void setBytes(int index, byte[] vals, int valStart, int len) {
        if (valStart < 0 || valStart > vals.length || len < 0 || valStart + len > vals.length || valStart + len < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return;
        }
        System.arraycopy(vals, valStart, array, index, len);
    }
    
    /**
     * 是否以所提供的資料開始。
     * @param sub 子陣列內容
     * @return 是否含有該子陣列資料
     * @see #contains(byte[], int)
     */
    public boolean startsWith(byte[] sub) {
        return contains(sub, 0);
    }
    
    /**
     * 是否包含以所提供的子陣列資料。
     * <p>
     * 從指定位置開始找尋，若有找到包含完整的子陣列資料，則回傳 {@code true}，否則就是 {@code false}。<br>
     * 例如原始陣列為：
     * <pre>
     *  byte[] originArray = {10, 20, 30, 40 ,50};
     *  ByteArray ba = new ByteArray(originArray);
     * </pre>
     * 
     * 底下範例將回傳 {@code true} 值：
     * <pre>
     *  byte[] subArray1 = {10};
     *  ba.contains(subArray1, 0);
     * </pre>
     * <pre>
     *  byte[] subArray2 = {40, 50};
     *  ba.contains(subArray2, 3);
     * </pre>
     * 
     * 底下範例將回傳 {@code false} 值：
     * <pre>
     *  byte[] subArray3 = {40, 50};
     *  ba.contains(subArray3, 4);
     * </pre>
     * 
     * @param sub 子陣列內容
     * @param fromIndex 搜尋起始點
     * @return {@code true}: 是否含有該子陣列資料，搜尋起始點之後；{@code false} : 是否含有該子陣列資料
     * @throws NullPointerException 若參數包含 {@code null}
     */
    public boolean contains(byte[] sub, int fromIndex) {
        // The sub-array must match entirely within the valid data starting at fromIndex. A
        // negative fromIndex fails on the array access.
        AssertUtils.checkParamIsNotNull(sub);
        int max = fromIndex;
        int i;
        byte[] array = this.array;
        for (i = 0; max < size && i < sub.length; max++, i++) {
            if (sub[i] != array[max]) {
                return false;
            }
        }
        // i reaches sub.length only if every byte matched before the valid data ran out. With size
        // 5 and fromIndex 4, the 2-byte {40, 50} runs out after one byte and gives false. An empty
        // sub gives true.
        return i == sub.length;
    }

    /**
     * 取出某子陣列資料的所在位置。
     * <p>
     * 若找到包含所提供的完整子陣列資料，則回傳該子陣列資料所在起始位置值，否則就是 {@code -1}。<br>
     * 例如原始陣列為：
     * <pre>
     *  byte[] originArray = {10, 20, 30, 40 ,50};
     *  ByteArray ba = new ByteArray(originArray);
     * </pre>
     * 
     * 底下範例將回傳 {@code 0} 值：
     * <pre>
     *  byte[] subArray1 = {10};
     *  ba.indexOf(subArray1);
     * </pre>
     * 底下範例將回傳 {@code 3} 值：
     * <pre>
     *  byte[] subArray2 = {40, 50};
     *  ba.indexOf(subArray2);
     * </pre>
     * 
     * 底下範例將回傳 {@code -1} 值：
     * <pre>
     *  byte[] subArray3 = {40, 60};
     *  ba.indexOf(subArray3);
     * </pre>
     * 
     * @param sub 子陣列內容
     * @return int 子陣列所在起始位置值，若為 {@code -1}，表示沒有找到子陣列資料
     * @throws NullPointerException 若參數包含 {@code null}
     */
    public int indexOf(byte[] sub) {
        AssertUtils.checkParamIsNotNull(sub);        
        // The last start tried is size - sub.length; for example, size 5 with a 2-byte sub tries
        // 0..3. An empty sub returns 0. A sub longer than the data returns -1 without entering the
        // loop.
        for (int i = 0; i < size - sub.length + 1; i++) {
            if (contains(sub, i)) {
                return i;
            }
        }
        return -1;
    }
    
    /** 
     * 確保 array 的空間夠放。
     * 若不夠，則動態增加 (2 * 原大小 &lt; 新所需大小 ? 新所需大小 : 2 * 原大小) 空間來存放。
     * @param newSize 新需要的空間大小
     */
    private void ensureCapacity(int newSize) { 
        if (newSize > array.length) {
            // The new length is the larger of double the old length and the needed size. A 32-byte
            // array that needs 33 grows to 64; one that needs 100 grows to 100. Only the first
            // size bytes are copied over.
            byte[] newArray = new byte[Math.max(array.length << 1, newSize)];
            System.arraycopy(array, 0, newArray, 0, size);
            array = newArray;
        }
    }

    /**
     * 移除一個指定索引位置的資料。若 index &gt;= size 或 &lt; 0 會拋出 IndexOutOfBoundsException。
     * @param index 要移除的索引絕對位置
     */
    public void removeByte(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(index + ", size=" + size);
        }
        // For example, with size 5, removing index 1 shifts the 3 bytes at 2..4 left by one.
        // Removing the last index shifts nothing.
        int numMoved = size - index - 1;  
        if (numMoved > 0) {
            System.arraycopy(array, index+1, array, index, numMoved);
        }
        size--;
    }

    /**
     * 從指定索引位置起移除指定數目的資料。
     * @param start 要移除的索引絕對位置
     * @param size 要移除的資料數目
     */
    public void removeBytes(int start, int size) {
        // Here the parameter size is the number of bytes to remove, and this.size is the
        // valid-data length.
        if (start < 0 || size < 0 || start + size > this.size) {
            throw new IndexOutOfBoundsException();
        }
        // For example, with this.size 10, start 2 and size 3, the 5 bytes at 5..9 move to 2..6 and
        // the new size is 7.
        int numMoved = this.size - start - size;
        if (size > 0 && numMoved > 0) {
            System.arraycopy(array, start + size, array, start, numMoved);
        }
        this.size = this.size - size;
    }

    /**
     * 將有效資料大小 size 清為零，不釋放已配置的空間。
     */
    public void clear() {
        // The buffer is kept, so the old bytes are still visible through getBytes.
        size = 0;
    }

    /**
     * 將之前的所有原始資料轉成一般 ASCII 字串格式回傳，方便處理。
     * <p>
     * 若以非 ASCII 字串存入，則回傳會是亂碼，在使用上需注意。
     * @return 取出目前的字串內容
     */
    public String toAsciiString() {
        // Only the first size bytes are converted, never the spare capacity.
        return StringUtils.getAsciiString(array, 0, size);
    }

    /**
     * 取得字串內容。
     * @param encoding 字元編碼
     * @return 取得字串內容
     */
    public String toString(String encoding) {
        try {
            // A checked UnsupportedEncodingException for an unknown encoding name is rethrown
            // unchecked.
            return new String(array, 0, size, encoding);
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 將單一 byte 加入
     * @param b 要加入之 byte 值
     */
    @Override
    public void write(int b) {
        // As in addByte, only the low 8 bits of b are stored.
        addByte(b);
    }

    /**
     * 加入一段指定範圍之 byte 陣列中的資料。
     * @param b 來源 byte 陣列
     * @param off 開始位置
     * @param len 長度
     */
    @Override
    public void write(byte[] b, int off, int len) {
        addBytes(b, off, len);
    }
    
    /**
     * 取得此 ByteArray 有效陣列內容所對應的 InputStream。
     * <p>此 InputStream 所讀取之資料與此 ByteArray 有效陣列內容相同。
     * @return 可用來讀取此 ByteArray 資料內容的 InputStream
     */
    public InputStream getInputStream() {
        return getInputStream(0, size);
    }
    
    /**
     * 從此 byte 陣列資料片段，提供可以讀取的 InputStream。
     * <p>
     * 與 {@code getBytesCopy(offset, len)} 類似，差別在於此函式取出 InputStream，便於讀取此資料片段；
     * 而 {@code getBytesCopy} 可取得 byte 陣列，並額外進行一次複製。
     * @param offset 此 byte 陣列讀取開始位置
     * @param len 總共讀取 byte 陣列之長度
     * @return 回傳可以讀取所提供資料片段資料的 InputStream
     */
    public InputStream getInputStream(final int offset, final int len) {
        // The stream calls getBytes on every read, so it follows the current buffer after growth
        // and sees later setByte changes. offset and len are fixed when the stream is created.
        return new InputStream() {
            private int position = offset;
            private final int end = offset + len;
            /** 與 InputStream 的 mark 意義不同，在此為 position 的備份 */
            private int mark = offset;

            @Override
            public int read() {
                // Masking with 0xff maps the byte -1 to 255, so -1 is returned only at the end of
                // the range.
                return position < end ? (ByteArray.this.getBytes()[position++] & 0xff) : -1;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                AssertUtils.checkParamIsNotNull(b);
                if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
                    throw new IndexOutOfBoundsException();
                }
                if (position >= end)
                    return -1;
                // For example, with position 8, end 10 and len 5, the request is cut to 2 bytes.
                if (position + len > end)
                    len = end - position;
                // A request for 0 bytes returns 0 while data remains, and -1 only at the end.
                if (len <= 0) 
                    return 0;
                System.arraycopy(ByteArray.this.getBytes(), position, b, off, len);
                position += len;
                return len;
            }
            
            @Override
            public long skip(long n) {
                // Skipping past end is cut to the bytes left, and a negative n skips nothing and
                // returns 0.
                if (position + n > end)
                    n = end - position;
                if (n < 0)
                    return 0;
                position += n;
                return n;
            }

            @Override
            public int available() {
                return end - position;
            }

            @Override
            public boolean markSupported() {
                return true;
            }

            @Override
            public void mark(int readAheadLimit) { 
                // 限制沒有用
                mark = position;
            }

            // reset goes back to the last mark, or to offset if mark was never called.
            // readAheadLimit is ignored, so a mark never expires.
            @Override
            public void reset() {
                position = mark;
            }
        };
    }
}
