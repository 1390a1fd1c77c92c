/*
 * Holds three public, non-final static int values that other code reads by field name and may
 * reassign.
 */
package R;

public abstract class ViewIds {
    public static int resIdFirst = 2131362265;
    public static int resIdSecond = 2131362873;
    public static int resIdThird = 2131363070;
}
