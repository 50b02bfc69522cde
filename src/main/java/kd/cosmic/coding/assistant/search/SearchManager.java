/*
 * Searches two help sources for a keyword and merges them into one paged SearchResult. searchAll
 * records the search, then checks the stored login. Without a valid login it returns the community
 * source alone. With one, portal hits come first and community hits fill the rest of each page, so
 * the merged totals and page counts span both sources. searchPortal and searchDeveloper each build
 * a URL through formatURL, parse the JSON reply into items, and report failures in errorMessage
 * instead of throwing. searchRobot separately asks the assistant endpoint and returns its answer
 * text.
 */
package kd.cosmic.coding.assistant.search;

import cn.hutool.core.util.URLUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.cosmic.coding.assistant.login.LoginUserStore;
import kd.cosmic.coding.assistant.stat.RuntimeStat;
import kd.cosmic.coding.assistant.util.api.ApiUtil;
import kd.cosmic.coding.assistant.util.devportal.LoginUserInfo;
import kd.cosmic.coding.assistant.util.http.HttpUtil;
import kd.cosmic.coding.assistant.util.string.ReplaceUtil;

/**
 * 搜索管理器
 */
public class SearchManager {
    /**
     * Timeout in milliseconds passed to each search HttpUtil.get call; 1000*101 is 101 seconds.
     */
    private static final int searchTimeout = 1000 * 101;

    /**
     * Community search URL whose ${...} placeholders are filled by formatURL; it asks only for
     * articles.
     */
    private static final String developer_search_url_pattern="https://developer.kingdee.com/api/search?text=${key}&page=${pageNo}&pageSize=${pageSize}&global=false&types=Article&tagType=1";
    /**
     * Each community hit's id is appended to this prefix to form its link.
     */
    private static final String developer_link_url_prefix="https://developer.kingdee.com/article/";
    /**
     * Portal search URL with the same three placeholders; requests to it carry the login token as
     * a cookie.
     */
    private static final String portal_search_url_pattern ="https://dev.kingdee.com/kd/ecos/node/search?type=&keyword=${key}&pageNo=${pageNo}&pageSize=${pageSize}";
    /**
     * Returns the content field under data of the robot reply; any exception returns its message
     * as the answer text instead.
     */
    public static String searchRobot(String key){
        try{
            return ApiUtil.searchAskRobot(key).getJSONObject("data").getStr("content");
        }catch (Exception e){
            return e.getMessage();
        }
    }
    public static SearchResult searchAll(SearchRequest req){
        // Counted before the login check, so every search is recorded whichever source answers.
        RuntimeStat.onSearchDocument(req.key);
        LoginUserInfo user = LoginUserStore.loadLoginUserInfo();
        // Without a usable login the portal is skipped and the community page is returned as is.
        if(user==null || user.isExpired()){
            return searchDeveloper(req);
        }
        SearchResult ret = searchPortal(req,user);
        // A short portal page means the portal results end on or before this page, so community
        // hits make up the rest.
        if(ret.items.size()<ret.pageSize){ //不满一页，继续查找第一页
            //补充所有数据项数到一页
            int lackSize = ret.pageSize*ret.pageNo - ret.totalItem;
            // Under one page's worth means the portal ends on this very page, so the first
            // lackSize community hits of page 1 fill it: 3 portal hits plus community hits 0 to 6.
            if(lackSize<ret.pageSize){
                //查第一页，把前面的几条填到本页
                SearchRequest addReq = req.cloneReq();
                addReq.pageNo = 1;
                SearchResult addRet = searchDeveloper(addReq);
                // Totals are summed so the merged page count covers both sources.
                ret.totalItem += addRet.totalItem;
                for(int i=0;i<lackSize;i++){
                    if(i>=addRet.items.size()){
                        break;
                    }
                    ret.items.add(addRet.items.get(i));
                }
            }else{
                // The requested page lies past the portal's end. With pageSize 10, pageNo 5 and
                // portal total 23, lackSize is 27, so fromPageNo is 2 and skipSize is 7. Community
                // page 2 holds hits 10 to 19, and hits 17 to 19 start this page.
                int fromPageNo = lackSize /ret.pageSize;
                if(fromPageNo==0){
                    fromPageNo=1;
                }
                SearchRequest addReq = req.cloneReq();
                addReq.pageNo=fromPageNo;
                SearchResult addRet = searchDeveloper(addReq);
                int skipSize = lackSize % ret.pageSize;
                for(int i=skipSize;i<addRet.items.size();i++){
                    ret.items.add(addRet.items.get(i));
                }
                ret.totalItem += addRet.totalItem;
                //仍唔满一页
                if(addRet.items.size()==addRet.pageSize){  //可以继续增补一页
                    SearchRequest addReq2 = req.cloneReq();
                    addReq2.pageNo=fromPageNo+1;
                    addRet = searchDeveloper(addReq2);
                    for(int i=0;i<skipSize;i++){
                        if(i>=addRet.items.size()){
                            break;
                        }
                        ret.items.add(addRet.items.get(i));
                    }
                }
            }
        }else{
            //仅仅查询结果的总数
            SearchRequest addReq = req.cloneReq();
            // A full portal page needs no community hits, so a one-item request for page 1 is
            // enough to read the community total.
            addReq.pageNo=1;
            addReq.pageSize=1;
            SearchResult addRet = searchDeveloper(addReq);
            ret.totalItem += addRet.totalItem;
        }
        // Page count over the combined total, rounded up: 33 items at pageSize 10 give 3 + 1 = 4
        // pages.
        ret.totalPage = ret.totalItem/ret.pageSize+(ret.totalItem%ret.pageSize==0?0:1);
        return ret;
    }

