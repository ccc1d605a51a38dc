/*
 * Reuses the shared necon application class unchanged under this app's package.
 */
package com.teltevex.watchcop;

public class ApplicationClass extends com.teltevex.necon.ApplicationClass {

}
