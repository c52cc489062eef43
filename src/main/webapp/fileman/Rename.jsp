<%@ page contentType="text/html;charset=UTF-8" %><%@ include file="common.jspf" %>
<h2>Rename</h2>
<form method="post" action="<%= request.getContextPath() %>/">
<input type="hidden" name="taskId" value="fileman.Rename">
<input type="hidden" name="nextState" value="exec">
<p>Entry: <input name="destName" size="80" value="<%= Encode.forHtmlAttribute(chosen) %>"></p>
<p>New name: <input name="newName"></p>
<button type="submit">Rename</button>
</form>
