/*
 * Empty public class with no fields or methods.
 */
package com.symevan.usb;

public class AccessMarker {
}
