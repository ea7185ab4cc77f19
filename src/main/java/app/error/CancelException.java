package app.error;

/** The user cancelled (result code 3001 while a pack edit waits). */
public class CancelException extends Exception {
}
