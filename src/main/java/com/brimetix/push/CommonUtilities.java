package com.brimetix.push;

public class CommonUtilities {

    /**
     * Package-private, so only visible within com.brimetix.push.
     */
    static final String SENDER_ID = "YOUR_SENDER_ID";

    static final String SERVER_URL = "http://msgreen.example";
}
