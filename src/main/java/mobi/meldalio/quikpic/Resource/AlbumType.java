/*
 * The two album layouts that can be chosen: list or grid.
 */
package mobi.meldalio.quikpic.Resource;

public enum AlbumType {
    LIST,
    GRID
}
