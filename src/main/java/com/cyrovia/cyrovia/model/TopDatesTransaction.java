/*
 * Groups a list of date strings with a TopTotal and a TotalTransactions, each with a getter and
 * setter.
 */
package com.cyrovia.cyrovia.model;

import java.util.List;

public class TopDatesTransaction {

    private List<String> dates;
    private TopTotal topTotal;
    private TotalTransactions totalTransactions;

    public List<String> getDates() {
        return dates;
    }

    public void setDates(List<String> dates) {
        this.dates = dates;
    }

    /**
     * Named getTotalTop but returns the topTotal field, whose type is TopTotal rather than
     * TotalTop. setTotalTop writes the same field.
     */
    public TopTotal getTotalTop() {
        return topTotal;
    }

    public void setTotalTop(TopTotal topTotal) {
        this.topTotal = topTotal;
    }

    public TotalTransactions getTotalTransactions() {
        return totalTransactions;
    }

    public void setTotalTransactions(TotalTransactions totalTransactions) {
        this.totalTransactions = totalTransactions;
    }

}
