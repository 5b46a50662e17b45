/*
 * Operations on media: copy, move, rename and moving to the trash.
 */
package mobi.meldalio.quikpic.Resource;

public enum MediaActionType {
    COPY,
    MOVE,
    RENAME,
    MOVE_TO_TRASH,
}
