// Stand-in for the page tracker of the third-party analytics SDK that the app calls under its
// minified name com.b.a.a (written a_2 in the sources; not served on Maven Central).
// a(String) records the page being shown; nothing is sent.
package com.b.a;

public class a_2 {
    static volatile String lastPage;

    public static void a(String page) {
        lastPage = page;
    }
}
