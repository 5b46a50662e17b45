/*
 * Loader contract whose doLoad produces an Object, with start and completion callbacks.
 */
package mobi.meldalio.quikpic.interfaces;

public interface ILoader {
    void onLoadStart();
    void onLoadCompleted(Object object);
    Object doLoad();
}
