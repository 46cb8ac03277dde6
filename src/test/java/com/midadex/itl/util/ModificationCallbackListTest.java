/*
 * Tests that ModificationCallbackList, wrapped around a plain ArrayList, reports every element
 * added or removed to a callback, through each list method and through its iterators. The callback
 * records events as "+x", "-x" or "clear" in call order, and the tests compare that exact
 * sequence. JUnit creates a new test instance per method, so each test starts with an empty list
 * and an empty event log.
 */
package com.midadex.itl.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.junit.jupiter.api.Test;

class ModificationCallbackListTest {

    final List<String> events = new ArrayList<>();

    /**
     * The anonymous callback appends to events, which is why the order of calls matters in the
     * assertions.
     */
    final ModificationCallbackList<String> list = ModificationCallbackList.create(new ArrayList<>(),
        new ModificationCallbackList.ModificationCallback<String>() {
            public void elementAdded(String element) {
                events.add("+" + element);
            }

            public void elementRemoved(String element) {
                events.add("-" + element);
            }

            public void elementsCleared() {
                events.add("clear");
            }
        });

    @Test
    void everyAddAndRemovePathCallsBack() {
        list.add("a");
        list.add(0, "b");
        list.addAll(List.of("c", "d"));
        list.addAll(1, List.of("e"));
        assertEquals(List.of("b", "e", "a", "c", "d"), list);
        // Replacing b with f records "-b" then "+f": the old element is reported before the new
        // one.
        list.set(0, "f");
        list.remove(0);
        list.remove("c");
        // Removing an absent element records nothing, and the same holds for "missing" inside
        // removeAll.
        list.remove("missing");
        list.removeAll(List.of("a", "missing"));
        // Trace: after set and the removals the list is e, d, so retaining only e reports "-d".
        list.retainAll(List.of("e"));
        assertEquals(List.of("e"), list);
        // Clearing records a single "clear" event, not one removal per element.
        list.clear();
        assertEquals(List.of("+a", "+b", "+c", "+d", "+e", "-b", "+f", "-f", "-c", "-a", "-d", "clear"), events);

        // Duplicates: removeAll drops both g entries and retainAll drops both i entries.
        list.addAll(List.of("g", "h", "g", "i", "i"));
        list.removeAll(List.of("g"));
        assertEquals(List.of("h", "i", "i"), list);
        list.retainAll(List.of("h"));
        assertEquals(List.of("h"), list);
    }

    @Test
    void iteratorsCallBackToo() {
        list.addAll(List.of("a", "b", "c"));
        events.clear();
        Iterator<String> iterator = list.iterator();
        // Removing before next() has returned an element is illegal.
        assertThrows(IllegalStateException.class, iterator::remove);
        iterator.next();
        iterator.remove();
        // After a was removed the list is b, c. From index 1, next() returns c; set replaces it
        // with x ("-c", "+x"); add inserts y after x. Two previous() calls return y and then x,
        // and remove() deletes x.
        ListIterator<String> listIterator = list.listIterator(1);
        listIterator.next();
        listIterator.set("x");
        listIterator.add("y");
        listIterator.previous();
        listIterator.previous();
        listIterator.remove();
        assertEquals(List.of("b", "y"), list);
        assertEquals(List.of("-a", "-c", "+x", "+y", "-x"), events);
    }
}
