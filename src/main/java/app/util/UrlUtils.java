/*
 * Extracts query parameters from a URL of any scheme and appends a signature parameter. toUrl
 * rewrites the scheme to http so java.net.URL can parse it, and parseUrlParams splits the query
 * into an insertion-ordered map, which appendSignature uses to choose "?" or "&".
 */
package app.util;

import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 功能: Url相关工具方法
 */
@SuppressWarnings("Convert2Diamond")
public class UrlUtils {
    /**
     * @return 以 nameValuePairs 格式返回
     * @Description: 获取url中的所有参数(url参数取其后的全部内容)
     */
    public static Map<String, String> parseUrlParams(String srcUrl) {
        Map<String, String> result = new LinkedHashMap<String, String>();

        URL url = toUrl(srcUrl);
        if (url == null) {
            return result;
        }

        // Any exception while decoding ends parsing and returns the pairs collected so far.
        try {
            String query = url.getQuery();

            if (query == null) {
                return result;
            }

            // url是否存在
            int indexUrl = query.indexOf("url=");
            // Everything after "url=" is one decoded value, so a nested URL keeps its own "&"
            // parts; e.g. "a=1&b=&url=h%3Fk%3Dv" gives a=1, b="" and url="h?k=v".
            if (query.contains("url=")) {
                result.put("url", URLDecoder.decode(query.substring(indexUrl + 4), "UTF-8"));
                query = query.substring(0, indexUrl);
            }

            if (query.length() > 0) {
                String[] params = query.split("&");
                for (String param : params) {
                    int index = param.indexOf("=");
                    // xxx=xxx的形式
                    if (index > 0 && index < param.length() - 1) {
                        result.put(URLDecoder.decode(param.substring(0, index), "UTF-8"),
                                URLDecoder.decode(param.substring(index + 1), "UTF-8"));
                    }
                    // xxx=，无值
                    else if (index == param.length() - 1) {
                        result.put(URLDecoder.decode(param.substring(0, index), "UTF-8"), "");
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static String appendSignature(String url, String signature) {
        Map<String, String> params = parseUrlParams(url);
        if (params.size() > 0) {
            return url + "&signature=" + signature;
        }
        return url + "?signature=" + signature;
    }

    /**
     * @return URL
     * @Description: 转换为url对象
     */
    private static URL toUrl(String url) {
        if (url == null || url.length() == 0 || !url.contains("://")) {
            return null;
        }

        try {
            String modifiedUrl = "http" + url.substring(url.indexOf("://"));

            return new URL(modifiedUrl);
        } catch (Exception e) {
            return null;
        }
    }
}
