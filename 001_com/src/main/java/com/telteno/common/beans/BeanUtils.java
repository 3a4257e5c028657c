package com.telteno.common.beans;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.reflect.MethodUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * {@code BeanUtils} 工具類別提供方便存取物件中屬性值的方法，透過「物件屬性」抽象概念來簡化類別內部值的存取，其概念如同 Java Beans 物件屬性的概念。
 * <p>
 * 也就是說，物件的屬性內容可經由 {@linkplain #getProperty(Object, String) get 物件屬性方法} 與
 * {@linkplain #setProperty(Object, String, Object) set 物件屬性方法} 來存取。<br>
 * 而物件屬性的「取法」與「設法」如同 Java Beans 物件的屬性相同：
 * <ol>
 * <li>屬性名稱若為 {@code data}，則 get 函式為 {@code getData()}，set 函式為 {@code setData(Object)}。
 * <li>屬性名稱若為 {@code data_item}，則 get 函式為 {@code getData_item()}，set 函式為 {@code setData_item(Object)}。
 * <li>屬性名稱若為 {@code dataItem}，則 get 函式為 {@code getDataItem()}，set 函式為 {@code setDataItem(Object)}。
 * <li>注意：當屬性名稱第一個字母為小寫時，會被轉換為該名稱第一個字母為大寫的 get 與 set 函式。<br>
 * 也就是說，屬性名稱 {@code data} 與屬性名稱 {@code Data} 指向相同的 get 與 set 函式。
 * </ol>
 * <p>
 * 例如 C++ 的靜態類別函式，此工具類別的所有函式皆為靜態，因此此工具類別不提供客戶端呼叫此類別的建構子來產生物件，
 * 且透過 {@code final} 宣告與私有建構子來避免其他類別繼承此類別。客戶端只可透過類別呼叫使用此類別的函式，例如：
 * 
 * <pre>
 * BeanUtils.getProperty(someObject, "propertyName");
 * </pre>
 * 
 * <p>
 * 一般而言，物件屬性的內容是指物件的「非瞬時 (non-transient)」成員變數。
 * 但呼叫此工具類別中的「物件屬性方法」，只要該物件中包含對應屬性名稱的 get 與 set 函式，即可「假裝」該屬性為一般物件中的成員變數。
 * <p>
 * <b>設計指南：</b>
 * <ol>
 * <li>「物件屬性方法」需考慮&quot;該屬性名稱第一個字母為小寫&quot;的情況，且該物件中需包含適當的 get 與 set 函式。
 * <li>透過「類別反射」來獲得物件中的 get 或 set 函式。
 * <li>透過 {@code final} 宣告與私有建構子來避免其他類別繼承此類別。
 * <li>所有函式均為靜態 (static)。
 * <li>不應該讓客戶端呼叫建構子來產生物件。
 * </ol>
 */
public final class BeanUtils {
    /**
     * 判斷該物件中是否包含指定屬性名稱的取值函式。
     * @param obj get 與 set 函式所屬之物件
     * @param propertyName 指定要判斷名稱的屬性
     * @return 若物件中存在對應屬性名稱的 get 函式，則回傳 {@code true}，否則回傳 {@code false}
     */
    public static boolean hasProperty(Object obj, String propertyName) {
        AssertUtils.checkParamIsNotNull(obj, "object must not be null");
        // The name is capitalized before the prefix is added, so "data" and "Data" both look up
        // getData. Only the first character changes, so "dataItem" looks up getDataItem.
        propertyName = capitalizePropertyName(propertyName);
        try {
            // 判斷指定物件中是否有該屬性名稱的 get 函式
            MethodUtils.findMethod(obj.getClass(), "get" + propertyName);
            // Getting here means the getter lookup did not throw. An IllegalArgumentException from
            // the lookup is treated as "no getter", and the is-prefixed form is tried instead.
            return true;
        } catch (IllegalArgumentException ex) {
            // 判斷指定物件中是否有該屬性名稱的 布林 get 函式
            return hasBooleanMethod(obj, propertyName);
        }
    }

    /**
     * 尋找並判斷該物件中是否包含指定屬性名稱的布林取值函式。
     * @param obj get 函式所屬之物件
     * @param propertyName 指定要判斷名稱的屬性
     * @return 若物件中存在對應屬性名稱且回傳型態為 boolean 的 is 函式，則回傳 {@code true}，否則回傳 {@code false}
     */
    private static boolean hasBooleanMethod(Object obj, String propertyName) {
        // Capitalizing a second time has no effect, because a name that already starts with an
        // uppercase letter is returned unchanged.
        propertyName = capitalizePropertyName(propertyName);
        try {
            // 找出指定物件指定屬性名稱的 is 函式
            Method method = MethodUtils.findMethod(obj.getClass(), "is" + propertyName);
            // 判斷函式回傳值型態是否為 boolean
            return method.getReturnType().equals(Boolean.TYPE);
        } catch (IllegalArgumentException ex) {
            // A missing is-method, or one returning anything other than primitive boolean, counts
            // as absent. A method returning Boolean does not qualify.
            return false;
        }
    }

    /**
     * 取得該物件中指定屬性名稱的屬性值。
     * @param obj 要求屬性值資料所屬之物件
     * @param propertyName 指定要求屬性值之屬性名稱
     * @return 取得該物件中指定屬性名稱的屬性值
     */
    public static Object getProperty(Object obj, String propertyName) {
        propertyName = capitalizePropertyName(propertyName);
        try {
            // 找出指定名稱的 get 函式
            Method method = MethodUtils.findMethod(obj.getClass(), "get" + propertyName);
            // 呼叫他前先將它的存取權限設成可以使用
            method.setAccessible(true);
            // 呼叫 get 函式來取得屬性值
            return method.invoke(obj);
        } catch (IllegalArgumentException ex) {
            // 試試看布林取值函式
            return tryBooleanMethod(obj, propertyName, ex);
        } catch (IllegalAccessException ex) {
            // Checked reflection failures are rethrown unchecked. For InvocationTargetException,
            // the getter's own exception is the cause of the wrapped exception.
            throw new RuntimeException(ex);
        } catch (InvocationTargetException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 試試看該物件中是否存在對應屬性名稱的布林 is 函式，若有則取值並回傳。
     * @param obj 要求屬性值資料所屬之物件
     * @param propertyName 指定要求屬性值之屬性名稱
     * @param fallbackException 當 is 函式回傳型態不是 boolean 時，包裝後丟出的例外
     * @return 該物件中指定屬性名稱的屬性值
     */
    private static Object tryBooleanMethod(Object obj, String propertyName, Exception fallbackException) {
        // getProperty passes the name in already capitalized. If the is-method lookup also throws
        // IllegalArgumentException, it is not caught here and reaches the caller unwrapped.
        try {
            // 嘗試找出指定名稱的布林 is 函式
            Method method = MethodUtils.findMethod(obj.getClass(), "is" + propertyName);
            // 若取值函式回傳型態不是 boolean，丟出原先的例外
            if (!method.getReturnType().equals(Boolean.TYPE))
                throw new RuntimeException(fallbackException);
            // 呼叫他前先將它的存取權限設成可以使用
            method.setAccessible(true);
            // 呼叫 is 函式來取得屬性值
            return method.invoke(obj);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        } catch (InvocationTargetException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 物件屬性名稱若第一個字母為小寫，會被改為大寫，此函式是這樣轉換的函式。
     * @param propertyName 需要被處理的屬性名稱
     * @return 處理完成的屬性名稱
     */
    public static String capitalizePropertyName(String propertyName) {
        // Only a lowercase first character is changed. A leading uppercase letter, digit or
        // underscore is kept as is. An empty name is returned unchanged, so the lookup uses the
        // bare prefix.
        if (propertyName.length() > 0 && Character.isLowerCase(propertyName.charAt(0))) {
            propertyName = Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
        }
        return propertyName;
    }

    /**
     * 設定該物件中指定屬性名稱的屬性值。
     * @param obj 要求設定屬性值資料所屬之物件 
     * @param propertyName 指定要求設定屬性值之屬性名稱 
     * @param value 要設定的真正值
     * @see #capitalizePropertyName(String)
     */
    public static void setProperty(Object obj, String propertyName, Object value) {
        // Unlike the getter lookup, the value is passed to the setter lookup. There is no is-style
        // fallback here, and a lookup exception is not caught.
        propertyName = capitalizePropertyName(propertyName);
        try {
            // 找出指定名稱的 set 函式
            Method method = MethodUtils.findMethod(obj.getClass(), "set" + propertyName, value);
            // 呼叫他前先將它的存取權限設成可以使用
            method.setAccessible(true);
            // 呼叫 set 函式來設定屬性值
            method.invoke(obj, value);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        } catch (InvocationTargetException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 建構子是私有的，不允許使用此建構子產生物件。
     */
    private BeanUtils() {
    }
}
