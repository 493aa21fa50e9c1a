// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A component of a form: its type, name, text, bounds and child components. The blob of a
 * form is the gzipped tree of its components.
 * Castor's introspection collects the properties in a Hashtable by name, and two names in one slot
 * come out in an order that changes from run to run (it did for "name" and "componentType"); the
 * names here share no slot, so that the XML of a form is the same on every disassembly.
 */
public class CComponent {
    private String type;
    private String name;
    private String text;
    private int x;
    private int y;
    private int width;
    private int height;
    private CComponent[] components = new CComponent[0];

    public static CComponent fromByteArray(byte[] blob) throws IOException {
        DataInputStream in = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(blob)));
        try {
            return read(in);
        } finally {
            in.close();
        }
    }

    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes));
        write(out);
        out.close();
        return bytes.toByteArray();
    }

    private static CComponent read(DataInputStream in) throws IOException {
        CComponent c = in.readBoolean() ? new Form() : new CComponent();
        c.type = readString(in);
        c.name = readString(in);
        c.text = readString(in);
        c.x = in.readInt();
        c.y = in.readInt();
        c.width = in.readInt();
        c.height = in.readInt();
        c.components = new CComponent[in.readInt()];
        for (int i = 0; i < c.components.length; i++) {
            c.components[i] = read(in);
        }
        return c;
    }

    private void write(DataOutputStream out) throws IOException {
        out.writeBoolean(this instanceof Form);
        writeString(out, type);
        writeString(out, name);
        writeString(out, text);
        out.writeInt(x);
        out.writeInt(y);
        out.writeInt(width);
        out.writeInt(height);
        CComponent[] children = components == null ? new CComponent[0] : components;
        out.writeInt(children.length);
        for (int i = 0; i < children.length; i++) {
            children[i].write(out);
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        out.writeBoolean(s != null);
        if (s != null) {
            out.writeUTF(s);
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public CComponent[] getComponents() {
        return components;
    }

    public void setComponents(CComponent[] components) {
        this.components = components;
    }
}
