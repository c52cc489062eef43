<%@ page contentType="text/html;charset=UTF-8" %><%@ include file="common.jspf" %>
<h2>Upload</h2>
<form method="post" enctype="multipart/form-data" action="<%= request.getContextPath() %>/">
<input type="hidden" name="taskId" value="fileman.Upload">
<input type="hidden" name="nextState" value="exec">
<p>Into the folder: <input name="destName" size="80" value="<%= Encode.forHtmlAttribute(chosen) %>"></p>
<p>File: <input type="file" name="fileToUpload"></p>
<button type="submit">Upload</button>
</form>
