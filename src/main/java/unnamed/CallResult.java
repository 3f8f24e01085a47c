/*
 * The test double Dart counts how many of these each call gets.
 */
package unnamed;

/**
 * The answer to one method call: a value, an error or notImplemented.
 */
public interface CallResult {
    void success(Object value);

    void error(String code, String message, Object details);

    void notImplemented();
}
