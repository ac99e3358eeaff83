/*
 * JAXB-serialized node of a page tree. It holds a title, key, link and display flags (folder, lazy
 * loading, activation, focus, expansion, selection, hidden checkbox) plus a list of child nodes,
 * so a whole tree serializes from its root. Nodes are built through the constructor, linked with
 * addChildren or setChildren, and adjusted by setters. Equality and hashing use only the key.
 */
package eu.rallalor.wiki.json;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class WikiEntry
{
    @XmlElement
    private String title;
    @XmlElement
    private String key;
    @XmlElement
    private String href;
    @XmlElement
    private boolean isFolder;
    @XmlElement
    private boolean isLazy;
    @XmlElement
    private boolean activate;
    @XmlElement
    private boolean focus;
    @XmlElement
    private boolean expand;
    @XmlElement
    private boolean select;
    @XmlElement
    private boolean hideCheckbox;
    /**
     * The list starts empty, so addChildren works on a fresh node without setChildren having been
     * called.
     */
    @XmlElement
    private ArrayList<WikiEntry> children = new ArrayList<WikiEntry>();

    public WikiEntry(){}

    public WikiEntry(String title, String key, String href, boolean isFolder, boolean isLazy, boolean activate, boolean focus, boolean expand, boolean select)
    {
        this.title = title;
        this.key = key;
        this.href = href;
        this.isFolder = isFolder;
        this.isLazy = isLazy;
        this.activate = activate;
        this.focus = focus;
        this.expand = expand;
        this.select = select;
    }

    /**
     * Copies the title, key, link and every flag but not the children. The copy gets its own empty
     * list, so adding to it leaves the original node's children untouched.
     */
    public WikiEntry shallowCopy()
    {
        WikiEntry copy = new WikiEntry(title, key, href, isFolder, isLazy, activate, focus, expand, select);
        copy.setHideCheckbox(hideCheckbox);
        return copy;
    }

    public void addChildren(WikiEntry child)
    {
        children.add(child);
    }

    public ArrayList<WikiEntry> getChildren()
    {
        // Returns the live list rather than a copy, so changes made through it alter this node.
        return children;
    }

    public void setChildren(ArrayList<WikiEntry> children)
    {
        // A null argument is replaced by an empty list, so addChildren still works after
        // setChildren(null).
        this.children = children != null ? children : new ArrayList<WikiEntry>();
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getKey()
    {
        return key;
    }

    public String getHref()
    {
        return href;
    }

    public void setFolder(boolean isFolder)
    {
        this.isFolder = isFolder;
    }

    public void setLazy(boolean isLazy)
    {
        this.isLazy = isLazy;
    }

    public void setExpand(boolean expand)
    {
        this.expand = expand;
    }

    public void setFocus(boolean focus)
    {
        this.focus = focus;
    }

    public void setSelect(boolean select)
    {
        this.select = select;
    }

    public void setHideCheckbox(boolean hideCheckbox)
    {
        this.hideCheckbox = hideCheckbox;
    }

    @Override
    public boolean equals(Object o)
    {
        // Two entries are equal only when both have the same non-null key. An entry whose key is
        // null is equal to no entry.
        return o instanceof WikiEntry && key != null && key.equals(((WikiEntry) o).key);
    }

    @Override
    public int hashCode()
    {
        // A null key hashes to 0.
        return key != null ? key.hashCode() : 0;
    }
}
