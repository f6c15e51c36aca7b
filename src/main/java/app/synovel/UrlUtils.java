/*
 * Static URL helpers: whole-string regex checks, query-string parsing, and host checks.
 * isInternalHost widens isZennotiaHost with the site URL from the app resources, and getUrlParam
 * builds on parseQuery.
 */
package app.synovel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.commons.lang3.StringUtils;

import app.core.MainApplication;
import com.zennotia.mobile.R;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {
	public static final Logger LOG = LoggerFactory.getLogger(UrlUtils.class);
	/**
	 * The whole input must match; the pattern is compiled on each call.
	 */
	public static boolean matchesFully(String regex, String input) {
		Pattern objPattern = Pattern.compile(regex);
		Matcher objMatcher = objPattern.matcher(input);
		return objMatcher.matches();
    }


    public static String getUrlParam(String url, String name) {
        Map<String, String> params;
        String result = null;

        try {
            URL u = new URL(url);
            params = parseQuery(u.getQuery());
            if (params.keySet().contains(name)) {
                result = params.get(name);
            }
        } catch (Exception ex) {
            ;
        }

        return result;
    }

	/**
	 * Null or empty is false; otherwise the whole host string must match the pattern, with any
	 * subdomain prefix allowed.
	 */
	public static boolean isZennotiaHost(String host) {
		if (StringUtils.isEmpty(host)) {
			return false;
		}

		return host.matches("(?:.+?\\.)?rakuya(?:\\.com)?\\.tw$");
	}
	
	/**
	 * The site the app is set to (R.string.web_url), by its host with or without its port, and
	 * the hosts that isZennotiaHost accepts.
	 */
	public static boolean isInternalHost(String host) {
		if (StringUtils.isEmpty(host)) {
			return false;
		}

		try {
			// A missing or malformed configured URL falls through to the plain host check.
			URL site = new URL(MainApplication.getAppContext().getString(R.string.web_url));
			if (host.equals(site.getHost()) || host.equals(site.getAuthority())) {
				return true;
			}
		} catch (Exception ex) {
			;
		}

		return isZennotiaHost(host);
	}

	public static boolean isUrl(String strUrl) {
		if(StringUtils.isEmpty(strUrl)) {
			return false;
		}		
		
		// The input is trimmed first, so surrounding spaces do not fail the match.
		return matchesFully("https?:\\/\\/(www\\.)?[-a-zA-Z0-9@:%._\\+~#=]{1,256}\\.[a-zA-Z0-9()]{1,6}\\b([-a-zA-Z0-9()@:%_\\+.~#?&//=]*)", strUrl.trim());
	}

	public static boolean isYoutubeUrl(String strUrl) {
		if(StringUtils.isEmpty(strUrl)) {
			return false;
		}

		return matchesFully("^((?:https?:)?\\/\\/)?((?:www|m)\\.)?((?:youtube\\.com|youtu.be))(.+)?", strUrl.trim());
	}

	/**
	 * A repeated key keeps its last value, an empty key is dropped and a key without "=" maps to
	 * "": "a=1&a=2&=x&b" gives {a=2, b=""}. A malformed % escape throws IllegalArgumentException
	 * out of this method.
	 */
	public static Map<String, String> parseQuery(String query) {
		final Map<String, String> result = new HashMap<String, String>();
		if (query == null || query.equals("")) {
			return result;
		}
		final String[] items = query.split("&");
		for (final String item : items) {
			try {
				String[] parts = item.split("=", 2);
				String key = URLDecoder.decode(parts[0], "UTF-8");
				if (!key.isEmpty()) {
					String value = parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "";
					result.put(key, value);
				}
			} catch (final UnsupportedEncodingException e) {
			}
		}

		return result;
	}
}
