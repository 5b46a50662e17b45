package mobi.meldalio.quikpic.Resource;

/**
 * Kind of a media item; ordinal matters where it is stored as a number.
 */
public enum MediaType {
    PHOTO, // value 0
    VIDEO, // value 1
}
