package NortaZo.TelteNo.Administrator;

/**
 * An exception indicating a wrong passphrase.
 */
public final class InvalidPassphraseException extends Exception {
    /**
     * Constructs a new <code>InvalidPassphraseException</code>.
     */
    public InvalidPassphraseException() {}
}