    /**
     * Fills the ${key}, ${pageNo} and ${pageSize} placeholders; the key is fully URL-encoded so
     * spaces and non-ASCII text survive in the query string.
     */
    private static String formatURL(String pattern,SearchRequest req){
        Map<String,String> varMap = new HashMap<>();
        varMap.put("${key}",URLUtil.encodeAll(req.key));
        varMap.put("${pageNo}",String.valueOf(req.pageNo));
        varMap.put("${pageSize}",String.valueOf(req.pageSize));
        return ReplaceUtil.replaceVar(Collections.singletonList(pattern),varMap);
    }
    private static SearchResult searchPortal(SearchRequest req, LoginUserInfo user){
        SearchResult ret = new SearchResult();
        ret.source = "开发者门户";
        ret.pageNo = req.pageNo;
        ret.pageSize = req.pageSize;
        String url = formatURL(portal_search_url_pattern,req);
        try{
            Map<String,String> header = new HashMap<>();
            // The portal authenticates through the Admin-Token cookie taken from the stored login.
            header.put("cookie","Admin-Token="+user.admin_token);

            String content = HttpUtil.get(url,header,searchTimeout);
            JSONObject json = JSONUtil.parseObj(content).getJSONObject("data");
            ret.totalItem=json.getInt("allCount");
            // totalPage is derived from allCount, rounding up a partial last page.
            ret.totalPage = ret.totalItem/ret.pageSize+(ret.totalItem%ret.pageSize==0?0:1);
            JSONArray array = json.getJSONObject("searchlist").getJSONObject("hits").getJSONArray("hits");
            int n = array.size();
            for(int i=0;i<n;i++){
                SearchResult.Item item = new SearchResult.Item();
                item.sourceType = SearchSourceType.portal;
                JSONObject obj = array.getJSONObject(i);
                String id = obj.getStr("_id");
                String _index = obj.getStr("_index");
                String prefix;
                // The hit's _index picks the link prefix for its kind of content.
                switch(_index){  //market_document,market_video,market_solution,kdec_open_example,kdec_open_guidelines,kdec_open_api,kdec_sdk_api
                    case "market_document":
                        prefix = "https://dev.kingdee.com/index/docsNew/";
                        break;
                    case "market_video":
                        prefix = "https://dev.kingdee.com/index/study/detail/";
                        break;
                    case "market_solution":
                        prefix = "https://dev.kingdee.com/index/solution/";
                        break;
                    case "kdec_open_example":
                        prefix = "https://dev.kingdee.com/index/open/opendemo?id=";
                        break;
                    case "kdec_open_guidelines":
                        prefix = "https://dev.kingdee.com/index/open/detail/guide/";
                        break;
                    case "kdec_open_api":
                        // API and SDK entries link by their detail group rather than by the hit's
                        // own _id.
                        id = obj.getJSONObject("detail").getStr("group");
                        prefix = "https://dev.kingdee.com/index/open/detail/api/";
                        break;
                    case "kdec_sdk_api":
                        id = obj.getJSONObject("detail").getStr("group");
                        prefix = "https://dev.kingdee.com/index/open/detail/sdk/";
                        break;
                    default:
                        // An unknown index leaves the prefix empty, which falls back below to a
                        // portal search link for the keyword.
                        prefix = "";
                }
                if(prefix.isEmpty()){
                    item.url="https://dev.kingdee.com/index/search?id="+URLUtil.encodeAll(req.key);
                }else{
                    item.url = prefix + id;
                }
                item.title = obj.getJSONObject("_source").getStr("title");
                JSONObject highlight= obj.getJSONObject("highlight");
                // Only the first highlighted content fragment is used; a hit without one gets
                // empty content.
                JSONArray contentArray = highlight==null ? null : highlight.getJSONArray("content");
                if(contentArray!=null && contentArray.size()>0){
                    item.content=contentArray.getStr(0);
                }
                if(item.content==null){
                    item.content="";
                }
                // tip keeps the full fragment before content is cut to 80 characters plus an
                // ellipsis.
                item.tip = item.content;
                if(item.content!=null && item.content.length()>80){
                    item.content = item.content.substring(0,80)+"...";
                }
                ret.items.add(item);
            }
        }catch (Throwable e){
            // Any failure, including a parse error, keeps the items built so far and records the
            // message instead of propagating.
            ret.errorMessage=e.getMessage();
        }
        return ret;
    }
    /**
     * Fetches one community page without a login; the reply supplies totalPages and totalElements
     * directly.
     */
    private static SearchResult searchDeveloper(SearchRequest req){
        SearchResult ret = new SearchResult();
        ret.source = "开发者社区";
        ret.pageNo = req.pageNo;
        ret.pageSize = req.pageSize;
        String url = formatURL(developer_search_url_pattern,req);
        try{
            String content = HttpUtil.get(url,searchTimeout);
            JSONObject json = JSONUtil.parseObj(content);
            ret.totalPage=json.getInt("totalPages");
            ret.totalItem = json.getInt("totalElements");
            JSONArray array = json.getJSONArray("content");
            int n = array.size();
            for(int i=0;i<n;i++){
                SearchResult.Item item = new SearchResult.Item();
                item.sourceType = SearchSourceType.developer;
                JSONObject obj = array.getJSONObject(i);
                item.url = developer_link_url_prefix + obj.getStr("id");
                // tip is built from the raw content, not from any highlighted version.
                item.tip = formatTip(obj.getStr("content"));
                JSONObject highlight= obj.getJSONObject("highlight");
                // Highlighted title and content are preferred, each falling back to the plain
                // field when absent.
                item.title = highlight==null ? null : highlight.getStr("title");
                if(item.title==null){
                    item.title = obj.getStr("title");
                }
                item.content=highlight==null ? null : highlight.getStr("content");
                if(item.content==null){
                    item.content=obj.getStr("content");
                }
                if(item.content!=null && item.content.length()>80){
                    item.content = item.content.substring(0,80)+"...";
                }
                ret.items.add(item);
            }
        }catch (Throwable e){
            ret.errorMessage=e.getMessage();
        }
        return ret;
    }
    /**
     * Cuts text to 200 characters plus "...", then inserts <br/> after every 42nd character. A
     * 203-character tip therefore gets breaks after characters 42, 84, 126 and 168. Null stays
     * null.
     */
    private static String formatTip(String tip){
        if(tip==null){
            return null;
        }
        if(tip!=null && tip.length()>200){
            tip = tip.substring(0,200)+"...";
        }
        //每42个字符插入一个换行
        StringBuilder sb = new StringBuilder(tip.length()+25);
        int n = tip.length();
        for(int i=0;i<n;i++){
            sb.append(tip.charAt(i));
            if((i+1)%42==0){
                sb.append("<br/>");
            }
        }
        return sb.toString();
    }
}
