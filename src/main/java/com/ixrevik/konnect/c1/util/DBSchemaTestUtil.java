/*
 * Declares an empty class with no fields or methods.
 */
package com.ixrevik.konnect.c1.util;

public class DBSchemaTestUtil {

}
