/*
 * Keeps written values in a tree of Nodes keyed by element name and bracket index, and turns the
 * tree into XML on toString. A repeated write to one path reuses its node, so the last value wins.
 * reset empties the tree but keeps the encoding setting.
 */
package RenviRo;

import java.util.ArrayList;

/**
 * Builds XML from values written at paths such as create/CUSTOMER[0]/NAME: each step is an
 * element, [n] picks the n-th element of that name under its parent, and the value is the text of
 * the last one. Elements keep the order in which they were first written; a null value writes
 * nothing. A value is XML-escaped when the writer encodes all values or the call asks for it;
 * otherwise it is written as given (an XML fragment).
 */
public class XmlWriter {
    private Node root = new Node("", 0);
    /**
     * True by default, so every value is escaped until setEncodeValues(false) is called.
     */
    private boolean encodeValues = true;

    private static class Node {
        final String name;
        final int index;
        final ArrayList<Node> children = new ArrayList<>();
        String value;

        Node(String name, int index) {
            this.name = name;
            this.index = index;
        }
    }

    public void setEncodeValues(boolean encodeValues) {
        this.encodeValues = encodeValues;
    }

    public void write(String path, String value, boolean encode) {
        if (value == null) {
            return;
        }
        Node node = root;
        for (String step : path.split("/")) {
            // Empty steps from a leading, trailing or doubled slash are skipped.
            if (step.isEmpty()) {
                continue;
            }
            int bracket = step.indexOf('[');
            String name = bracket < 0 ? step : step.substring(0, bracket);
            // CUSTOMER[1] gives the name CUSTOMER and index 1, and a step without brackets has
            // index 0. The index only tells siblings apart and is never written out.
            int index = bracket < 0 ? 0 : Integer.parseInt(step.substring(bracket + 1, step.indexOf(']')));
            Node child = null;
            for (Node candidate : node.children) {
                if (candidate.name.equals(name) && candidate.index == index) {
                    child = candidate;
                }
            }
            // New children go to the end, so writing a/b=1, then a/c=2, then a/b=3 gives
            // <a><b>3</b><c>2</c></a>.
            if (child == null) {
                child = new Node(name, index);
                node.children.add(child);
            }
            node = child;
        }
        node.value = encodeValues || encode ? StringUtils.escapeXml(value) : value;
    }

    public void reset() {
        root = new Node("", 0);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        for (Node child : root.children) {
            append(child, out);
        }
        return out.toString();
    }

    private static void append(Node node, StringBuilder out) {
        out.append('<').append(node.name).append('>');
        // An element's own value is written before its children.
        if (node.value != null) {
            out.append(node.value);
        }
        for (Node child : node.children) {
            append(child, out);
        }
        out.append("</").append(node.name).append('>');
    }
}
