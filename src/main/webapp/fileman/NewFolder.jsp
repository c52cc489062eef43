<%@ page contentType="text/html;charset=UTF-8" %><%@ include file="common.jspf" %>
<h2>New folder</h2>
<form method="post" action="<%= request.getContextPath() %>/">
<input type="hidden" name="taskId" value="fileman.NewFolder">
<input type="hidden" name="nextState" value="exec">
<p>In the folder: <input name="destName" size="80" value="<%= Encode.forHtmlAttribute(chosen) %>"></p>
<p>Name: <input name="folderName"></p>
<button type="submit">Create</button>
</form>
