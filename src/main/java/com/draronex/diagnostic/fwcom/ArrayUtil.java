/*
 * Provides null-safe emptiness checks and linear membership tests for arrays, lists and maps. It
 * also offers a filter that keeps the elements an Editor maps to a non-null value.
 */
package com.draronex.diagnostic.fwcom;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ArrayUtil {
    public static <T> boolean isArrayNullOrEmpty(T[] arr) {
        return arr == null || arr.length == 0;
    }

    public static <K, T> boolean isMapNullOrEmpty(Map<K, T> map) {
        return map == null || map.size() == 0;
    }

    public static <T> boolean isArrayNullOrEmpty(List<T> arr) {
        return arr == null || arr.size() == 0;
    }

    /**
     * For an ArrayList argument the compiler picks this overload over the List one; the result is
     * the same.
     */
    public static <T> boolean isArrayNullOrEmpty(ArrayList<T> arr) {
        return arr == null || arr.size() == 0;
    }

    public static <T> boolean isNullOrEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Unlike the String[] overload, this does not reject a null or empty query. Every element must
     * be non-null, since each one is the receiver of the comparison.
     */
    public static boolean containsIgnoreCase(List<String> list, String str) {
        if (list == null || list.size() == 0) {
            return false;
        }
        for (String string : list) {
            if (string.equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsIgnoreCase(String[] list, String str) {
        if (list == null || list.length == 0) {
            return false;
        }
        // A null or empty query returns false before the loop, so "" is never reported as
        // contained.
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (String string : list) {
            if (string.equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(List<String> list, String str) {
        if (list == null || list.size() == 0) {
            return false;
        }
        for (String string : list) {
            // A null query makes equals return false for every element, so the method returns
            // false unless an element is itself null.
            if (string.equals(str)) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(String[] list, String str) {
        if (list == null || list.length == 0) {
            return false;
        }
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (String string : list) {
            if (string.equals(str)) {
                return true;
            }
        }
        return false;
    }

    public static <T> T[] filter(T[] source, Editor<T> editor) {
        ArrayList<T> tempArray = new ArrayList<T>();
        // The Editor's result is only tested against null; the original element is kept, not the
        // edited value.
        for (T element : source) {
            if (editor.edit(element) != null) {
                tempArray.add(element);
            }
        }

        // Arrays.copyOf makes an array of the source's runtime type with the result's length, so
        // toArray fills it in place. E.g. five elements of which two map to non-null give a
        // length-2 array of the same type.
        return tempArray.toArray(Arrays.copyOf(source, tempArray.size()));
    }

    public interface Editor<T> {
        public T edit(T src);
    }
}
