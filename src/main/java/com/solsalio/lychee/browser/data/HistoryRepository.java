package com.solsalio.lychee.browser.data;

import com.solsalio.lychee.browser.model.History;

import java.util.List;

/**
 * A source for browsing history.
 */
public interface HistoryRepository {

    /**
     * Returns a list of history entries.
     */
    List<History> getHistory();

    /**
     * Stores a single history entry through the model's own save.
     */
    void saveHistory(History history);
}
