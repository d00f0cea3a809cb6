/*
 * Unit tests of FoxSkillEvolutionFilter.filter on plain rows, with no game. keep passes a Row's
 * fields as accessors and the registered and available sets as predicates.
 */
package com.quamerex.wiki.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class FoxSkillEvolutionFilterTest {
    private record Row(String source, String target, String recipe, String group, boolean optional) {
    }

    /**
     * A and B are alternatives in group g for target t; C has no group and is required.
     */
    private static final Row A = new Row("a", "t", "", "g", false);
    private static final Row B = new Row("b", "t", "", "g", false);
    private static final Row C = new Row("c", "t", "", null, false);

    private static List<Row> keep(List<Row> rows, Set<String> registered, Set<String> available) {
        return FoxSkillEvolutionFilter.filter(rows, Row::source, Row::target, Row::recipe, Row::group,
                Row::optional, registered::contains, available::contains);
    }

    private static List<Row> keep(List<Row> rows, Set<String> available) {
        return keep(rows, Set.of("a", "b", "c", "t"), available);
    }

    @Test
    void groupMembersAreAlternativesButUngroupedInputsAreAllRequired() {
        List<Row> rows = List.of(A, B, C);
        // With b, c and t available, only the unavailable A is dropped. Without c, without any
        // member of the group, or without the target t, nothing is kept.
        assertEquals(List.of(B, C), keep(rows, Set.of("b", "c", "t")));
        assertEquals(List.of(), keep(rows, Set.of("a", "b", "t")));
        assertEquals(List.of(), keep(rows, Set.of("c", "t")));
        assertEquals(List.of(), keep(rows, Set.of("a", "b", "c")));
    }

    @Test
    void recipesWithDifferentIdsAreCompletedSeparately() {
        Row first = new Row("a", "t", "one", null, false);
        Row second = new Row("c", "t", "two", null, false);
        Row blank = new Row("b", "t", " ", null, false);
        Row none = new Row("c", "t", "", null, false);

        // Recipe one is complete with a and t, while recipe two lacks c, so only the second row is
        // dropped.
        assertEquals(List.of(first), keep(List.of(first, second), Set.of("a", "t")));
        // A blank recipe id is the same recipe as no recipe id.
        assertEquals(List.of(), keep(List.of(blank, none), Set.of("b", "t")));
    }

    @Test
    void optionalRoutesDropOnlyUnregisteredSources() {
        Row optional = new Row("x", "t", "", null, true);
        List<Row> rows = List.of(optional, C);

        // An unregistered optional x is dropped on its own. If x is registered but unavailable, or
        // is not optional, the result is empty.
        assertEquals(List.of(C), keep(rows, Set.of("c", "t"), Set.of("c", "t")));
        assertEquals(List.of(), keep(rows, Set.of("x", "c", "t"), Set.of("c", "t")));
        Row required = new Row("x", "t", "", null, false);
        assertEquals(List.of(), keep(List.of(required, C), Set.of("c", "t"), Set.of("c", "t")));
    }
}
