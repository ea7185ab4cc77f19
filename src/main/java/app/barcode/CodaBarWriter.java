/*
 * Turns Codabar text into a row of modules, where true is a bar and false a space. encodeContent
 * first checks the start and stop guard characters, or adds them, and sizes the output from the
 * inner characters. It then writes each character's seven-element pattern, looked up in
 * CodaBarCodes, with one narrow space between characters. OneDimensionalCodeWriter.encode calls it
 * and scales the row into a BitMatrix.
 */
package app.barcode;

public final class CodaBarWriter extends OneDimensionalCodeWriter {
    /**
     * Standard start and stop guards; the default guard is the first of these.
     */
    private static final char[] START_END_CHARS = new char[]{'A', 'B', 'C', 'D'};
    /**
     * Alternative guards, mapped by position onto the standard ones during encoding: T to A, N to
     * B, * to C, E to D.
     */
    private static final char[] ALT_START_END_CHARS = new char[]{'T', 'N', '*', 'E'};
    /**
     * Inner characters that take ten modules each; digits, '-' and '$' take nine.
     */
    private static final char[] CHARS_WHICH_ARE_TEN_LENGTH_EACH_AFTER_DECODED = new char[]{'/', ':', '+', '.'};
    private static final char DEFAULT_GUARD;

    @Override
    public boolean[] encodeContent(String contents) {
        // A string shorter than two characters cannot hold both guards, so the default guard wraps
        // it; for example "5" becomes "A5A" and "" becomes "AA".
        if (contents.length() < 2) {
            contents = DEFAULT_GUARD + contents + DEFAULT_GUARD;
        } else {
            // Guards are compared in upper case, so "a123b" is accepted like "A123B".
            char firstChar = Character.toUpperCase(contents.charAt(0));
            char lastChar = Character.toUpperCase(contents.charAt(contents.length() - 1));
            boolean startsNormal = CodaBarCodes.contains(START_END_CHARS, firstChar);
            boolean endsNormal = CodaBarCodes.contains(START_END_CHARS, lastChar);
            boolean startsAlt = CodaBarCodes.contains(ALT_START_END_CHARS, firstChar);
            boolean endsAlt = CodaBarCodes.contains(ALT_START_END_CHARS, lastChar);
            // Both guards must come from the same set; "A123B" passes, while "A123E" and "T123A"
            // throw.
            if (startsNormal) {
                if (!endsNormal) {
                    throw new IllegalArgumentException("Invalid start/end guards: " + contents);
                }
            } else if (startsAlt) {
                if (!endsAlt) {
                    throw new IllegalArgumentException("Invalid start/end guards: " + contents);
                }
            } else {
                // A guard only at the end is rejected rather than wrapped; with no guard at either
                // end, the text is wrapped, so "123" becomes "A123A".
                if (endsNormal || endsAlt) {
                    throw new IllegalArgumentException("Invalid start/end guards: " + contents);
                }
                // No guards given: add the default ones
                contents = DEFAULT_GUARD + contents + DEFAULT_GUARD;
            }
        }

        // The starting 20 covers the two guard characters at ten modules each. Example: "A12B"
        // gives 20 + 9 + 9 = 38 modules, and 41 once the three gaps are added.
        int resultLength = 20;
        // Only inner characters are checked, and they are not upper-cased, so a letter inside the
        // text throws here.
        for (int i = 1; i < contents.length() - 1; i++) {
            char ch = contents.charAt(i);
            if (Character.isDigit(ch) || ch == '-' || ch == '$') {
                resultLength += 9;
            } else if (CodaBarCodes.contains(CHARS_WHICH_ARE_TEN_LENGTH_EACH_AFTER_DECODED, ch)) {
                resultLength += 10;
            } else {
                throw new IllegalArgumentException("Cannot encode : '" + ch + "'");
            }
        }

        // One narrow gap between neighbouring characters
        boolean[] result = new boolean[resultLength + (contents.length() - 1)];
        int position = 0;
        for (int index = 0; index < contents.length(); index++) {
            // Upper-casing lets lowercase guards match CodaBarCodes.CHARS.
            char ch = Character.toUpperCase(contents.charAt(index));
            if (index == 0 || index == contents.length() - 1) {
                // Alternative guards are encoded as the standard ones
                if (ch == '*') {
                    ch = 'C';
                } else if (ch == 'E') {
                    ch = 'D';
                } else if (ch == 'N') {
                    ch = 'B';
                } else if (ch == 'T') {
                    ch = 'A';
                }
            }

            // Stays 0 if ch is not in CodaBarCodes.CHARS; the checks above limit inner characters
            // to digits and listed symbols.
            int code = 0;
            for (int j = 0; j < CodaBarCodes.CHARS.length; j++) {
                if (ch == CodaBarCodes.CHARS[j]) {
                    code = CodaBarCodes.PATTERNS[j];
                    break;
                }
            }

            // Each character starts with a bar, and its seven elements alternate in colour.
            boolean color = true;
            int counter = 0;
            int bit = 0;
            while (bit < 7) {
                result[position] = color;
                position++;
                // A set bit makes the element two modules wide
                if ((code >> 6 - bit & 1) != 0 && counter != 1) {
                    counter++;
                    continue;
                }
                color = !color;
                bit++;
                counter = 0;
            }

            // A gap goes after every character except the last, matching the contents.length() - 1
            // extra slots in the array size.
            if (index < contents.length() - 1) {
                result[position] = false;
                position++;
            }
        }

        return result;
    }

    static {
        // The default guard is 'A'.
        DEFAULT_GUARD = START_END_CHARS[0];
    }
}
