/*
 * Tags which search source produced an item, each constant carrying a display label matching the
 * source string set on SearchResult.
 */
package kd.cosmic.coding.assistant.search;

public enum SearchSourceType {
    developer("开发者社区"),
    portal("开发者门户");

    private String label;

    SearchSourceType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
