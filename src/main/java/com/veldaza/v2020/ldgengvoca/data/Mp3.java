/*
 * Plain, mutable record that ties one audio URL to a study day and a word index within that day.
 */
package com.veldaza.v2020.ldgengvoca.data;

public class Mp3 {

    public int _id;
    public int day;
    public int vocaIndex;
    public String url;

    public Mp3(int id, int day, int vocaIndex, String url) {
        this._id = id;
        this.day = day;
        this.vocaIndex = vocaIndex;
        this.url = url;
    }
}
