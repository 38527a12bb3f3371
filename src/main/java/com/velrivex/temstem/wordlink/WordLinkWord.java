package com.velrivex.temstem.wordlink;

public class WordLinkWord {

    private String left;
    private String right;

    public WordLinkWord(String left, String right) {
        this.left = left;
        this.right = right;
    }

    public String getCompleteWord() {
        // For "foot" and "ball" this returns "football".
        return left.concat(right);
    }

    public boolean matches(String left, String right) {
        // Both halves are compared without regard to case.
        return this.left.equalsIgnoreCase(left) && this.right.equalsIgnoreCase(right);
    }

    public boolean equals(WordLinkWord object) {
        return this == object || (left.equalsIgnoreCase(object.getLeft()) && right.equalsIgnoreCase(object.getRight()));
    }

    public String getLeft() {
        return left;
    }

    public String getRight() {
        return right;
    }
}
