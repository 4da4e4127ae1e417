package com.symevan.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ValueUtils {

    /**
     * True for null, a blank string, or an empty collection, map or array. Any other object is not
     * empty, e.g. isEmpty3(" ") is true and isEmpty3(0) is false.
     */
    public static boolean isEmpty3(Object obj) {
        if (obj == null) {
            return true;
        }
        if ((obj instanceof String)) {
            if (((String) obj).trim().equals("")) {
                return true;
            }
        }
        else if ((obj instanceof Collection)) {
            if (((Collection) obj).size() == 0) {
                return true;
            }
        }
        else if ((obj instanceof Map)) {
            if (((Map) obj).size() == 0) {
                return true;
            }
        }
        else if (obj.getClass().isArray()) {
            if (Array.getLength(obj) == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if a String is whitespace, empty ("") or null.
     *
     * <pre>
     * ValueUtils.isBlank(null)      = true
     * ValueUtils.isBlank("")        = true
     * ValueUtils.isBlank(" ")       = true
     * ValueUtils.isBlank("bob")     = false
     * ValueUtils.isBlank("  bob  ") = false
     * </pre>
     *
     * @param str  the String to check, may be null
     * @return <code>true</code> if the String is null, empty or whitespace
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * 判断一个list是否为null，或者element数量为0
     * */
    public static boolean isEmpty4(List<Object> list) {

        return list == null || list.size() == 0;
    }

    /**
     * Only the length matters, so an array holding one null or "" is not empty.
     */
    public static boolean isEmpty2(String strings[]) {

        return strings == null || strings.length == 0;
    }

    public static boolean isNotNull(Object obj) {

        return obj != null;
    }

    /**
     * Checks if a String is not empty (""), not null and not whitespace only.
     *
     * <pre>
     * ValueUtils.isNotBlank(null)      = false
     * ValueUtils.isNotBlank("")        = false
     * ValueUtils.isNotBlank(" ")       = false
     * ValueUtils.isNotBlank("bob")     = true
     * ValueUtils.isNotBlank("  bob  ") = true
     * </pre>
     *
     * @param str  the String to check, may be null
     * @return <code>true</code> if the String is
     *  not empty and not null and not whitespace
     */
    public static boolean isNotBlank(String str) {
        return str != null && !str.trim().isEmpty();
    }

    /**
     * Accepts exactly List<Object>; a List<String> argument does not compile against this
     * overload.
     */
    public static boolean isNotEmpty(List<Object> list) {

        return list != null && list.size() > 0;
    }

    public static boolean isNotEmpty(String strings[]) {

        return strings != null && strings.length > 0;
    }

    public static boolean isNull(Object obj) {

        return obj == null;
    }

    /**
     * Case-sensitive substring test for a fixed marker; null or blank input gives false.
     */
    public static boolean containsWeChat(String string) {
        if (isBlank(string)) {
            return false;
        }
        if (string.contains("MicroMessenger")) {
            return true;
        }

        return false;
    }

    /**
     * Same rule as containsWeChat, with a different marker.
     */
    public static boolean containsAlipay(String string) {
        if (isBlank(string)) {
            return false;
        }
        if (string.contains("Alipay")) {
            return true;
        }

        return false;
    }

    /**
     * Prefix test on the raw, untrimmed string, so " 13" gives false.
     */
    public static boolean startsWith13(String string) {
        if (isBlank(string)) {
            return false;
        }
        if (string.startsWith("13")) {
            return true;
        }

        return false;
    }

    /**
     * Same rule as startsWith13, with the prefix "28".
     */
    public static boolean startsWith28(String string) {
        if (isBlank(string)) {
            return false;
        }
        if (string.startsWith("28")) {
            return true;
        }

        return false;
    }
}
