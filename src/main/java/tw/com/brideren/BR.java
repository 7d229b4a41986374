/*
 * Declares a single int constant, _all, equal to zero.
 */
package tw.com.brideren;

public class BR {
    public static final int _all = 0;
}
