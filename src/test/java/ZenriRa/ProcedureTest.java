/*
 * Runs procedures through the JDBC driver against one StandIn server and one connection that every
 * test in the class shares, and checks both the rows a procedure returns and what the server
 * stored. Results are read through rows, which turns each row into a map of column label to text,
 * or through error, which expects an SQLException and returns its message. Some tests read
 * standIn.server.data, the server's JSON tree, to see what a call changed. Tests that change data,
 * such as record 2's status or guest 'ann', leave those changes in place for any test that runs
 * after them.
 */
package ZenriRa;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class ProcedureTest {
    /**
     * Set up once in start and torn down in stop; no test opens its own server or connection.
     */
    static StandIn standIn;
    static Connection conn;

    @BeforeAll
    static void start() throws Exception {
        standIn = new StandIn();
        // An empty extra string gives only the URL, User=admin and Password=secret that
        // StandIn.connect always adds.
        conn = standIn.connect("");
    }

    @AfterAll
    static void stop() throws Exception {
        // The connection is closed before the server stops, the reverse of the order used in
        // start.
        conn.close();
        standIn.close();
    }

    /** The rows of a statement, each a map of column label to text. */
    static List<Map<String, String>> rows(String sql) throws SQLException {
        // Values are read with getString, so numbers come back as text ("2"). Map.equals ignores
        // order, so the results compare equal to Map.of literals. The keys are column labels, so
        // an AS alias would become the key.
        List<Map<String, String>> rows = new ArrayList<>();
        try (ResultSet rs = conn.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.put(rs.getMetaData().getColumnLabel(i), rs.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * assertThrows fails the test if the statement succeeds; callers check only part of the
     * message with contains.
     */
    static String error(String sql) {
        return assertThrows(SQLException.class, () -> rows(sql)).getMessage();
    }

    @Test
    void updateStatusRunsTheActionAndAWrongOneFailsWithTheServersMessage() throws Exception {
        // Comparing with a one-element list also proves there is exactly one row holding exactly
        // these three columns.
        assertEquals(List.of(Map.of("Success", "true", "Id", "2", "Revision", "3")),
                rows("EXEC UpdateStatus @AppId = 1, @RecordId = 2, @Action = 'Finish'"));
        assertEquals("Done", rows("SELECT Status FROM Orders WHERE RecordId = 2").get(0).get("Status"));
        // The same action on the record, now in status Done, is refused, and the server's message
        // reaches the caller inside the SQLException.
        assertTrue(error("EXEC UpdateStatus @AppId = 1, @RecordId = 2, @Action = 'Finish'").contains("cannot be run on the record (ID: 2) in its status"));
    }

    @Test
    void updateAssigneesSetsTheRecordsAssignees() throws Exception {
        // CALL with named arguments in parentheses is accepted, as EXEC is.
        assertEquals("true", rows("CALL UpdateAssignees(@AppId = 1, @RecordId = 3, @Assignees = 'sato, admin')").get(0).get("Success"));
        // 'sato, admin' splits on the comma, drops the space and keeps the order. Each code is
        // stored with the user's name looked up. The brackets let a column name contain a space.
        assertEquals("[{\"code\":\"sato\",\"name\":\"Sato Hanako\"},{\"code\":\"admin\",\"name\":\"Administrator\"}]",
                rows("SELECT [Assignee Aggregate] FROM Orders WHERE RecordId = 3").get(0).get("Assignee Aggregate"));
    }

    @Test
    void updateAssigneesSendsAQuoteInACodeAsText() {
        // The Java literal expects backslash-quote in the message, so the quote travelled inside a
        // JSON string as part of the code.
        assertTrue(error("EXEC UpdateAssignees @AppId = 1, @RecordId = 2, @Assignees = 'sa\"to'").contains("The user (code: sa\\\"to) does not exist."));
    }

    @Test
    void missingRequiredInputIsNamed() {
        // RecordId is given but Action is not, and the message names both the input and the
        // procedure.
        assertTrue(error("EXEC UpdateStatus @AppId = 1, @RecordId = 1").contains("The input Action of the procedure UpdateStatus is required."));
    }

    @Test
    void createdAppIsDeployedAndReportsItsStatus() throws Exception {
        // CreateApp's single row supplies the AppId and Revision that DeployApps needs next.
        Map<String, String> app = rows("EXEC CreateApp @Name = 'Tasks'").get(0);
        String id = app.get("AppId");
        assertNotNull(id);
        assertEquals("true", rows("EXEC DeployApps @AppId = '" + id + "', @Revision = '" + app.get("Revision") + "'").get(0).get("Success"));
        // A revision other than the app's latest, here 99, is refused.
        assertTrue(error("EXEC DeployApps @AppId = '" + id + "', @Revision = '99'").contains("The revision is not the latest."));
        // AppIds takes a comma-separated list and returns one row per app in the order given; app
        // 1 comes from the seed data.
        assertEquals(List.of(Map.of("AppId", "1", "Status", "SUCCESS"), Map.of("AppId", id, "Status", "SUCCESS")),
                rows("EXEC AppsDeployStatus @AppIds = '1, " + id + "'"));
    }

    @Test
    void uploadedFileDownloadsWithTheSameBytes() throws Exception {
        // The bytes include zero, 0xFF and CR LF, so any text decoding or line-ending change on
        // the way would alter the Base64 compared below.
        byte[] bytes = {0, 1, 2, (byte) 0xFF, 'k', '\r', '\n'};
        Path dir = Files.createTempDirectory("procedure");
        Path file = Files.write(dir.resolve("data.bin"), bytes);
        String key = rows("EXEC UploadFile @FullPath = '" + file + "'").get(0).get("FileKey");
        // Without LocalPath, the download returns the content as Base64 in the FileData column.
        assertEquals(Base64.getEncoder().encodeToString(bytes), rows("EXEC DownloadFile @FileKey = '" + key + "'").get(0).get("FileData"));
        // Content can also be passed as Base64 in FileData, in which case a FileName must go with
        // it.
        key = rows("EXEC UploadFile @FileData = 'aGVsbG8=', @FileName = 'hello.txt'").get(0).get("FileKey");
        // With LocalPath and FileName, the download writes the file into dir under that name
        // instead of returning the data.
        rows("EXEC DownloadFile @FileKey = '" + key + "', @LocalPath = '" + dir + "', @FileName = 'copy.txt'");
        assertEquals("hello", Files.readString(dir.resolve("copy.txt")));
        assertTrue(error("EXEC UploadFile @FileData = 'aGVsbG8='").contains("FileName"));
        // Attaching an already uploaded key to an app needs an AppId, which is left out here.
        assertTrue(error("EXEC UploadFile @UploadedFileKey = '" + key + "', @AttachToApp = 'true'").contains("AppId"));
    }

    @Test
    void threadCommentGetsAnIdAndTheThreadIsRenamed() throws Exception {
        // Mentions is a JSON array passed as text.
        String id = rows("EXEC AddThreadComment @SpaceId = 1, @ThreadId = 1, @Text = 'Hi', @Mentions = '[{\"code\":\"sato\",\"type\":\"USER\"}]'")
                .get(0).get("Id");
        // The node is taken before UpdateThread runs and read again afterwards, so the rename
        // check sees the server changing its data in place.
        JsonNode thread = standIn.server.data.get("spaces").get(0).get("threads").get(0);
        // The new comment sits at index 0 of the thread's comments, and its stored id matches the
        // Id row the procedure returned.
        assertEquals(id, thread.get("comments").get(0).get("id").asText());
        assertEquals("sato", thread.get("comments").get(0).get("mentions").get(0).get("code").asText());
        assertTrue(error("EXEC AddThreadComment @SpaceId = 1, @ThreadId = 1").contains("Text"));
        rows("EXEC UpdateThread @ThreadId = 1, @Name = 'Deals'");
        assertEquals("Deals", thread.get("name").asText());
    }

    @Test
    void guestsAreAddedToASpaceAndDeleted() throws Exception {
        rows("EXEC AddGuests @Name = 'Ann', @Code = 'ann@example.com', @Password = 'annpass1', @Timezone = 'UTC'");
        // Index 1 because the seed holds one guest already; after the delete below, the size goes
        // back to 1.
        assertEquals("annpass1", standIn.server.data.get("guests").get(1).get("password").asText());
        // without a Password input the connection's sign-in password is not sent as the guest's
        assertTrue(error("EXEC AddGuests @Name = 'Bo', @Code = 'bo@example.com', @Timezone = 'UTC'").contains("password"));
        // GuestSpaceId 2 is the second entry of spaces, index 1. The list keeps the order given.
        rows("EXEC AddGuestsToSpace @GuestSpaceId = 2, @Guests = 'guest@example.com, ann@example.com'");
        assertEquals("[\"guest@example.com\",\"ann@example.com\"]", standIn.server.data.get("spaces").get(1).get("guests").toString());
        // Deleting a guest removes it from the guest list and also from the space's members.
        rows("EXEC DeleteGuests @Guests = 'ann@example.com'");
        assertEquals(1, standIn.server.data.get("guests").size());
        assertEquals("[\"guest@example.com\"]", standIn.server.data.get("spaces").get(1).get("guests").toString());
    }

    @Test
    void licenceActivationRefuses() {
        // Activation is refused whatever key and location are given.
        assertTrue(error("EXEC SYS_ACTIVATELICENSE @ProductKey = 'KEY', @FileLocation = 'lic'").contains("No licence can be activated"));
    }

    @Test
    void metadataListsTheProceduresAndTheirParameters() throws Exception {
        DatabaseMetaData meta = conn.getMetaData();
        List<String> names = new ArrayList<>();
        // The pattern "%" matches every name; null catalog and schema apply no filter.
        try (ResultSet rs = meta.getProcedures(null, null, "%")) {
            while (rs.next()) {
                names.add(rs.getString("PROCEDURE_NAME"));
            }
        }
        assertTrue(names.containsAll(List.of("AddGuests", "CreateApp", "DownloadFile", "UpdateStatus", "UploadFile")), names.toString());
        // The procedure can be run with EXEC, yet it is not listed in the metadata.
        assertFalse(names.contains("SYS_ACTIVATELICENSE"));
        Map<String, Integer> kinds = new LinkedHashMap<>();
        try (ResultSet rs = meta.getProcedureColumns(null, null, "UpdateStatus", null)) {
            while (rs.next()) {
                kinds.put(rs.getString("COLUMN_NAME"), rs.getInt("COLUMN_TYPE"));
            }
        }
        // Inputs report procedureColumnIn and output columns such as Id report
        // procedureColumnResult.
        assertEquals(DatabaseMetaData.procedureColumnIn, kinds.get("Action"));
        assertEquals(DatabaseMetaData.procedureColumnResult, kinds.get("Id"));
    }
}
