/*
 * Holds two string tables that are filled from the native JniInterface; both arrays are null until
 * loadTables runs.
 */
package com.jaltevia.core;

public class StringTable {
    public static String[] strings;
    public static String[] interfaces;
    public static synchronized void loadTables(){
        int stringLength = JniInterface.getInstance().getFinalStringCount() + 2;
        int interfaceLength = JniInterface.getInstance().getInterfaceCount() + 2;
        strings = new String[stringLength];
        interfaces = new String[interfaceLength];

        // Indexes 1 through count+1 are filled, and index 0 stays null.
        for(int i=1;i<stringLength;i++){
            strings[i] = JniInterface.getInstance().getFinalString(i);
        }
        for(int i=1;i<interfaceLength;i++){
            interfaces[i] = JniInterface.getInstance().getInterfaces(i);
        }
    }
}
