/*
 * Plain data object for a user profile in the Realtime Database. RegisterActivity.writeNewUser
 * fills it through the fourteen-argument constructor and passes it to setValue, which maps each
 * public field to a child key of the same name. The public no-argument constructor lets the
 * database build instances when reading them back.
 */
package com.lanmebex.motoroil;

public class User {

    /**
     * Set only by the two-argument constructor; the registration path leaves both null.
     */
    public String username;
    public String email;

    public String pName;
    public String pPhone;
    public String pEmail;

    public String cName;
    public String cSSM;
    public String cAdd;

    public String cPost;
    public String cState;
    public String cCountry;
    public String cOffice;
    public String cFax;
    public String cMobile;
    public String cRef;
    public String cEmail;


    public User() {
        // Default constructor required for calls to DataSnapshot.getValue(User.class)
    }

    public User(String username, String email) {
        this.username = username;
        this.email = email;
    }

    /**
     * Used by registration; sets every field except username and email, which stay null.
     */
    public User(String pName,
                String pPhone,
                String pEmail,
                String cName,
                String cSSM,
                String cAdd,
                String cPost,
                String cState,
                String cCountry,
                String cOffice,
                String cFax,
                String cMobile,
                String cRef,
                String cEmail) {
        this.pName = pName;
        this.pPhone = pPhone;
        this.pEmail = pEmail;

        this.cName = cName;
        this.cSSM = cSSM;
        this.cAdd = cAdd;

        this.cPost = cPost;
        this.cState = cState;
        this.cCountry = cCountry;
        this.cOffice = cOffice;
        this.cFax = cFax;
        this.cMobile = cMobile;
        this.cRef = cRef;
        this.cEmail = cEmail;
    }

    /**
     * Same as the fourteen-argument form without cRef and cEmail, which stay null along with
     * username and email.
     */
    public User(String pName,
                String pPhone,
                String pEmail,
                String cName,
                String cSSM,
                String cAdd,
                String cPost,
                String cState,
                String cCountry,
                String cOffice,
                String cFax,
                String cMobile) {
        this.pName = pName;
        this.pPhone = pPhone;
        this.pEmail = pEmail;

        this.cName = cName;
        this.cSSM = cSSM;
        this.cAdd = cAdd;

        this.cPost = cPost;
        this.cState = cState;
        this.cCountry = cCountry;
        this.cOffice = cOffice;
        this.cFax = cFax;
        this.cMobile = cMobile;
    }
}
