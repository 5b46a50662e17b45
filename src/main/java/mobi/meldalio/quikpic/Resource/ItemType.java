/*
 * Kinds of list entries: normal, privacy, star, ads, header and trash.
 */
package mobi.meldalio.quikpic.Resource;

public enum  ItemType {
    NORMAL,
    PRIVACY,
    STAR,
    ADS,
    HEADER,
    TRASH
}
