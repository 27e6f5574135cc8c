package app.schedule

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentSwitcher {

    /**
     * Hides the current fragment and shows the target in the container, adding it under the tag
     * of its position the first time. Returns the target, which becomes the current fragment.
     */
    fun switchFragment(
        fragmentManager: FragmentManager,
        current: Fragment?,
        target: Fragment?,
        containerId: Int,
        position: Int,
        addToBackStack: Boolean
    ): Fragment? {
        // A null target, or the one already current, changes nothing and returns current.
        if (target == null || target === current) return current
        val transaction = fragmentManager.beginTransaction()
        current?.let { transaction.hide(it) }
        if (target.isAdded) {
            transaction.show(target)
        } else {
            // Tagged with its position, so it can be found later by that tag.
            transaction.add(containerId, target, position.toString())
        }
        if (addToBackStack) transaction.addToBackStack(position.toString())
        // Allows a commit after the state is saved; the change may then be lost when state is
        // restored.
        transaction.commitAllowingStateLoss()
        return target
    }
}
