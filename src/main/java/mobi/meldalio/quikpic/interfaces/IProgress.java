/*
 * Callback reporting progress as a single long value on each update.
 */
package mobi.meldalio.quikpic.interfaces;

public interface IProgress {
    void onProgress(long progress);
}
