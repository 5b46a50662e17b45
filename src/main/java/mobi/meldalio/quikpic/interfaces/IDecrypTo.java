/*
 * Single callback that delivers a list of File objects as an operation's result.
 */
package mobi.meldalio.quikpic.interfaces;

import java.io.File;
import java.util.ArrayList;

public interface IDecrypTo {
    void onResult(ArrayList<File> listFileDecripted);
}
