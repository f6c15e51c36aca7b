/*
 * Holds one server-saved search. Static helpers build the MRT and school parts of a history row
 * and drop empty or repeated entries from a page of histories.
 */
package com.zennotia.mobile.data;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A search kept on the server (item.search.his): its id, when it was made, and its condition as
 * JSON ({key: [values]}).
 */
public class SearchHistory implements Serializable {

    private long id;

    private String created;

    private String data;

    public long getId() {
        return id;
    }

    /** "yyyy/MM/dd HH:mm". */
    public String getCreated() {
        return created;
    }

    public String getData() {
        return data;
    }

    /** The MRT part of a history row: "捷運站/" and the stations searched around. */
    public static String lsMrtStaName(List<String> stations) {
        // Joins with commas after the prefix; e.g. [A, B] gives "捷運站/A,B", and an empty list gives
        // just "捷運站/".
        return "捷運站/" + StringUtils.join(stations, ",");
    }

    /** The school part of a history row: "學校/" and the schools searched around. */
    public static String lsSchName(List<String> schools) {
        return "學校/" + StringUtils.join(schools, ",");
    }

    /**
     * Trims a page of history in place: rows without a condition and rows repeating an earlier
     * row's condition are dropped, so each search shows once, newest first as the server sends
     * them.
     */
    public static void trihis(ArrayList<SearchHistory> histories) {
        if (histories == null) {
            return;
        }
        // Compares the raw JSON strings exactly, so the same condition with its keys in another
        // order counts as a different search.
        Set<String> seen = new HashSet<>();
        for (Iterator<SearchHistory> it = histories.iterator(); it.hasNext(); ) {
            String data = it.next().getData();
            // Set.add returns false for a condition already seen, so the later copy is removed and
            // the first one kept. isBlank covers null, empty and whitespace-only conditions.
            if (StringUtils.isBlank(data) || !seen.add(data)) {
                it.remove();
            }
        }
    }
}
