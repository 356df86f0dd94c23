/*
 * Upload task whose request body names a collector and wraps application, platform and an items
 * array. The array contents are streamed straight from a log file rather than built in memory. The
 * response is handed to VoidParser, and the task reports itself as retryable.
 */
package app.logging.upload;

import app.execute.VoidParser;
import app.json.JsonException;
import app.model.JsonInput;
import app.model.RequestBody;
import app.model.RequestException;
import app.model.ResponseException;
import app.task.UploadTask;
import app.value.OmitValues;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class ExternalLogUploadTask extends UploadTask<Void> {
    private final String collectorName;
    private final String applicationName;
    private final String platform;
    private File logFile;

    public ExternalLogUploadTask(String collectorName, String applicationName,
            String platform, File logFile) {
        this.collectorName = collectorName;
        this.applicationName = applicationName;
        this.platform = platform;
        this.logFile = logFile;
    }

    private void writeItems(RequestBody writer)
            throws RequestException, IOException {
        // When OmitValues says the items may be omitted, requireOmit is applied and neither the
        // array nor the file is touched.
        if (OmitValues.canOmit(writer)) {
            OmitValues.requireOmit(writer);
            return;
        }
        writer.beginArray();
        // The file is decoded as UTF-8 and its text is written inside the array, so it must hold
        // JSON values; when the writer is a JsonStreamWriter, several comma-separated values are
        // accepted.
        FileInputStream stream = new FileInputStream(logFile);
        Reader fileReader = new InputStreamReader(stream, "UTF-8");
        try {
            writer.writeValueFrom(fileReader);
        } catch (JsonException ex) {
            throw new RequestException(ex);
        } finally {
            // Closing the reader also closes the underlying file stream, whether or not the copy
            // succeeded.
            fileReader.close();
        }
        writer.endArray();
    }

    @Override
    public void writeBody(RequestBody writer)
            throws RequestException, IOException {
        // Starts with a name, so it must run while the caller has the request's top-level object
        // open.
        writer.writeName("collector");
        writer.writeString(collectorName);
        writer.writeName("data");
        writer.beginObject();
        writer.writeName("application");
        writer.writeString(applicationName);
        writer.writeName("platform");
        writer.writeString(platform);
        writer.writeName("items");
        writeItems(writer);
        writer.endObject();
    }

    @Override
    public Void execute(JsonInput input)
            throws ResponseException, IOException {
        return VoidParser.getParser().parse(input);
    }

    @Override
    public int getPriority() { return 1; }

    @Override
    public boolean isRetryable() { return true; }

    @Override
    public String getName() { return "log.externalLog"; }
}
