/*
 * Builds a simple XML element tree: each node has a tag, optional text and child nodes, and
 * toString renders the node and its children recursively as markup. A node with non-empty text
 * prints only that text and ignores its children. A node with no children prints as a self-closing
 * tag. Any other node renders its children in order between its opening and closing tags.
 */
package app.xml.tree;

import java.util.ArrayList;
import java.util.List;

public class XmlNode {
    public String tag;
    public List<XmlNode> children = new ArrayList<XmlNode>();
    public String text;

    public XmlNode(String tagName) {
        tag = tagName;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (text != null && text.length() > 0) {
            // Tag p with text hi renders as "\n<p>hi</p>\n".
            sb.append("\n<")
                    .append(tag)
                    .append(">")
                    .append(text)
                    .append("</")
                    .append(tag)
                    .append(">\n");
        } else {
            int sz = children.size();
            sb.append("\n<");
            if (sz <= 0) {
                // Tag br with no children renders as "\n<br/>\n".
                sb.append(tag)
                    .append("/>\n");
            } else {
                sb.append(tag).append(">");
                for (XmlNode child : children)
                    sb.append(child.toString());
                sb.append("</")
                    .append(tag)
                    .append(">\n");
            }
        }
        return sb.toString();
    }
}
