/*
 * Prints tagged messages to standard output, and hands any message longer than 4000 characters to
 * printChunked, which prints it as numbered 4000-character pieces.
 */
package com.jaltevia.core;

public class LogUtils {

    public static void logError(Object message) {
        String targetMsgStr = String.valueOf(message);
        // The length test uses the untrimmed text, while printChunked trims before splitting.
        if(targetMsgStr.length() > 4000){
            printChunked("Jaltevia: 异常续",targetMsgStr);
        }else{
            System.out.println("Jaltevia: 异常-"+message);
        }
    }

    public static void logErrorWithTag(Object error, Object message) {
        String targetMsgStr = String.valueOf(message);
        if(targetMsgStr.length() > 4000){
            printChunked("Jaltevia: "+error +"续",targetMsgStr);
        }else{
            System.out.println("Jaltevia: "+error +" - "+message);
        }
    }

    /**
     * Debug lines print only while the manifest's log switch is on (KarmaSDK.isLog).
     */
    public static void debug(String tag, String message) {
        if (KarmaSDK.isLog) {
            // Long debug messages get chunked the same way.
            logErrorWithTag(tag, message);
        }
    }

    public static void printChunked(String tag,String message){
        int chunkSize = 4000; // 每次输出的最大字符数
        int startIndex = 0;
        // Trimming means a message of only whitespace prints nothing at all.
        message = message.trim();

        while (startIndex < message.length()) {
            int endIndex;
            if (message.length() <= startIndex + chunkSize) {
                endIndex = message.length(); // 输出剩余部分
            } else {
                endIndex = startIndex + chunkSize;
            }

            // 输出当前部分
            String partialMessage = message.length() <= endIndex ? message.substring(startIndex) : message.substring(startIndex, endIndex);
            // startIndex is always a multiple of chunkSize, so a 9000-character message prints as
            // pieces 1, 2 and 3 of 4000, 4000 and 1000 characters.
            int currentLogSize = startIndex/chunkSize;
            System.out.println(tag+ (currentLogSize+1) +"-"+ partialMessage);

            startIndex = endIndex; // 更新下一个起始索引
        }
    }
}
