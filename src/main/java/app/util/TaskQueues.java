/*
 * Holds two shared, app-wide ChildNode lists, created empty when the class loads.
 */
package app.util;

import java.util.ArrayList;

public class TaskQueues {
    public static ArrayList<ChildNode> pendingTasks;
    public static ArrayList<ChildNode> activeTasks;

    static {
        pendingTasks = new ArrayList<>();
        activeTasks = new ArrayList<>();
    }
}
