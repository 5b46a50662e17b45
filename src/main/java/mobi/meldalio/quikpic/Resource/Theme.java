/*
 * Three theme modes. forName maps an exact constant name back to its value and returns null for an
 * unknown or null name.
 */
package mobi.meldalio.quikpic.Resource;

public enum Theme {
    AUTO,
    LIGHT,
    DARK;

    public static final Theme[] copyOfValues = values();

    public static Theme forName(String name) {
        for (Theme s : copyOfValues) {
            if (s.name().equals(name)) {
                return s;
            }
        }
        return null;
    }
}
