package com.lanmebex.motoroil;

/**
 * Firebase model for one entry under "feedback"; its public fields become the stored child names.
 */
public class Feedback {

    public String uid;
    public String title;
    public String message;
    public String type;

    public Feedback() {
        // Default constructor required for Firebase deserialization
    }

    public Feedback(String radioGroupFeed, String editTextTitle, String editTextMsg, String uid) {
        this.uid = uid;
        this.type = radioGroupFeed;
        this.title = editTextTitle;
        this.message = editTextMsg;
    }

}
