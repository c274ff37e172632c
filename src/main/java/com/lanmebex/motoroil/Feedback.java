/*
 * A plain record written to the "feedback" node, holding the category, title, message text and
 * sender uid as public fields.
 */
package com.lanmebex.motoroil;

public class Feedback {

    public String uid;
    public String title;
    public String message;
    public String type;

    public Feedback() {
        // Default constructor required for Firebase deserialization
    }

    public Feedback(String type, String title, String message, String uid) {
        this.uid = uid;
        this.type = type;
        this.title = title;
        this.message = message;
    }

}
