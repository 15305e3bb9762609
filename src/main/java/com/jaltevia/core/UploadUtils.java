/*
 * Declares UploadUtils, a class with no members.
 */
package com.jaltevia.core;

public class UploadUtils {
}
