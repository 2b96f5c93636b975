/*
 * Pairs a word with its swap string; both are set by the only constructor and can be replaced
 * through setters, with no checks or changes applied.
 */
package com.talvilia.hibernate.entitys;

public class Synonym {

    private String word;
    private String swap;

    public Synonym(String word, String swap) {
        this.word = word;
        this.swap = swap;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getSwap() {
        return swap;
    }

    public void setSwap(String swap) {
        this.swap = swap;
    }
}
