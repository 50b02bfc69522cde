/*
 * Configuration value record keyed by entry id and property id, with a path.
 */
package kd.cosmic.coding.assistant.servermanager.action.tab.switchip.updator;

public class Conf {
    public long entryId;
    public long confproperty;
    public String value;
    public String path;
}
