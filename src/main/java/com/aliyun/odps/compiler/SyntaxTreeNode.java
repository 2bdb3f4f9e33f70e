/*
 * Base class of parse-tree nodes: each node keeps its parse info, a link to its parent and the
 * slot id it occupies there. Subclasses hold their children in fields and send every update
 * through setChild, which uses replaceChild to detach the old child and attach the new one, so
 * parent links stay in step with the fields. replaceBy and replaceByList use that parent link to
 * swap a node in place. A lazily created tag map holds per-node data for algorithms, and static
 * helpers print lists with delimiters.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.log.TokenPosition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract
class SyntaxTreeNode
{
    ParseTreeInfo pt;
    final static int CHILD_COUNT = 0;
    SyntaxTreeNode parent;
    int childId;

    /**
     * Subclasses override this for the slot ids they own and pass any other id up here, so
     * reaching this base version means the id matches no slot.
     */
    void setChild(int id, SyntaxTreeNode child) {
        assert (false);
    }

    /**
     * Records where this node hangs; asserts a non-null parent and a non-negative slot id.
     */
    void setParent(SyntaxTreeNode parent, int childId) {
        assert (parent != null);
        assert (childId >= 0);

        this.parent = parent;
        this.childId = childId;
    }

    public SyntaxTreeNode getParent() {
        return parent;
    }

    /**
     * Replaces this node by an alternative node in its parent.
     *
     * @param subst the node to replace this node with
     */
    public void replaceBy(SyntaxTreeNode subst) {
        final SyntaxTreeNode parent = getParent();
        assert (parent != null);
        // The slot id is read before removeParent, because removeParent resets childId to 0.
        final int childId = this.childId;
        removeParent(parent, childId);
        // The parent's setChild calls replaceChild, whose removeParent on this node is then a
        // no-op because the link is already cleared.
        parent.setChild(childId, subst);
    }

    /**
     * Clears the link only if it still names this parent and slot, so a node already attached
     * elsewhere keeps its newer link.
     */
    void removeParent(SyntaxTreeNode parent, int childId) {
        if (this.parent == parent && this.childId == childId) {
            this.parent = null;
            this.childId = 0;
        }
    }

    <T extends SyntaxTreeNode> T replaceChild(
        int id, T oldChild, SyntaxTreeNode newChild)
    {
        // Reinstalling the same node leaves its link untouched and returns it.
        if (oldChild == newChild) {
            return oldChild;
        }
        // Either side may be null, which lets optional slots be emptied or filled.
        if (oldChild != null) {
            oldChild.removeParent(this, id);
        }
        if (newChild != null) {
            newChild.setParent(this, id);
        }

        //noinspection unchecked
        return (T) newChild;
    }


    /**
     * Replaces this node, which must be an element of a parent list,
     * by the given nodes at the same position.
     */
    void replaceByList(List<? extends SyntaxTreeNode> newChildren) {
        // Splices by position: for a parent list [a, b, c], calling b.replaceByList([x, y])
        // removes b at its index and inserts the new nodes there, giving [a, x, y, c].
        assert parent instanceof SyntaxTreeNodeList;
        SyntaxTreeNodeList parentList = (SyntaxTreeNodeList) parent;
        parentList.remove(childId);
        parentList.addAll(childId, newChildren);
    }

    /**
     * A map to hold all sort of stuff, for transient use in algorithms.
     */
    private HashMap<String, Object> tags;
    /**
     * A null value removes the key, so getTag returning null always means the key is absent; the
     * map is only created on first use.
     */
    void setTag(String key, Object tag) {
        if (tags == null)
            tags = new HashMap<>(6);
        if (tag != null) {
            tags.put(key, tag);
        } else {
            tags.remove(key);
        }
    }

    /**
     * Null discards the whole map; otherwise the entries are merged into any existing map, not
     * replacing it.
     */
    void setTags(Map<String, Object> tags) {
        if (tags == null) {
            this.tags = null;
        } else {
            if (this.tags == null) {
                this.tags = new HashMap<>(tags.size());
            }
            this.tags.putAll(tags);
        }
    }

    public Object getTag(String key) {
        if (tags == null)
            return null;
        else
            return tags.get(key);
    }

    void clearTag(String key) {
        if (tags != null)
            tags.remove(key);
    }

    /**
     * Returns the live map, or null if no tag was ever set.
     */
    Map<String, Object> getTags() {
        return tags;
    }

    SyntaxTreeNode(ParseTreeInfo pt) {
        // pos() dereferences pt, so it must be set here.
        assert pt != null;
        this.pt = pt;
    }

    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        // Default for node kinds with no visitor method: returns null.
        return null;
    }

    public ParseTreeInfo parseTreeInfo() {
        return pt;
    }

    public TokenPosition pos() {
        return pt.pos();
    }

    /**
     * Puts the delimiter only between elements: [a, b, c] with ", " gives "a, b, c"; an empty list
     * leaves buf unchanged.
     */
    protected static <T> StringBuilder appendList(
        StringBuilder buf, List<T> list, String delimiter)
    {
        boolean first = true;
        for (T elem : list) {
            if (first) {
                first = false;
            } else {
                buf.append(delimiter);
            }
            buf.append(elem.toString());
        }
        return buf;
    }

    protected static <T> StringBuilder appendList(
            StringBuilder buf, List<T> list, char delimiter)
    {
        boolean first = true;
        for (T elem : list) {
            if (first) {
                first = false;
            } else {
                buf.append(delimiter);
            }
            buf.append(elem.toString());
        }
        return buf;
    }

    /**
     * Same output as appendList, returned as a new string.
     */
    static <T> String list2Str(List<T> list, String delimiter) {
        return appendList(new StringBuilder(), list, delimiter).toString();
    }

    static <T> String list2Str(List<T> list, char delimiter) {
        return appendList(new StringBuilder(), list, delimiter).toString();
    }
}
