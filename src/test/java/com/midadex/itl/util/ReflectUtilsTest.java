/*
 * Tests ReflectUtils' bean-property helpers on the nested Settings bean. Property names come from
 * the public accessors. Get and set by name ignore case, and an unknown name is rejected. merge
 * copies a value from a defaults bean only where the target's property is null, and it goes down
 * into a nested child bean instead of replacing a child that is already there.
 */
package com.midadex.itl.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Set;

import org.junit.jupiter.api.Test;

class ReflectUtilsTest {

    /** A bean of this product's packages, so merge recurses into its child. */
    public static class Settings {
        private String mName;
        private Integer mSize;
        private Settings mChild;

        /**
         * Public no-arg constructor; the empty bean at 348 starts with every property null.
         */
        public Settings() {
        }

        /**
         * Package-private fixture constructor that sets all three properties at once.
         */
        Settings(String name, Integer size, Settings child) {
            mName = name;
            mSize = size;
            mChild = child;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public Integer getSize() {
            return mSize;
        }

        public void setSize(Integer size) {
            mSize = size;
        }

        public Settings getChild() {
            return mChild;
        }

        public void setChild(Settings child) {
            mChild = child;
        }
    }

    @Test
    void namesCaseInsensitiveAccessAndMerge() throws Exception {
        // The names come from the getter and setter pairs, not from the m-prefixed fields.
        assertEquals(Set.of("name", "size", "child"), Set.of(ReflectUtils.getPropertyNames(Settings.class)));
        Settings settings = new Settings();
        // "NAME" and "Name" both reach setName and getName.
        ReflectUtils.setProperty(settings, "NAME", "x");
        assertEquals("x", ReflectUtils.getProperty(settings, "Name"));
        assertThrows(IllegalArgumentException.class, () -> ReflectUtils.getProperty(settings, "colour"));
        assertThrows(IllegalArgumentException.class, () -> ReflectUtils.setProperty(settings, "colour", "red"));

        Settings defaults = new Settings("default", 5, new Settings("default child", 1, null));
        Settings target = new Settings("target", null, new Settings(null, 2, null));
        // Trace: the name "target" is kept, the null size becomes 5, and the existing child keeps
        // size 2 but gets the name "default child".
        ReflectUtils.merge(defaults, target);
        assertEquals("target", target.getName());
        assertEquals(5, target.getSize());
        assertEquals("default child", target.getChild().getName());
        assertEquals(2, target.getChild().getSize());

        Settings empty = new Settings();
        // The target's child is null here, so after the merge it carries both of the defaults
        // child's values.
        ReflectUtils.merge(defaults, empty);
        assertEquals("default child", empty.getChild().getName());
        assertEquals(1, empty.getChild().getSize());
    }
}
