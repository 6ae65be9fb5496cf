/*
 * Builds random ids by drawing each character independently from a 36-symbol alphabet with one
 * shared SecureRandom; a length of zero gives an empty string.
 */
package app.events;

import java.security.SecureRandom;

/**
 * Random ids of lower-case letters and digits.
 */
public class IdGenerator {

    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private IdGenerator() {
    }

    public static String generate(int length) {
        // A negative length makes this constructor throw NegativeArraySizeException.
        StringBuilder id = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            id.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return id.toString();
    }
}
