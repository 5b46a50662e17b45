/*
 * Callbacks for the outcomes of setting up or entering a password.
 */
package mobi.meldalio.quikpic.password;

public interface OnPassListener {
    void onSetupSucces();
    void onWrongPass();
    void onDonMatchPass();
    void onCorrectPass();
    void onReTypePass();
}
