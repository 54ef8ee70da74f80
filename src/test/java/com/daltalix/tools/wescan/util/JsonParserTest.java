/*
 * Robolectric tests for JsonParser, which fills plain classes from JSON text through their fields.
 * Fields declared in superclasses are filled too, as are narrow and boxed number types, booleans,
 * nested objects and lists of objects. Static fields are skipped. Simple target types such as
 * Integer, Boolean and String are read directly. Malformed, empty or null input gives null rather
 * than an exception.
 */
package com.daltalix.tools.wescan.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    public static class Item {
        String name;
    }

    public static class Base {
        int count;
        List<Item> items;
    }

    public static class Child extends Base {
        long big;
        double ratio;
        String label;
        boolean flag;
        Item main;
    }

    /**
     * The static fields test skipping: "shared" must stay 0 although the JSON sets it to 7. The
     * other fields cover byte, short, float, boxed types and an ArrayList-typed field.
     */
    public static class Typed {
        static final long serialVersionUID = 1L;
        static int shared;
        byte b;
        short s;
        float f;
        Integer boxed;
        Boolean on;
        Float ratio;
        ArrayList<Item> list;
    }

    @Test
    public void narrowBoxedStaticAndArrayListFields() {
        Typed t = JsonParser.fromJson("{\"serialVersionUID\":5,\"shared\":7,\"b\":1,\"s\":2,\"f\":0.5,"
                + "\"boxed\":3,\"on\":true,\"ratio\":1.5,\"list\":[{\"name\":\"x\"}]}", Typed.class);
        assertEquals(1, t.b);
        assertEquals(2, t.s);
        assertEquals(0.5f, t.f, 0);
        assertEquals(Integer.valueOf(3), t.boxed);
        assertTrue(t.on);
        assertEquals(1.5f, t.ratio, 0);
        assertEquals("x", t.list.get(0).name);
        assertEquals(0, Typed.shared);
    }

    @Test
    public void simpleTypes() {
        assertEquals(Integer.valueOf(42), JsonParser.fromJson(" 42 ", Integer.class));
        // A fractional number is not cut down to an Integer; the result is null.
        assertNull(JsonParser.fromJson("4.2", Integer.class));
        assertTrue(JsonParser.fromJson("true", Boolean.class));
        // Text that is not "true" reads as false, not null.
        assertFalse(JsonParser.fromJson("yes", Boolean.class));
        // With String as the target, the raw JSON text comes back unchanged.
        assertEquals("{\"a\":1}", JsonParser.fromJson("{\"a\":1}", String.class));
    }

    @Test
    public void objectWithInheritedAndNestedFields() {
        Child c = JsonParser.fromJson("{\"count\":3,\"big\":12345678901,\"ratio\":0.5,\"label\":\"x\","
                + "\"flag\":true,\"items\":[{\"name\":\"i1\"},{\"name\":\"i2\"}],\"main\":{\"name\":\"m\"}}",
                Child.class);
        assertEquals(3, c.count);
        // 12345678901 is larger than an int can hold, so the long field must get the full value.
        assertEquals(12345678901L, c.big);
        assertEquals(0.5, c.ratio, 0);
        assertEquals("x", c.label);
        assertTrue(c.flag);
        assertEquals(2, c.items.size());
        assertEquals("i2", c.items.get(1).name);
        assertEquals("m", c.main.name);
    }

    @Test
    public void listFromJson() {
        List<Item> items = JsonParser.listFromJson("[{\"name\":\"a\"},{\"name\":\"b\"}]", Item.class);
        assertEquals("b", items.get(1).name);
        // Lists of simple element types are read the same way as lists of objects.
        assertEquals(List.of(1, 2), JsonParser.listFromJson("[1,2]", Integer.class));
    }

    @Test
    public void malformedTextGivesNull() {
        assertNull(JsonParser.fromJson("{bad", Item.class));
        assertNull(JsonParser.fromJson("{bad}", Item.class));
        assertNull(JsonParser.listFromJson("not a list", Item.class));
        assertNull(JsonParser.listFromJson("[bad", Item.class));
        assertNull(JsonParser.fromJson("", Item.class));
    }

    @Test
    public void fromBytes() {
        // Bytes are read as UTF-8 text, and surrounding whitespace is allowed.
        byte[] data = " {\"name\":\"z\"} ".getBytes(StandardCharsets.UTF_8);
        assertEquals("z", JsonParser.fromBytes(data, Item.class).name);
        assertNull(JsonParser.fromBytes(null, Item.class));
    }
}
