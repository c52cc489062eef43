<%@ page contentType="text/html;charset=UTF-8" %><%@ include file="common.jspf" %>
<h2>Download</h2>
<form method="get" action="<%= request.getContextPath() %>/">
<input type="hidden" name="taskId" value="fileman.Download">
<p>File (its target string): <input name="destName" size="80"></p>
<button type="submit">Download</button>
</form>
