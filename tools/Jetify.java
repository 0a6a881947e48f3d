/*
 * Loads Jetifier's default configuration into one processor, pairs the command-line arguments into
 * input/output file mappings, and passes all of them to a single transform call.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Rewrites support-library references in AAR files to AndroidX (what Gradle's Jetifier does); args: in out [in out ...]. */
public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor4(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        Set<FileMapping> files = new HashSet<>();
        // Arguments are read in pairs: four arguments give two mappings, and an odd count makes
        // args[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < args.length; i += 2) files.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
        // Runs only after every mapping is collected.
        processor.transform2(files, true, false);
    }
}
