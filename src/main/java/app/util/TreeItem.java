/*
 * A tree node: a label, a depth level starting at 0, and ChildNode children.
 */
package app.util;

import java.util.List;

public class TreeItem {
    public String label;
    public int level  = 0;
    public List<ChildNode> children;
}
