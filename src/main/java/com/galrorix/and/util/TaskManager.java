/*
 * Tracks a set of named tasks and runs a callback once every registered task has been marked
 * complete. Subclasses supply both callbacks.
 */
package com.galrorix.and.util;

import android.util.ArrayMap;

public abstract class TaskManager
{

    private ArrayMap<String, Boolean> flags = new ArrayMap<>();

    public void registerTask(String name)
    {
        // Registering a name again resets it to incomplete.
        flags.put(name, false);
    }

    public void setTaskComplete(String name)
    {
        // This runs for any name, even an unregistered one, but only registered names count toward
        // onAllTasksComplete; completing a name again fires that callback again.
        onSingleTaskComplete(name);

        if (flags.containsKey(name))
        {
            flags.put(name, true);
            if (allTasksComplete()) onAllTasksComplete();
        }
    }

    private boolean allTasksComplete()
    {
        for (Boolean complete : flags.values()) if (!complete) return false;
        return true;
    }

    public abstract void onSingleTaskComplete(String name);

    public abstract void onAllTasksComplete();
}
