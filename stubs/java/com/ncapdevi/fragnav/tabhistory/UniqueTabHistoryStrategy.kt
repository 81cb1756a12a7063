// Stands in for FragNav's tab-history strategies (com.ncapdevi:frag-nav, not served here): back at
// a tab's root returns to the tab shown before it, each tab kept once in the history.
package com.ncapdevi.fragnav.tabhistory

import com.ncapdevi.fragnav.FragNavSwitchController
import com.ncapdevi.fragnav.FragNavTransactionOptions

interface NavigationStrategy {
    fun onSwitchTab(index: Int)
    fun popTab(transactionOptions: FragNavTransactionOptions?): Boolean
}

class UniqueTabHistoryStrategy(private val switchController: FragNavSwitchController) : NavigationStrategy {
    private val history = ArrayList<Int>()

    override fun onSwitchTab(index: Int) {
        history.remove(index)
        history.add(index)
    }

    override fun popTab(transactionOptions: FragNavTransactionOptions?): Boolean {
        if (history.size < 2) return false
        history.removeAt(history.lastIndex)
        switchController.switchTab(history.last(), transactionOptions)
        return true
    }
}
