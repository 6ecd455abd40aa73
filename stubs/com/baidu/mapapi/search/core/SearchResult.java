// Stand-in for Baidu map SDK's SearchResult: base of search results, with the error code of the search.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        /** 没有检索服务（替身）或网络不通 */
        NETWORK_ERROR
    }

    public ERRORNO error;

    public SearchResult(ERRORNO error) {
        this.error = error;
    }
}
