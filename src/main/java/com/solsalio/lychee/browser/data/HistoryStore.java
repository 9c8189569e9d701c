/*
 * Saves History entries through their own save method and lists all of them, newest first, ordered
 * on the m_Date column.
 */
package com.solsalio.lychee.browser.data;

import com.solsalio.lychee.browser.model.History;

import java.util.List;

public class HistoryStore implements HistoryRepository {

    @Override
    public void saveHistory(History history) {
        history.save();
    }

    @Override
    public List<History> getHistory() {
        return com.orm.query.Select.from(History.class).orderBy("m_Date DESC").list();
    }
}
