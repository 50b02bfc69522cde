/* Stand-in for the IntelliJ platform's InvalidDataException. */
package com.intellij.openapi.util;

public class InvalidDataException extends Exception {
}
