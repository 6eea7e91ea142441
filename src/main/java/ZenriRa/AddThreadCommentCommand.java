/*
 * Checks that Text or Files is given, builds the comment body by JSON path, posts it and gives one
 * row with the new comment's Id and Success.
 */
package ZenriRa;

import java.util.List;

/**
 * The AddThreadComment procedure: posts a comment to a thread of a space. Mentions and Files are
 * JSON arrays ([{"code":"sato","type":"USER"}], [{"fileKey":"..."}]); Text is required without
 * Files.
 */
public class AddThreadCommentCommand implements ColumnSource {
    @Override
    public void execute(ConnectorProperties props) throws ItemException {
        // The check runs before the body is built, so nothing is sent when both are empty.
        if (ConfigUtil.isEmpty(props.getInput("text")) && ConfigUtil.isEmpty(props.getInput("files"))) {
            throw ErrorBuilder.forParameter("Text", "{0} parameter can not be null or empty when Files is not given.", new Object[]{"Text"});
        }
        JsonBuilder body = new JsonBuilder();
        body.put("/json/space", props.getInput("spaceid"), NodeType.NUMBER);
        body.put("/json/thread", props.getInput("threadid"), NodeType.NUMBER);
        // The optional fields go through putGiven; space and thread are put directly.
        ExecuteOperationCommand.putGiven(body, "/json/comment/text", props.getInput("text"), NodeType.STRING);
        ExecuteOperationCommand.putGiven(body, "/json/comment/mentions", props.getInput("mentions"), NodeType.JSON_VALUE);
        ExecuteOperationCommand.putGiven(body, "/json/comment/files", props.getInput("files"), NodeType.JSON_VALUE);
        List<Record> answer = ExecuteOperationCommand.sendJson(props, props.getInput("GuestSpaceId"), "POST", "space/thread/comment.json", body, "/json");
        // The Id is read from the first record found under /json in the reply.
        props.putColumnValue("Id", answer.get(0).getValue("id"));
        props.putColumnValue("Success", "true");
        props.commitRow();
    }

    @Override
    public String prepare() {
        return "";
    }
}
