/*
 * The two lock kinds the password screen can be opened with: PIN or PATTERN.
 */
package mobi.meldalio.quikpic.password;

public enum LockMode {
    PIN,
    PATTERN
}
