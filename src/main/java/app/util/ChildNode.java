package app.util;

/**
 * An element of TreeItem.children and the TaskQueues lists; no member is read.
 */
public class ChildNode {
}
