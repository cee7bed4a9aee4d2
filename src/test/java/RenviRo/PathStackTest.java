/*
 * Checks that PathStack renders its pushed names as a slash-separated path, shows a level with an
 * empty name as a bracketed, 1-based sibling number, and keeps growing beyond sixteen levels.
 */
package RenviRo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PathStackTest {
    @Test
    void pathNamesEachLevelAndNumbersUnnamedSiblings() {
        PathStack stack = new PathStack();
        stack.push("response");
        stack.push("data");
        assertEquals("/response/data", stack.toPath());
        // An empty name is rendered as its sibling index, which starts at [1].
        stack.push("");
        assertEquals("/response/data/[1]", stack.toPath());
        stack.pop();
        stack.push("");
        // After the pop and push at the same depth, incrementIndex moves the unnamed level to [2].
        stack.incrementIndex();
        assertEquals("/response/data/[2]", stack.toPath());
        // getIndex(2) reads the second level, data, which kept index 1: each level has its own
        // counter.
        assertEquals(1, stack.getIndex(2));
        stack.pop();
        stack.pop();
        stack.push("other");
        stack.push("");
        // The unnamed child under the new name other starts again at [1].
        assertEquals("/response/other/[1]", stack.toPath());
        assertEquals(3, stack.getDepth());
    }

    @Test
    void growsPastSixteenLevels() {
        PathStack stack = new PathStack();
        // Forty pushes go well past sixteen levels, and the path must still hold all forty names.
        for (int i = 0; i < 40; i++) {
            stack.push("l" + i);
        }
        assertEquals("l39", stack.peekName());
        assertEquals(40, stack.toPath().split("/").length - 1);
    }
}
