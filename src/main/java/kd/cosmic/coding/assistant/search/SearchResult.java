/*
 * One page of hits with paging totals and a source label. On failure errorMessage is set and items
 * keeps whatever was parsed before it.
 */
package kd.cosmic.coding.assistant.search;

import java.util.ArrayList;
import java.util.List;

public class SearchResult {
    public int pageNo;
    public int totalPage;
    public int pageSize;
    public int totalItem;
    public List<Item> items=new ArrayList<>();
    public String source;
    public String errorMessage = null;
    public static class Item{
        public SearchSourceType sourceType;
        /**
         * Each Item pairs a link and title with content and a tip, which the searches shorten to
         * different lengths.
         */
        public String title;
        public String url;
        public String content;
        public String tip;
    }
}
