// Stands in for FragNav (com.ncapdevi:frag-nav), which no registry here serves: tabs, each a stack
// of fragments, shown one at a time in one container. Only what the SDK's consent screen calls.
package com.ncapdevi.fragnav

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.ncapdevi.fragnav.tabhistory.NavigationStrategy

class FragNavController(private val fragmentManager: FragmentManager, private val containerId: Int) {

    interface RootFragmentListener {
        val numberOfRootFragments: Int
        fun getRootFragment(index: Int): Fragment
    }

    var rootFragmentListener: RootFragmentListener? = null
    var defaultTransactionOptions: FragNavTransactionOptions? = null
    /** How the fragment left behind by a tab switch goes: detached, hidden or removed. */
    var fragmentHideStrategy = DETACH
    var navigationStrategy: NavigationStrategy? = null

    private val stacks = ArrayList<ArrayList<Fragment>>()
    private var tagCount = 0
    var currentStackIndex = -1
        private set

    val currentFrag: Fragment?
        get() = stacks.getOrNull(currentStackIndex)?.lastOrNull()

    /**
     * savedInstanceState is ignored, so every call starts with empty stacks, whereas FragNav
     * restores its stacks from the bundle.
     */
    fun initialize(index: Int, savedInstanceState: Bundle?) {
        val listener = checkNotNull(rootFragmentListener) { "rootFragmentListener is not set" }
        stacks.clear()
        repeat(listener.numberOfRootFragments) { stacks.add(ArrayList()) }
        currentStackIndex = -1
        switchTab(index)
    }

    /** Shows the top of tab [index]'s stack, creating its root fragment the first time. */
    fun switchTab(index: Int) {
        if (index == currentStackIndex) return
        val transaction = fragmentManager.beginTransaction()
        currentFrag?.let { leave(transaction, it) }
        currentStackIndex = index
        val stack = stacks[index]
        if (stack.isEmpty()) {
            val root = checkNotNull(rootFragmentListener).getRootFragment(index)
            stack.add(root)
            transaction.add(containerId, root, root.javaClass.name + ++tagCount)
        } else {
            enter(transaction, stack.last())
        }
        transaction.commitNow()
        navigationStrategy?.onSwitchTab(index)
    }

    /**
     * Pops the current tab's top fragment; at a tab's root, goes back through the tab history.
     * False when there is nowhere to go back to.
     */
    fun popFragment(): Boolean {
        val stack = stacks.getOrNull(currentStackIndex) ?: return false
        if (stack.size > 1) {
            val transaction = fragmentManager.beginTransaction()
            transaction.remove(stack.removeAt(stack.lastIndex))
            enter(transaction, stack.last())
            transaction.commitNow()
            return true
        }
        return navigationStrategy?.popTab(defaultTransactionOptions) ?: false
    }

    private fun leave(transaction: FragmentTransaction, fragment: Fragment) {
        when (fragmentHideStrategy) {
            HIDE, DETACH_ON_NAVIGATE_HIDE_ON_SWITCH -> transaction.hide(fragment)
            REMOVE -> transaction.remove(fragment)
            else -> transaction.detach(fragment)
        }
    }

    private fun enter(transaction: FragmentTransaction, fragment: Fragment) {
        when {
            fragment.isDetached -> transaction.attach(fragment)
            fragment.isAdded -> transaction.show(fragment)
            else -> transaction.add(containerId, fragment, fragment.tag ?: fragment.javaClass.name + ++tagCount)
        }
    }

    companion object {
        const val DETACH = 0
        const val HIDE = 1
        const val DETACH_ON_NAVIGATE_HIDE_ON_SWITCH = 2
        const val REMOVE = 3
    }
}

interface FragNavSwitchController {
    fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions?)
}

class FragNavTransactionOptions private constructor() {
    class Builder {
        /**
         * Carries no settings, and no transaction here applies any; FragNav's builder sets
         * animations and transitions for its transactions.
         */
        fun build() = FragNavTransactionOptions()
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
