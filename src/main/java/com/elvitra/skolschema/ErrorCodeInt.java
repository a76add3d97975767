/*
 * Integer error codes: 0 none, 1 general, and 100–102 network, auth and timeout.
 */
package com.elvitra.skolschema;

class ErrorCodeInt {
    public static int NONE = 0;
    public static int GENERAL = 1;
    public static int NETWORK = 100;
    public static int AUTH = 101;
    public static int TIMEOUT = 102;
}
