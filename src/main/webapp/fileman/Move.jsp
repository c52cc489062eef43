<%@ page contentType="text/html;charset=UTF-8" %><%@ include file="common.jspf" %>
<h2>Move</h2>
<form method="post" action="<%= request.getContextPath() %>/">
<input type="hidden" name="taskId" value="fileman.Move">
<input type="hidden" name="nextState" value="exec">
<p>Entry: <input name="destName" size="80" value="<%= Encode.forHtmlAttribute(chosen) %>"></p>
<p>Into the folder (its target string, on the same volume): <input name="newName" size="80"></p>
<button type="submit">Move</button>
</form>
