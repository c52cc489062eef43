<%@ page contentType="text/html;charset=UTF-8" import="java.util.List,com.novell.plugins.DeletedFile,com.novell.emframe.dev.MContext" %><%@ include file="common.jspf" %>
<%
	List<?> deletedFiles = (List<?>) request.getAttribute("deletedFiles");
	String conflictTitle = eMFrameUtils.getLocalizedString("com.novell.plugins.FileManagerTaskResources", "msgSalvageConfirmTitle", new MContext(request));
	boolean conflict = false;
	for (String[] message : eMFrameUtils.getMessages(request))
		conflict |= conflictTitle.equals(message[1]);
%>
<h2>Salvage</h2>
<p>Folder: <code><%= Encode.forHtml(String.valueOf(request.getAttribute("Filename"))) %></code></p>
<form method="post" action="<%= request.getContextPath() %>/">
<input type="hidden" name="taskId" value="fileman.Salvage">
<input type="hidden" name="nextState" value="selectFolder">
<input type="hidden" name="sessionAlive" value="false">
<p>Another folder (its target string): <input name="destName" size="80"> <button type="submit">Show</button></p>
</form>
<% if (conflict) { %>
<form method="post" action="<%= request.getContextPath() %>/">
<input type="hidden" name="taskId" value="fileman.Salvage">
<input type="hidden" name="nextState" value="continueSalvage">
<p><label><input type="radio" name="dialogAction" value="Overwrite" checked> Overwrite</label>
<label><input type="radio" name="dialogAction" value="Rename"> Salvage as</label> <input name="newName">
<label><input type="radio" name="dialogAction" value="Cancel"> Cancel</label>
<button type="submit">Continue</button></p>
</form>
<% } %>
<% if (deletedFiles != null) { %>
<form method="post" action="<%= request.getContextPath() %>/">
<input type="hidden" name="taskId" value="fileman.Salvage">
<table border="1"><tr><th></th><th>Name</th><th>Size</th><th>Deleted</th><th>By</th></tr>
<% for (int i = 0; i < deletedFiles.size(); i++) { DeletedFile file = (DeletedFile) deletedFiles.get(i); %>
<tr><td><input type="checkbox" name="FileManager.Salvageable" value="<%= i %>"></td><td><%= Encode.forHtml(file.fileName) %></td>
<td><%= file.fileSize %></td><td><%= dosDate(file.deleteDate) %> <%= dosTime(file.deleteTime) %></td><td><%= Encode.forHtml(file.deletor) %></td></tr>
<% } %>
</table>
<button type="submit" name="nextState" value="doSalvage">Salvage</button>
<button type="submit" name="nextState" value="doPurge">Purge</button>
</form>
<% } %>
