<%@ page contentType="text/html;charset=UTF-8" %><%@ include file="common.jspf" %>
<%
	String[] targets = request.getParameterValues("eDir$target");
	if (targets == null)
		targets = new String[] { chosen };
%>
<h2>Delete</h2>
<form method="post" action="<%= request.getContextPath() %>/">
<input type="hidden" name="taskId" value="fileman.Delete">
<p>Delete these, and everything a folder holds?</p>
<ul><% for (String target : targets) { %><li><code><%= Encode.forHtml(target) %></code></li><% } %></ul>
<% if (targets.length == 1) { %>
<input type="hidden" name="nextState" value="exec">
<input type="hidden" name="destName" value="<%= Encode.forHtmlAttribute(targets[0]) %>">
<% } else { %>
<input type="hidden" name="nextState" value="several">
<input type="hidden" name="targetNames" value="<%= Encode.forHtmlAttribute(String.join("\n", targets)) %>">
<% } %>
<button type="submit">Delete</button>
</form>
