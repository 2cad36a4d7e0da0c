// Stand-in for the bundled media library's legacy subtitle helper: hands a time-indexed subtitle
// to a parser's output as timed cues.
package output;

import java.util.List;

import app.tasks.ResultConsumer;
import subtitle.OutputOptions;
import webvtt.CueEntry;

public final class ShortcutListProvider {
    private ShortcutListProvider() {
    }

    /**
     * Outputs one timed cue for each text showing between two event times. Unless all cues are
     * asked for, spans ending at or before the start time are left out.
     */
    public static void deliver(subtitle.Subtitle subtitle, OutputOptions options, ResultConsumer output) {
        boolean skipEarly = options.startTimeUs != -9223372036854775807L && !options.outputAllCues;
        for (int i = 0; i + 1 < subtitle.i(); i++) {
            long start = subtitle.c(i);
            long end = subtitle.c(i + 1);
            if (skipEarly && end <= options.startTimeUs) {
                continue;
            }
            for (Object text : (List) subtitle.e(start)) {
                output.accept(new CueEntry(null, start, end, (CharSequence) text, null));
            }
        }
    }
}
