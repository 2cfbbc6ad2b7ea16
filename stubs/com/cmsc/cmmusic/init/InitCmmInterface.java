// Stand-in for China Mobile music's SDK entry (com.cmsc.cmmusic.init), a billing service not served
// here: there is no session with it to close.
package com.cmsc.cmmusic.init;

public class InitCmmInterface {
    public static void exitApp() {
    }
}
