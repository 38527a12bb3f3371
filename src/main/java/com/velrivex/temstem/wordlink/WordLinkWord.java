/*
 * Holds a compound word as its left and right halves, joined with no separator for the complete
 * word and compared ignoring case.
 */
package com.velrivex.temstem.wordlink;

import java.util.Locale;

public class WordLinkWord {

    private String left;
    private String right;

    public WordLinkWord(String left, String right) {
        this.left = left;
        this.right = right;
    }

    public String getCompleteWord() {
        return left.concat(right);
    }

    /**
     * True only when both halves match ignoring case, e.g. "SUN", "flower" matches sun/flower; the
     * order of halves matters.
     */
    public boolean matches(String left, String right) {
        return this.left.equalsIgnoreCase(left) && this.right.equalsIgnoreCase(right);
    }

    @Override
    public boolean equals(Object object) {
        // Two words are equal when matches holds for the other's halves.
        return this == object || (object instanceof WordLinkWord
                && matches(((WordLinkWord) object).getLeft(), ((WordLinkWord) object).getRight()));
    }

    @Override
    public int hashCode() {
        // Case-free, as equals compares.
        return getCompleteWord().toLowerCase(Locale.ROOT).hashCode();
    }

    public String getLeft() {
        return left;
    }

    public String getRight() {
        return right;
    }
}
