/*
 * Pairs a category name with its sentence array; both fields are public and can be replaced.
 */
package com.garmedor.mov;

public class Items {

    public String category;
    public String sentences[];

    public Items(String category, String[] sentences)
    {
        this.category = category;
        this.sentences = sentences;
    }
}
