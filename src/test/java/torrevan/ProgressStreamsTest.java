/*
 * Unit tests that the progress streams pass their data through and report the running byte count
 * after each read or write.
 */
package torrevan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProgressStreamsTest {
    @Test
    public void inputStreamCountsOnlyTheBytesRead() throws Exception {
        final List<Long> counts = new ArrayList<>();
        ProgressInputStream in = new ProgressInputStream(new ByteArrayInputStream(new byte[10]), counts::add);
        in.read();
        while (in.read(new byte[4], 0, 4) != -1) { }
        assertEquals(-1, in.read());
        // Trace: read() gives 1, two 4-byte reads reach 5 and 9, the next read gets the last byte
        // for 10, and both reads at end of stream report 10 again.
        assertEquals(Arrays.asList(1L, 5L, 9L, 10L, 10L, 10L), counts);
    }

    @Test
    public void outputStreamReportsTheRunningCountAgainstTheTotal() throws Exception {
        final List<String> reports = new ArrayList<>();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ProgressOutputStream progress = new ProgressOutputStream(6, out, (completed, total) -> reports.add(completed + "/" + total));
        progress.write(new byte[] {1, 2, 3, 4}, 1, 3);
        progress.write(new byte[] {5, 6});
        progress.write(7);
        // Only the 3 bytes from offset 1 count, giving 3/6; the next two writes give 5/6 and 6/6.
        assertEquals(Arrays.asList("3/6", "5/6", "6/6"), reports);
        assertEquals(6, out.size());
    }
}
