/*
 * Fetches a file by its key and either writes the raw bytes to disk or puts them in the FileData
 * column, then reports Success as a single row.
 */
package ZenriRa;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * The DownloadFile procedure: saves a file to LocalPath (into a folder under FileName, or the file
 * key), or else returns it as FileData, Base64-encoded unless Encoding is NONE.
 */
public class DownloadFileCommand implements ColumnSource {
    @Override
    public void execute(ConnectorProperties props) throws ItemException {
        String fileKey = props.getInput("filekey");
        // The key is percent-encoded as UTF-8 so that characters such as & or spaces stay inside
        // the fileKey query parameter.
        byte[] data = ExecuteOperationCommand.send(props, props.getInput("GuestSpaceId"), "GET",
                "file.json?fileKey=" + URLEncoder.encode(fileKey, StandardCharsets.UTF_8), "application/json", null).getBytes();
        String localPath = props.getInput("localpath");
        if (!ConfigUtil.isEmpty(localPath)) {
            File target = new File(localPath);
            // An existing folder takes the file under FileName, or under the key when FileName is
            // empty. Any other path is written as the file itself and replaces a file already
            // there.
            if (target.isDirectory()) {
                target = new File(target, ConfigUtil.defaultIfEmpty(props.getInput("filename"), fileKey));
            }
            try {
                Files.write(target.toPath(), data);
            } catch (IOException e) {
                throw ErrorBuilder.error("The file {0} could not be written: {1}", target, ConfigUtil.getMessage(e));
            }
        } else {
            // NONE is matched ignoring case, and the bytes are then read as UTF-8 text.
            boolean plain = ConfigUtil.equalsIgnoreCase(props.getInput("encoding"), "NONE");
            props.putColumnValue("FileData", plain ? new String(data, StandardCharsets.UTF_8) : Base64.getEncoder().encodeToString(data));
        }
        props.putColumnValue("Success", "true");
        props.commitRow();
    }

    @Override
    public String prepare() {
        return "";
    }
}
