/*
 * Plain holder for one sentence row; the adapter treats a saved value of "1" as saved.
 */
package com.garmedor.mov;

public class CustomSentence {

    public String sentid;
    public String type;
    public String sentence;
    public String saved;

    public CustomSentence(String sentid, String type, String sentence, String saved){
        this.sentid = sentid;
        this.type = type;
        this.sentence = sentence;
        this.saved = saved;
    }



}
