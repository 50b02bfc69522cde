/*
 * Configuration node holding a number and value, linked to its parent by both object reference and
 * id.
 */
package kd.cosmic.coding.assistant.servermanager.action.tab.switchip.updator;

public class CommonConf {
    public CommonConf parent;
    public long id;
    public long parentId;
    public String number;
    public String value;
}
