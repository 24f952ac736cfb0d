/*
 * Keeps named values in insertion order and converts them to and from nested XML made of struct,
 * member, name and value elements. writeXml writes through an XmlPull serializer inside an ecxml
 * root, recursing through writeValue into nested containers and Vector arrays and writing each
 * scalar as a lowercase type tag around its toString text. parse reads the same shape with a DOM
 * parser through parseStruct, parseMember and parseValue, and rebuilds scalars with each type's
 * String constructor. The static typeMap, which links tag names to classes, is shared by all
 * instances and built on the first parse.
 */
package com.seltaren.android.util;

import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import unnamed.Logger2;
import unnamed.Logger;
import unnamed.Result;
import unnamed.ResultCode;

/**
 * Ordered set of named values that is written to and read from "ecxml" struct markup.
 */
public class TContainer {
    /**
     * These are the nested 1/0 Boolean class below, not java.lang.Boolean, because that name is
     * shadowed inside this class.
     */
    public static final Boolean FALSE = new Boolean(false);
    public static final Boolean TRUE = new Boolean(true);
    private static final String TAG = TContainer.class.getName();
    // XML type tag -> class used to rebuild the value; built on first use
    private static HashMap<String, Class<?>> typeMap = null;
    /**
     * LinkedHashMap keeps insertion order, so members are written in the order they were first
     * put; putting an existing name replaces its value but keeps its position.
     */
    private HashMap<String, Object> members = new LinkedHashMap<>();

