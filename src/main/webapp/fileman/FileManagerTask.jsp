<%@ page contentType="text/html;charset=UTF-8" import="java.util.List,novell.jclient.NWFileEntryInfo,novell.jclient.NWFileTrustee,com.novell.plugins.DeletedFile" %><%@ include file="common.jspf" %>
<%
	NWFileEntryInfo info = (NWFileEntryInfo) request.getAttribute("FileEntryInfo");
	List<?> trustees = (List<?>) request.getAttribute("trustees");
	List<?> deletedFiles = (List<?>) request.getAttribute("deletedFiles");
	String hidden = "<input type=\"hidden\" name=\"taskId\" value=\"fileman.FileManagerTask\">";
%>
<h2>File manager: <code><%= Encode.forHtml(String.valueOf(request.getAttribute("Filename"))) %></code></h2>
<p>Size: <%= request.getAttribute("FileSize") %><% if (info != null) { %>, owner <%= Encode.forHtml(info.owner) %>, modified <%= dosDate(info.modifyDate) %> <%= dosTime(info.modifyTime) %>, attributes 0x<%= Long.toHexString(info.attributes) %><% } %></p>
<h3>Trustees</h3>
<form method="post" action="<%= request.getContextPath() %>/"><%= hidden %><input type="hidden" name="nextState" value="RemoveTrustee">
<table border="1"><tr><th></th><th>Trustee</th><th>Rights (SRWCEMFA)</th></tr>
<% for (int i = 0; trustees != null && i < trustees.size(); i++) { NWFileTrustee trustee = (NWFileTrustee) trustees.get(i); %>
<tr><td><input type="checkbox" name="SelectedName" value="<%= Encode.forHtmlAttribute(trustee.DN) %>"></td><td><%= Encode.forHtml(trustee.DN) %></td><td><code><%= rights(trustee.rights) %></code></td></tr>
<% } %>
</table><button type="submit">Remove selected</button></form>
<form method="post" action="<%= request.getContextPath() %>/"><%= hidden %><input type="hidden" name="nextState" value="AddTrustee">
<p>Add a trustee (its name): <input name="addTrusteeName"> <button type="submit">Add</button></p></form>
<h3>Attributes of data:\</h3>
<form method="post" action="<%= request.getContextPath() %>/"><%= hidden %><input type="hidden" name="nextState" value="ApplyAttrs">
<input type="hidden" name="setAttrBit" value="1"><p><%= attributeBoxes(0) %> <button type="submit">Apply</button></p></form>
<h3>Deleted files in data:\</h3>
<table border="1"><tr><th>Name</th><th>Size</th><th>Deleted</th><th>By</th></tr>
<% for (int i = 0; deletedFiles != null && i < deletedFiles.size(); i++) { DeletedFile file = (DeletedFile) deletedFiles.get(i); %>
<tr><td><%= Encode.forHtml(file.fileName) %></td><td><%= file.fileSize %></td><td><%= dosDate(file.deleteDate) %> <%= dosTime(file.deleteTime) %></td><td><%= Encode.forHtml(file.deletor) %></td></tr>
<% } %>
</table>
