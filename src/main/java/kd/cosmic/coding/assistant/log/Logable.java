/*
 * Holds one shared IntelliJ logger, named COSMIC, for implementing classes.
 */
package kd.cosmic.coding.assistant.log;

import com.intellij.openapi.diagnostic.Logger;

public interface Logable {

    Logger LOG = Logger.getInstance("COSMIC");
}
