/*
 * Gathers response text and parses it in one SAX pass into a list of Records. write and parse only
 * append to a buffer; finish parses the buffer, and getRecords gives null until finish has run.
 * The inner Reader reads the path mapping, record paths and trim setting during finish, so those
 * must be set before it. The Reader keeps the open element names with their text, starts a record
 * when a path matches, and fills it from leaf elements until that element closes.
 */
package RenviRo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the records of a response. The text arrives through write or parse; finish reads it. A
 * record is an element at one of the record paths ("/" for the whole document; several paths are
 * joined with "|"; names match ignoring case). Its fields are the texts of its elements without
 * children: under the names that mapPaths gives for their absolute paths, and, when unmapped
 * fields are kept, under their path below the record joined with dots, beside the record
 * element's attributes.
 */
class XmlDocument {
    private final RequestContext context;
    private final StringBuilder text = new StringBuilder();
    private boolean trimValues = false;
    /**
     * Maps a lower-cased absolute element path to a field name; mapPaths fills it.
     */
    private final Hashtable<String, String> paths = new Hashtable<>();
    private String[] recordPaths = { "/" };
    private boolean keepUnmapped = true;
    private ArrayList<Record> records;

    public XmlDocument(RequestContext context) {
        this.context = context;
    }

    public void setTrimValues(boolean trimValues) {
        this.trimValues = trimValues;
    }

    /**
     * Replaces the whole mapping. Keys and record paths lose one trailing slash and are
     * lower-cased, so "/Data/Item/" and "/data/item" match alike.
     */
    public void mapPaths(Map<String, String> fieldPaths, String recordPath, boolean keepUnmapped) {
        paths.clear();
        for (Map.Entry<String, String> entry : fieldPaths.entrySet()) {
            paths.put(trimSlash(entry.getKey()).toLowerCase(), entry.getValue());
        }
        recordPaths = recordPath.split("\\|");
        for (int i = 0; i < recordPaths.length; i++) {
            recordPaths[i] = trimSlash(recordPaths[i]).toLowerCase();
        }
        this.keepUnmapped = keepUnmapped;
    }

    public void write(char[] buffer, int start, int length) {
        text.append(buffer, start, length);
    }

    public void parse(String xml) {
        text.append(xml);
    }

    /**
     * A new record list is made first, so after a failed parse getRecords holds the records
     * started before the error. Any parser or I/O failure becomes a SchemaException carrying its
     * message. The buffer is not cleared, so a second call parses all the text again.
     */
    public void finish() throws SchemaException {
        records = new ArrayList<>();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(text.toString())),
                    new Reader());
        } catch (Exception e) {
            throw new SchemaException("", "The response could not be read: {0}", e.getMessage());
        }
    }

    public ArrayList<Record> getRecords() {
        return records;
    }

    /**
     * Keeps a lone "/" intact so the whole-document record path survives: "a/b/" gives "a/b", and
     * "/" stays "/".
     */
    private static String trimSlash(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /**
     * A new Reader is made for each finish, so its stack and open record start fresh.
     */
    private class Reader extends DefaultHandler {
        private final PathStack stack = new PathStack();
        /**
         * texts and hasChildren run parallel to the element stack, with one entry per open element
         * and the innermost last.
         */
        private final ArrayList<StringBuilder> texts = new ArrayList<>();
        private final ArrayList<Boolean> hasChildren = new ArrayList<>();
        private Record record;
        private int recordDepth;

        @Override
        public void startDocument() {
            // Lets the record path "/" match before any element, at depth 0 with no attributes.
            startRecord("/", 0, null);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // An opening element marks its parent as not a leaf, so only elements without children
            // become fields.
            if (!hasChildren.isEmpty()) {
                hasChildren.set(hasChildren.size() - 1, true);
            }
            stack.push(qName);
            texts.add(new StringBuilder());
            hasChildren.add(false);
            // Records do not nest: while one is open, deeper matching paths only feed it fields.
            if (record == null) {
                startRecord(stack.toPath().toLowerCase(), stack.getDepth(), attributes);
            }
        }

        private void startRecord(String path, int depth, Attributes attributes) {
            for (String recordPath : recordPaths) {
                if (recordPath.equals(path)) {
                    record = context.createRecord();
                    recordDepth = depth;
                    // Attributes are copied only when unmapped fields are kept, and before any
                    // leaf, so an attribute wins over a later leaf of the same name.
                    for (int i = 0; keepUnmapped && attributes != null && i < attributes.getLength(); i++) {
                        record.put(attributes.getQName(i), attributes.getValue(i));
                    }
                    records.add(record);
                }
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // Text goes to the innermost open element; the text of an element with children is
            // collected but dropped when it closes.
            if (!texts.isEmpty()) {
                texts.get(texts.size() - 1).append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            int last = texts.size() - 1;
            String value = texts.remove(last).toString();
            boolean leaf = !hasChildren.remove(last);
            // Only leaves below the record element count, so the record element's own text never
            // becomes a field.
            if (record != null && leaf && stack.getDepth() > recordDepth) {
                String path = stack.toPath();
                String name = paths.get(path.toLowerCase());
                // An unmapped leaf is named by the element names from the record's depth up to its
                // own, joined with dots.
                if (name == null && keepUnmapped) {
                    StringBuilder relative = new StringBuilder();
                    for (int depth = recordDepth; depth < stack.getDepth(); depth++) {
                        relative.append(relative.length() > 0 ? "." : "").append(stack.getName(depth));
                    }
                    name = relative.toString();
                }
                // The first value for a name wins: two <A> leaves in one record keep the first
                // text.
                if (name != null && record.get(name) == null) {
                    record.put(name, trimValues ? value.trim() : value);
                }
            }
            // The record closes with its own element; this is checked before the pop, while the
            // depth still includes that element.
            if (record != null && stack.getDepth() == recordDepth) {
                record = null;
            }
            stack.pop();
        }
    }
}
