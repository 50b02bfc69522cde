/*
 * Keyword and paging for one search, page 1 of size 10 by default; cloneReq lets searchAll change
 * paging on a copy without altering the caller's request.
 */
package kd.cosmic.coding.assistant.search;

public class SearchRequest {
    public String key;
    public int pageNo=1;
    public int pageSize=10;

    public SearchRequest cloneReq(){
        SearchRequest req = new SearchRequest();
        req.key=this.key;
        req.pageNo=this.pageNo;
        req.pageSize=this.pageSize;
        return req;
    }
}
