/*
 * Stand-in for the vendor driver's settings package, which can't be had here: the connection
 * settings that the driver keeps as XML, <settings><value name="...">...</value>...</settings>.
 */
package com.obvonex.drivers.fptr.settings;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class DeviceSettings {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    /** Reads the settings XML; returns false, keeping no value, when it doesn't parse. */
    public boolean fromXML(String xml) {
        values.clear();
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getElementsByTagName("value");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                values.put(e.getAttribute("name"), e.getTextContent());
            }
            return true;
        } catch (Exception e) {
            values.clear();
            return false;
        }
    }

    /** A setting's value, or "" when there is none. */
    public String get(String name) {
        String value = values.get(name);
        return value == null ? "" : value;
    }

    /** The settings by name, in their order; SettingsActivity edits them in place. */
    public Map<String, String> values() {
        return values;
    }

    public String toXML() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><settings>");
        for (Map.Entry<String, String> e : values.entrySet()) {
            xml.append("<value name=\"").append(escape(e.getKey())).append("\">")
                    .append(escape(e.getValue())).append("</value>");
        }
        return xml.append("</settings>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
