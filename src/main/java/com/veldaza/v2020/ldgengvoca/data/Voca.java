/*
 * Plain, mutable record of one vocabulary entry: its id, the day and sequence that place it, the
 * word, up to two meaning type/value pairs, and an example phrase with its meaning.
 */
package com.veldaza.v2020.ldgengvoca.data;

public class Voca {
    public int _id;
    public int day;
    public int seq;
    public String word;
    public String wholeMeaningType1;
    public String wholeMeaningValue1;
    public String wholeMeaningType2;
    public String wholeMeaningValue2;
    public String examplePhrase;
    public String exampleMeaning;

    /**
     * Copies each argument into the public field of the same role, in order; nothing is checked,
     * so any String may be null.
     */
    public Voca(int id, int day, int seq, String word, String wholeMeaningType1, String wholeMeaningValue1, String wholeMeaningType2, String wholeMeaningValue2, String examplePhrase, String exampleMeaning) {
        this._id = id;
        this.day = day;
        this.seq = seq;
        this.word = word;
        this.wholeMeaningType1 = wholeMeaningType1;
        this.wholeMeaningValue1 = wholeMeaningValue1;
        this.wholeMeaningType2 = wholeMeaningType2;
        this.wholeMeaningValue2 = wholeMeaningValue2;
        this.examplePhrase = examplePhrase;
        this.exampleMeaning = exampleMeaning;
    }
}
