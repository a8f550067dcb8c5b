/*
 * Holds the search history in memory and stores it in preferences as a JSON array string.
 * keywordSort and clickClear change the list and return copies of it. keywordSort does not store
 * anything, so callers call saveData afterwards.
 */
package com.evrovex.pps.utils;

import com.evrovex.library.common.utils.SPUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history, newest first, at most MAX_SIZE words without repeats. It is read from the
 * preferences when created and written back by saveData and clickClear.
 */
public class HistoryWordSort {

    private static final String KEY = "search_history";
    private static final int MAX_SIZE = 10;

    private final List<String> mWords = new ArrayList<>();

    public HistoryWordSort() {
        try {
            // A missing key reads as an empty array. A malformed stored value stops the reading
            // but keeps the words parsed before it.
            JSONArray array = new JSONArray((String) SPUtils.get(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                mWords.add(array.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<String> getData() {
        // Returns a copy, so a caller changing its list does not alter the history.
        return new ArrayList<>(mWords);
    }

    /**
     * Puts the word first (moving it if it was there already) and returns the whole history.
     */
    public List<String> keywordSort(String word) {
        // For example, [a, b, c] with b: removing b gives [a, c], and adding it first gives [b, a,
        // c]. A new eleventh word pushes the oldest one off the end.
        mWords.remove(word);
        mWords.add(0, word);
        while (mWords.size() > MAX_SIZE) {
            mWords.remove(mWords.size() - 1);
        }
        return getData();
    }

    public void saveData() {
        SPUtils.put(KEY, new JSONArray(mWords).toString());
    }

    /**
     * Empties the history, saved at once, and returns what is left (nothing).
     */
    public List<String> clickClear() {
        mWords.clear();
        saveData();
        return getData();
    }
}