    public <T> void put(String name, T val) {
        members.put(name, val);
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
     * assignment, and a missing name gives null. Parsed booleans come back as TContainer.Boolean.
     */
    public <T> T get(String name) {
        T t = (T) members.get(name);
        return t;
    }

    public void writeXml(StringWriter writer) {
        // If no serializer can be created, the error is logged and nothing is written to the
        // writer.
        XmlSerializer serializer = null;
        try {
            serializer = XmlPullParserFactory.newInstance().newSerializer();
        } catch (Exception e) {
            Logger2.error(TAG, e);
        }
        if (serializer != null) {
            try {
                serializer.setOutput(writer);
                serializer.startDocument(null, null);
                serializer.startTag("", "ecxml");
                writeStruct(serializer);
                serializer.endTag("", "ecxml");
                serializer.endDocument();
            } catch (Exception e) {
                Logger2.error(TAG, e);
            }
            // Swap the serializer's 22-character XML declaration for a plain one
            writer.getBuffer().replace(0, 22, "<?xml version=\"1.0\"?>");
        }
    }

    public Result parse(Reader reader) {
        // Stays FAILURE unless parseStruct succeeds.
        Result res = ResultCode.FAILURE;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(false);
            // Refuse DOCTYPE declarations so no external entities are resolved
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // not supported by this parser
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource src = new InputSource(reader);
            Element root = builder.parse(src).getDocumentElement();
            if (root != null) {
                if (root.getNodeName().equals("struct")) {
                    res = parseStruct(root);
                } else if (root.getNodeName().equals("ecxml")) {
                    // Under ecxml, the first child node must be the struct element itself:
                    // whitespace between the tags would become a text node with no children, and
                    // the parse would return FAILURE.
                    res = parseStruct(root.getFirstChild());
                } else {
                    Logger.error(TAG + ": Unexpected root node name: " + root.getNodeName());
                    res = ResultCode.FAILURE;
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, e);
            res = ResultCode.FAILURE;
        }
        return res;
    }

    /**
     * Every child must be a member element, so even a whitespace text node fails. The result is
     * that of the last member parsed, stopping at the first failure; an empty struct returns
     * FAILURE, and members parsed before a failure stay in this container.
     */
    private Result parseStruct(Node struct) {
        Result res = ResultCode.FAILURE;
        NodeList children = struct.getChildNodes();
        for (int idx = 0; idx < children.getLength(); idx++) {
            Node child = children.item(idx);
            if (!child.getNodeName().equals("member")) {
                res = ResultCode.FAILURE;
                break;
            }
            res = parseMember(child);
            if (res != ResultCode.SUCCESS) {
                break;
            }
        }
        return res;
    }

    /**
     * Needs name as the first child and value as the last. The key is the name element's text, the
     * value comes from the first node inside value, and a repeated name overwrites the earlier
     * value.
     */
    private Result parseMember(Node member) {
        ResultCode result;
        if (!member.hasChildNodes()) {
            result = ResultCode.FAILURE;
        } else if (member.getFirstChild().getNodeName().equals("name")
                && member.getLastChild().getNodeName().equals("value")) {
            String key = member.getFirstChild().getFirstChild().getNodeValue();
            Object val = parseValue(member.getLastChild().getFirstChild());
            if (val != null) {
                members.put(key, val);
                result = ResultCode.SUCCESS;
            } else {
                result = ResultCode.FAILURE;
            }
        } else {
            result = ResultCode.FAILURE;
        }
        return result;
    }

    private Object parseValue(Node value) {
        Object o = null;
        // An element with no content, such as an empty string element, gives null, which makes its
        // member fail.
        if (value != null && value.hasChildNodes()) {
            if (typeMap == null) {
                initTypeMap();
            }
            // Tag names are lowercased before lookup, so INT resolves to Integer just as int does;
            // an unknown tag gives null.
            Class<?> type = typeMap.get(value.getNodeName().toLowerCase());
            if (type != null) {
                if (type == TContainer.class) {
                    o = parseContainer(value);
                } else if (type == Vector.class) {
                    o = parseArray(value);
                } else if (type == Character.class) {
                    // Only the first character is kept, so "xy" becomes 'x'.
                    o = value.getFirstChild().getNodeValue().charAt(0);
                } else {
                    o = null;
                    try {
                        // Other types are rebuilt from their text, for example <int>42</int>
                        // through Integer("42"). A constructor failure such as Integer("4x") is
                        // logged and gives null.
                        Constructor<?> con = type.getConstructor(String.class);
                        o = con.newInstance(value.getFirstChild().getNodeValue());
                    } catch (Exception e) {
                        Logger2.error(TAG, e);
                    }
                }
            }
        }
        return o;
    }

    private Object parseContainer(Node mcontainer) {
        TContainer container = new TContainer();
        return container.parseStruct(mcontainer) == ResultCode.SUCCESS ? container : null;
    }

    private Object parseArray(Node vector) {
        Vector<Object> v = new Vector<>();
        // Only the type element's name is checked here; each element's class comes from the tag
        // inside its own value.
        Node type = vector.getFirstChild();
        if (!type.getNodeName().equals("type")) {
            Logger.error(TAG + ": Expecting type tag, got " + type.getNodeName());
            v = null;
        } else {
            Node array = vector.getLastChild();
            if (!array.getNodeName().equals("data")) {
                Logger.error(TAG + ": Expecting data tag, got " + array.getNodeName());
                v = null;
            } else {
                NodeList values = array.getChildNodes();
                for (int idx = 0; idx < values.getLength(); idx++) {
                    // An element that fails to parse is added as null rather than failing the
                    // whole array.
                    v.add(parseValue(values.item(idx).getFirstChild()));
                }
            }
        }
        return v;
    }

    /**
     * Called lazily from parseValue. "boolean" maps to the nested 1/0 Boolean class and "base64"
     * to the nested Base64 holder.
     */
    private static void initTypeMap() {
        typeMap = new HashMap<>();
        typeMap.put("array", Vector.class);
        typeMap.put("struct", TContainer.class);
        typeMap.put("string", String.class);
        typeMap.put("int", Integer.class);
        typeMap.put("long", Long.class);
        typeMap.put("short", Short.class);
        typeMap.put("byte", Byte.class);
        typeMap.put("char", Character.class);
        typeMap.put("boolean", Boolean.class);
        typeMap.put("base64", Base64.class);
    }

    private void writeStruct(XmlSerializer serializer) throws Exception {
        serializer.startTag("", "struct");
        for (Map.Entry<String, Object> entry : this.members.entrySet()) {
            writeMember(serializer, entry.getKey(), entry.getValue());
        }
        serializer.endTag("", "struct");
    }

    private void writeMember(XmlSerializer serializer, String key, Object val) throws Exception {
        serializer.startTag("", "member");
        serializer.startTag("", "name");
        serializer.text(key);
        serializer.endTag("", "name");
        serializer.startTag("", "value");
        writeValue(serializer, val);
        serializer.endTag("", "value");
        serializer.endTag("", "member");
    }

    private <T> void writeScalar(XmlSerializer serializer, T val) throws Exception {
        // The tag comes from the simple class name, so Integer becomes int and Long becomes long.
        // val can't be null, because its class is read here.
        String type = toXmlTypeName(val.getClass().getSimpleName()).toLowerCase();
        serializer.startTag("", type);
        serializer.text(val.toString());
        serializer.endTag("", type);
    }

    private <T> void writeArray(XmlSerializer serializer, Vector<T> v) throws Exception {
        serializer.startTag("", "array");
        serializer.startTag("", "type");
        // The class of the first element names the whole array; an empty one has an empty type.
        String type = v.isEmpty() ? "" : toXmlTypeName(v.elementAt(0).getClass().getSimpleName());
        // Unlike writeScalar, this name isn't lowercased, so an array of Long writes "Long" while
        // an array of Integer writes "int".
        serializer.text(type);
        serializer.endTag("", "type");
        serializer.startTag("", "data");
        for (T val : v) {
            serializer.startTag("", "value");
            writeValue(serializer, val);
            serializer.endTag("", "value");
        }
        serializer.endTag("", "data");
        serializer.endTag("", "array");
    }

    /**
     * Only Character, Integer and TContainer are renamed; every other simple name is returned
     * unchanged.
     */
    private String toXmlTypeName(String type) {
        if (type.equals(Character.class.getSimpleName())) {
            type = "char";
        } else if (type.equals(Integer.class.getSimpleName())) {
            type = "int";
        } else if (type.equals(TContainer.class.getSimpleName())) {
            type = "struct";
        }
        return type;
    }

    private void writeValue(XmlSerializer serializer, Object val) throws Exception {
        if (val instanceof TContainer) {
            TContainer container = (TContainer) val;
            container.writeStruct(serializer);
        } else if (val instanceof Vector) {
            Vector<?> v = (Vector<?>) val;
            writeArray(serializer, v);
        } else if (val instanceof java.lang.Boolean) {
            // Wrapping a java.lang.Boolean writes it as <boolean>1</boolean> or
            // <boolean>0</boolean>.
            writeScalar(serializer, new Boolean((java.lang.Boolean) val));
        } else {
            writeScalar(serializer, val);
        }
    }

    @Override
    public String toString() {
        // Returns the whole XML document, or empty text if no serializer could be created.
        StringWriter writer = new StringWriter();
        writeXml(writer);
        return writer.toString();
    }

    /**
     * Holds the encoded text as given and writes it back unchanged; nothing in this class decodes
     * it.
     */
    public static class Base64 {
        private String encoding;

        public Base64(String encoding) {
            this.encoding = encoding;
        }

        @Override
        public String toString() {
            return encoding;
        }
    }

    // Boolean written as "1" / "0"
    public static class Boolean {
        private boolean value;

        /**
         * Only the exact text "0" gives false, so "1", "true" and even "false" all give true.
         */
        public Boolean(String bool) {
            value = !bool.equals("0");
        }

        public Boolean(boolean bool) {
            value = bool;
        }

        public Boolean(java.lang.Boolean bool) {
            value = bool;
        }

        /**
         * Any nonzero int is true, so 5 becomes true and is written as 1.
         */
        public Boolean(int bool) {
            value = bool != 0;
        }

        @Override
        public String toString() {
            return value ? "1" : "0";
        }
    }
}
