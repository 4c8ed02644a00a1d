// Stand-in for the Appsee session recorder (not served by any registry): nothing is ever recorded here.
package com.appsee;

public final class Appsee {

    private Appsee() {
    }

    /** Does nothing: there is no recorder. */
    public static void start() {
    }
}
