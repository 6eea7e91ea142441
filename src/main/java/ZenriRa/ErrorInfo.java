/*
 * Holds the code, category, message and named extras of an error. ExceptionFactory.create turns it
 * into a MetadataException and reads the extra "exception.code" as its status.
 */
package ZenriRa;

import java.util.Hashtable;

/**
 * The parts of an engine error, gathered by its Builder.
 */
public class ErrorInfo {
    int code;
    ErrorCategory category;
    String message;
    final Hashtable<String, String> extras = new Hashtable<>();

    /**
     * Each setter fills the one ErrorInfo and returns the builder for chaining. build hands back
     * that same object, so later builder calls still change it.
     */
    public static class Builder {
        private final ErrorInfo info = new ErrorInfo();

        public Builder put(String name, String value) {
            info.extras.put(name, value);
            return this;
        }

        public Builder code(int code) {
            info.code = code;
            return this;
        }

        public Builder category(ErrorCategory category) {
            info.category = category;
            return this;
        }

        public Builder message(String message) {
            info.message = message;
            return this;
        }

        public ErrorInfo build() {
            return info;
        }
    }
}
