/*
 * The two sort orders: by name or by date.
 */
package mobi.meldalio.quikpic.Resource;

public enum SortType {
    NAME,
    DATE,
}
